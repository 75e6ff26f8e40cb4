package com.daltezo.spytools.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Bit flags live in the int "flag".
 */
public class SpyToolsPref {

	private static final String PREF_NAME = "spytools_pref";
	private static final String KEY_FLAG = "flag";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getData(Context context, String key) {
		return get(context).getInt(key, 0);
	}

	public static long getLongData(Context context, String key) {
		return get(context).getLong(key, 0);
	}

	public static String getStringData(Context context, String key) {
		return get(context).getString(key, "");
	}

	/**
	 * The first save of each media type is allowed, so the can_use_ keys start true.
	 */
	public static boolean getBooleanData(Context context, String key) {
		return get(context).getBoolean(key, key.startsWith("can_use_"));
	}

	public static void putData(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void putData(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static void putData(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static void putData(Context context, String key, CharSequence value) {
		putData(context, key, value == null ? null : value.toString());
	}

	public static void putData(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getFlag(Context context, int bit) {
		return (getData(context, KEY_FLAG) & bit) != 0;
	}

	public static void updateFlag(Context context, int bit, boolean on) {
		int flag = getData(context, KEY_FLAG);
		putData(context, KEY_FLAG, on ? flag | bit : flag & ~bit);
	}

	/**
	 * Stores what the server answered about the purchase: the time left, when it was read, and
	 * whether this is a trial.
	 */
	public static void putPurchaseData(Context context, boolean purchased, long remainTime, long timeGetRemain) {
		get(context).edit().putLong("remain_time", remainTime).putLong("time_get_remain", timeGetRemain)
				.putBoolean("trial_or_not", !purchased).commit();
	}

	public static void putPurchaseData(Context context, boolean purchased, long remainTime, long timeGetRemain,
			long customerProgramId) {
		putPurchaseData(context, purchased, remainTime, timeGetRemain);
		putData(context, "customer_program_id", customerProgramId);
	}
}
