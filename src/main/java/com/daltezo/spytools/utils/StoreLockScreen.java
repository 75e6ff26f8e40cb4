/*
 * Keeps one boolean lock flag in a private SharedPreferences file, shared through a static
 * instance that getInstance builds once; setLock saves the flag and getLock reads it.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLockScreen {
	
	private static StoreLockScreen mSessionManager;
	private String SP_SESSION = "com.example.testencryptdata.lock_screen_hl";
	private String KEY_LOCK = "lock_key_hl";
	
	private SharedPreferences mPreferences;
	private Context mCtx;
	
	private StoreLockScreen(Context context) {
		// getInstance is the only caller of this private constructor, so the context kept here is
		// always the application context.
		mCtx = context;
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreLockScreen getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreLockScreen(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	// is get or set
	public boolean getLock() {
		return mPreferences.getBoolean(KEY_LOCK, false);
	}

	public void setLock(boolean lock) {
		mPreferences.edit().putBoolean(KEY_LOCK, lock).commit();

	}
}
