/*
 * Keeps one boolean flag in a private SharedPreferences file, exposed through a single lazily
 * built static instance so all callers share one stored value.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreRestore {
	
	private static StoreRestore mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.restore";
	private String KEY_STORE = "store_key";
	
	private SharedPreferences mPreferences;
	
	private StoreRestore(Context context) {
		// Opened in private mode, so only this app can read the file.
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreRestore getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreRestore(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	// is get or set
	public boolean getStore() {
		// Reads false until setStore has written the key.
		return mPreferences.getBoolean(KEY_STORE, false);
	}

	public void setStore(boolean store) {
		mPreferences.edit().putBoolean(KEY_STORE, store).commit();
	}
}
