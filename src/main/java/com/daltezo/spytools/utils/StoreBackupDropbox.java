/*
 * Holds one boolean flag in a private SharedPreferences file behind a single lazily created static
 * instance; setStore writes it and getStore reads it back.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreBackupDropbox {
	
	private static StoreBackupDropbox mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.backup";
	private String KEY_BACKUP = "backup_key";
	
	private SharedPreferences mPreferences;
	
	private StoreBackupDropbox(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreBackupDropbox getInstance(Context context) {
		if (mSessionManager == null) {
			// Uses the application context so the static instance never pins the first caller's
			// activity.
			mSessionManager = new StoreBackupDropbox(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	// is get or set
	public boolean getStore() {
		// False until setStore has been called.
		return mPreferences.getBoolean(KEY_BACKUP, false);
	}

	public void setStore(boolean backup) {
		mPreferences.edit().putBoolean(KEY_BACKUP, backup).commit();
	}
}
