/*
 * Holds one boolean flag in its own private SharedPreferences file, apart from the Dropbox flag's
 * file, behind a single lazily created static instance that setStore and getStore share.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreBackupGoogleDrive {
	
	private static StoreBackupGoogleDrive mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.backup_drive";
	private String KEY_BACKUP = "backup_google_drive_key";
	
	private SharedPreferences mPreferences;
	
	private StoreBackupGoogleDrive(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreBackupGoogleDrive getInstance(Context context) {
		if (mSessionManager == null) {
			// Keeps the application context, so the static instance does not retain an activity.
			mSessionManager = new StoreBackupGoogleDrive(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	// is get or set
	public boolean getStore() {
		// Reads false until a value has been written.
		return mPreferences.getBoolean(KEY_BACKUP, false);
	}

	public void setStore(boolean backup) {
		mPreferences.edit().putBoolean(KEY_BACKUP, backup).commit();
	}
}
