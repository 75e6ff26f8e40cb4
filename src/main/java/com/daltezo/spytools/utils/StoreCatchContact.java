/*
 * Stores one integer setting in a private SharedPreferences file through a lazily created static
 * instance; setStore persists it with a synchronous commit and getStore returns it.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreCatchContact {
	
	private static StoreCatchContact mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.app.catch_contact";
	private String KEY_APP = "contact_key";
	
	private SharedPreferences mPreferences;
	
	private StoreCatchContact(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreCatchContact getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreCatchContact(context.getApplicationContext());
		}
		return mSessionManager;
	}

	public int getStore(){
		// Returns 1, not 0, when nothing has been saved, so callers see 1 as the starting value.
		return mPreferences.getInt(KEY_APP, 1);
	}
	
	public void setStore(int app){
		mPreferences.edit().putInt(KEY_APP, app).commit();
	}
}
