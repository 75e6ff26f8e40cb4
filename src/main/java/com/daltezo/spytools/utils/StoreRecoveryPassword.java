/*
 * Persists a single string, read and written as an email, in a private SharedPreferences file
 * behind a lazily created static instance shared by all callers.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreRecoveryPassword {
	
	private static StoreRecoveryPassword mSessionManager;
	private String SP_SESSION = "com.example.testencryptdata.recovery_password";
	private String KEY_EMAIL = "recovery_key";
	
	private SharedPreferences mPreferences;
	
	private StoreRecoveryPassword(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreRecoveryPassword getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreRecoveryPassword(context.getApplicationContext());
		}
		return mSessionManager;
	}
	
	public String getEmail() {
		// An empty string comes back when nothing was stored.
		return mPreferences.getString(KEY_EMAIL, "");
	}

	public void setEmail(String email) {
		// The write is committed synchronously before the method returns.
		mPreferences.edit().putString(KEY_EMAIL, email).commit();
	}
}
