/*
 * Saves one boolean flag in a private SharedPreferences file through a lazily created static
 * instance, so every caller reads and writes the same stored value.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLogAccess {
	
	private static StoreLogAccess mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.logaccess";
	private String KEY_STORE = "access_key";
	
	private SharedPreferences mPreferences;
	
	private StoreLogAccess(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreLogAccess getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreLogAccess(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	// is get or set
	public boolean getStore() {
		// Defaults to false when the key is absent.
		return mPreferences.getBoolean(KEY_STORE, false);
	}

	public void setStore(boolean store) {
		// commit writes synchronously, so a following getStore sees the new value.
		mPreferences.edit().putBoolean(KEY_STORE, store).commit();
	}
}
