/*
 * Persists two language settings in one private SharedPreferences file through a lazily created
 * static instance: an integer position and a locale string, each with its own getter and setter.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLanguage {
	
	private static StoreLanguage mSessionManager;
	private String SP_SESSION = "com.daltezo.spytools.app.language";
	private String KEY_APP = "language_key";
	private String KEY_LANG = "language_locale";
	
	private SharedPreferences mPreferences;
	
	private StoreLanguage(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}
	
	public static StoreLanguage getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreLanguage(context.getApplicationContext());
		}
		return mSessionManager;
	}

	// is get or set
	public int getStore() {
		// Position 0 is returned before any selection has been saved.
		return mPreferences.getInt(KEY_APP, 0);
	}

	public void setStore(int position) {
		mPreferences.edit().putInt(KEY_APP, position).commit();
	}
	
	public String getLocale() {
		// Falls back to "en" when no locale has been stored.
		return mPreferences.getString(KEY_LANG, "en");
	}

	public void setLocale(String locale) {
		mPreferences.edit().putString(KEY_LANG, locale).commit();
	}
}
