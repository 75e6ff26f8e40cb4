package com.fenradex.android.appalarm.pro;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.DateTimeUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One alarm: its values by key (the columns of AalDbAdapter's table) plus "_id", 0 until saved.
 */
public class AlarmItem {

	/** Every value with its default; the default's type (String, Boolean, Integer) is the value's type. */
	public static final Object[][] ALARM_DEFAULTS_LIST = { { "alarm_enabled", true }, { "alarm_hour", 7 },
			{ "alarm_minute", 0 }, { "alarm_label", "" }, { "alarm_rpt_mon", false }, { "alarm_rpt_tues", false },
			{ "alarm_rpt_wed", false }, { "alarm_rpt_thurs", false }, { "alarm_rpt_fri", false },
			{ "alarm_rpt_sat", false }, { "alarm_rpt_sun", false }, { "alarm_package_name", "" },
			{ "alarm_custom_action", "" }, { "alarm_custom_data", "" }, { "alarm_custom_type", "" },
			{ "alarm_set_media_volume", false }, { "alarm_media_volume", 50 }, { "alarm_dont_launch_call", false },
			{ "backup_alarm", "" }, { "alarm_mute_snooze_time", 300 }, { "alarm_stop_app", false },
			{ "alarm_force_restart", false }, { "alarm_wifi", false }, { "alarm_turn_off_wifi", false },
			{ "alarm_wifi_wait_time", 30 }, { "alarm_wifi_failed_action", 0 } };

	/** Repeat keys from Monday to Sunday, and the Calendar days they stand for. */
	static final String[] REPEAT_KEYS = { "alarm_rpt_mon", "alarm_rpt_tues", "alarm_rpt_wed", "alarm_rpt_thurs",
			"alarm_rpt_fri", "alarm_rpt_sat", "alarm_rpt_sun" };
	static final int[] REPEAT_DAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
			Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	final ContentValues mValues = new ContentValues();

	/** Values from the cursor's current row where it has the column, else the defaults. */
	public AlarmItem(Object[][] defaults, Cursor c) {
		set("_id", c == null ? 0 : c.getInt(c.getColumnIndexOrThrow("_id")));
		for (Object[] d : defaults) {
			String key = (String) d[0];
			int col = c == null ? -1 : c.getColumnIndex(key);
			if (d[1] instanceof String) {
				set(key, col < 0 ? (String) d[1] : c.getString(col));
			} else if (d[1] instanceof Boolean) {
				set(key, col < 0 ? (Boolean) d[1] : c.getInt(col) != 0);
			} else {
				set(key, col < 0 ? (Integer) d[1] : c.getInt(col));
			}
		}
	}

	public void set(String key, int value) {
		mValues.put(key, value);
	}

	public void set(String key, boolean value) {
		mValues.put(key, value);
	}

	public void set(String key, String value) {
		mValues.put(key, value);
	}

	public int getInt(String key) {
		Integer value = mValues.getAsInteger(key);
		return value == null ? 0 : value;
	}

	public boolean getBool(String key) {
		Boolean value = mValues.getAsBoolean(key);
		return value != null && value;
	}

	public String getString(String key) {
		return mValues.getAsString(key);
	}

	public boolean hasPackageName() {
		return !TextUtils.isEmpty(getString("alarm_package_name"));
	}

	public boolean isCustomIntent() {
		return !TextUtils.isEmpty(getString("alarm_custom_data"));
	}

	/**
	 * The next time this alarm rings after now: today or tomorrow without repeat days, else the
	 * first repeat day on or after today whose time is still ahead.
	 */
	public long getNextAbsoluteTimeInMillis() {
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, getInt("alarm_hour"));
		cal.set(Calendar.MINUTE, getInt("alarm_minute"));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		boolean repeats = repeats();
		for (int i = 0; i < 8; i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
			int day = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 ... Sunday 6
			if (cal.getTimeInMillis() > now && (!repeats || getBool(REPEAT_KEYS[day]))) {
				return cal.getTimeInMillis();
			}
		}
		return 0;
	}

	/** Whether any repeat day is set; without one the alarm rings once. */
	public boolean repeats() {
		boolean repeats = false;
		for (String key : REPEAT_KEYS) {
			repeats |= getBool(key);
		}
		return repeats;
	}

	/** A time in the spy clock's format: 24-hour when type_clock is 15, else 12-hour. */
	public static String getTimeText(Context context, Date time) {
		boolean is24 = SpyToolsPref.getData(context, "type_clock") == 15;
		return new SimpleDateFormat(is24 ? "HH:mm" : "h:mm a").format(time);
	}

	public String getAlarmText(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, getInt("alarm_hour"));
		cal.set(Calendar.MINUTE, getInt("alarm_minute"));
		return getTimeText(context, cal.getTime());
	}

	public String getRepeatText(Context context) {
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < REPEAT_KEYS.length; i++) {
			if (getBool(REPEAT_KEYS[i])) {
				days.add(names[REPEAT_DAYS[i]]);
			}
		}
		return days.isEmpty() ? context.getString(R.string.ea_repeat_once) : TextUtils.join(", ", days);
	}

	public String getMediaVolumeText(Context context) {
		return getInt("alarm_media_volume") + "%";
	}

	/** The shortcut's name for a custom intent, else the app's label. */
	public String getAppName(PackageManager pm, Context context) {
		if (isCustomIntent()) {
			return getString("alarm_custom_action");
		}
		if (!hasPackageName()) {
			return context.getString(R.string.ea_no_app);
		}
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(getString("alarm_package_name"), 0)).toString();
		} catch (NameNotFoundException e) {
			return getString("alarm_package_name");
		}
	}

	public void setAppIconInImageView(ImageView iv, PackageManager pm) {
		try {
			iv.setImageDrawable(pm.getApplicationIcon(getString("alarm_package_name")));
		} catch (NameNotFoundException e) {
			iv.setImageDrawable(null);
		}
	}

	/** A snooze or wait time in seconds as text, e.g. 300 gives "5 minutes". */
	public static String getTimeoutText(int seconds, Context context) {
		return DateTimeUtils.parseTimeInSecond(context, seconds);
	}
}
