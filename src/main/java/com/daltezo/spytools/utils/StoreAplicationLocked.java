/*
 * Singleton that keeps a list of app identifiers as a single comma-joined string in private
 * SharedPreferences. addApp appends to the string, getStore splits it back into a list, and
 * clearStore empties it. Duplicates are not checked, and an entry that contains a comma would come
 * back as several items.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class StoreAplicationLocked {
	private static StoreAplicationLocked mSessionManager;

	private String SP_SESSION = "com.daltezo.hurtlocker.app.application_locker11";

	private SharedPreferences mPreferences;

	private String KEY_APP = "application_key_11";
	private String KEY_BOOLEAN = "application_boolean";

	private StoreAplicationLocked(Context context) {
		mPreferences = context
				.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}

	public static StoreAplicationLocked getInstance(Context context) {

		if (mSessionManager == null) {
			mSessionManager = new StoreAplicationLocked(
					context.getApplicationContext());
		}

		return mSessionManager;
	}

	public ArrayList<String> getStore() {
		String apps = mPreferences.getString(KEY_APP, "");
		String[] arr = apps.split(",");
		ArrayList<String> list = new ArrayList<String>();
		// Splitting an empty string yields one empty element, so this check makes an empty store
		// return an empty list.
		if (arr.length > 0 && arr[0].length() > 0) {
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
		}
		return list;
	}

	public void addApp(String app) {
		SharedPreferences.Editor editor = mPreferences.edit();
		String dataStore = mPreferences.getString(KEY_APP, "");
		// The first entry is stored without a leading comma so that getStore does not produce an
		// empty first item.
		if (dataStore.length() == 0) {
			dataStore = app;
		} else {
			dataStore += "," + app;
		}
		editor.putString(KEY_APP, dataStore);
		editor.commit();
	}

	public void clearStore() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_APP, "");
		editor.commit();
	}
}
