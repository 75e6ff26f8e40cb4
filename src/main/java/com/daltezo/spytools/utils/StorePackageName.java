/*
 * Stores one string in a private SharedPreferences file, reached through a static instance created
 * on the first getInstance call and reused afterwards.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorePackageName {
	
	private static StorePackageName mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.packagename";
	private String KEY_STORE = "packagename";
	
	private SharedPreferences mPreferences;
	
	private StorePackageName(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StorePackageName getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StorePackageName(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	public String getStore() {
		// Returns an empty string when no value has been saved, so callers can test its length
		// instead of checking for null.
		return mPreferences.getString(KEY_STORE, "");
	}

	public void setStore(String store) {
		mPreferences.edit().putString(KEY_STORE, store).commit();
	}
}
