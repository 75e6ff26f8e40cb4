/*
 * Keeps a persistent counter in a private SharedPreferences file through one lazily created static
 * instance: incrementIntrusion raises it by one up to a ceiling, clearIntrusion resets it to zero,
 * and getStore reads it.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreNumberIntrusion {
	
	private static StoreNumberIntrusion mSessionManager;
	private String SP_SESSION = "com.daltezo.hurtlocker.num_intrusion";
	private String KEY_STORE = "num_intrusion";
	
	private SharedPreferences mPreferences;
	
	private StoreNumberIntrusion(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreNumberIntrusion getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreNumberIntrusion(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	public int getStore() {
		return mPreferences.getInt(KEY_STORE, 0);
	}

	public void incrementIntrusion() {
		int num = getStore();
		// Caps the count at 50: from 49 it becomes 50, and at 50 further calls write nothing.
		if (num < 50) {
			num++;
			mPreferences.edit().putInt(KEY_STORE, num).commit();
		}
	}
	
	public void clearIntrusion() {
		mPreferences.edit().putInt(KEY_STORE, 0).commit();
	}
}
