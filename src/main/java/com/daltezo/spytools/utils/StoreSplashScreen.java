/*
 * Stores one boolean flag in a private SharedPreferences file, accessed through a static instance
 * created once from the application context.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreSplashScreen {
	private static StoreSplashScreen mSessionManager;
	private String SP_SESSION = "com.example.testencryptdata.splashscreen";
	private String KEY_APP = "splashscreen";
	
	private SharedPreferences mPreferences;
	
	private StoreSplashScreen(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreSplashScreen getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreSplashScreen(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	// is get or set
	public boolean getStore() {
		// Defaults to false, so until the first setStore call callers see the flag as unset.
		return mPreferences.getBoolean(KEY_APP, false);
	}

	public void setStore(boolean splashScreen) {
		// commit blocks until the value is written to disk.
		mPreferences.edit().putBoolean(KEY_APP, splashScreen).commit();
	}
}
