/*
 * Process-wide singleton for the password hash and lock timeout, stored in a private
 * SharedPreferences file. Both values are read into fields once in the constructor, and each
 * setter updates its field and the stored value together.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
	private static SessionManager mSessionManager;

	private String SP_SESSION = "com.example.testencryptdata.session";

	private SharedPreferences mPreferences;

	private String KEY_PASSWORD = "";
	private String KEY_LOCKED_TIMEOUT = "lockedTimeOut";
	private String password;
	private long lockedTimeOut;

	private SessionManager(Context context) {
		mPreferences = context
				.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
		password = mPreferences.getString(KEY_PASSWORD, null);
		// When nothing has been saved yet, these read back as null and 0.
		lockedTimeOut = mPreferences.getLong(KEY_LOCKED_TIMEOUT, 0);
	}

	public static SessionManager getInstance(Context context) {

		if (mSessionManager == null) {
			// The application context is used so the singleton does not hold on to the calling
			// Activity.
			mSessionManager = new SessionManager(context.getApplicationContext());
		}

		return mSessionManager;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Stores the result of Utilities.getMD5 instead of the argument, so getPassword returns
		// that result. commit writes synchronously.
		this.password = Utilities.getMD5(password);
		mPreferences.edit().putString(KEY_PASSWORD, this.password).commit();
	}

	public void setLockedTimeOut(long timeInMilisecond) {
		lockedTimeOut = timeInMilisecond;
		mPreferences.edit().putLong(KEY_LOCKED_TIMEOUT, timeInMilisecond).commit();
	}

	public long getLockedTimeOut() {
		return lockedTimeOut;
	}

}
