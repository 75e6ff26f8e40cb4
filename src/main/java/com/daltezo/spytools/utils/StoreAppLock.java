/*
 * Singleton for a single string under one key in private SharedPreferences. setStore overwrites
 * the value and getStore returns null until something has been set.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreAppLock {
	private static StoreAppLock mSessionManager;

	private String SP_SESSION = "com.daltezo.hurtlocker.app.lock";

	private SharedPreferences mPreferences;

	private String KEY_APP = "application_lock_key";

	private StoreAppLock(Context context) {
		mPreferences = context
				.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}

	public static StoreAppLock getInstance(Context context) {

		if (mSessionManager == null) {
			// The application context is kept so that no Activity outlives its screen through this
			// singleton.
			mSessionManager = new StoreAppLock(context.getApplicationContext());
		}

		return mSessionManager;
	}

	public String getStore() {
		return mPreferences.getString(KEY_APP, null);
	}

	public void setStore(String appName) {
		mPreferences.edit().putString(KEY_APP, appName).commit();
	}
}
