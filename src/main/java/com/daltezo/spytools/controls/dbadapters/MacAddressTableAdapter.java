package com.daltezo.spytools.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.daltezo.spytools.database.MediaContentProviderDB;

/**
 * The device id (Wi-Fi MAC or ANDROID_ID) sent to the purchase web services, kept in the app's
 * database once found.
 */
public class MacAddressTableAdapter {

	public static final String TABLE_NAME = "mac_address_table";
	public static final String COL_ID = "id";
	public static final String COL_MAC_ADDRESS = "mac_address";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
			+ " integer primary key, " + COL_MAC_ADDRESS + " text not null)";

	private static final Uri CONTENT_URI = Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI, TABLE_NAME);

	private Context mContext;

	public static MacAddressTableAdapter getInstance(Context context) {
		return new MacAddressTableAdapter(context.getApplicationContext());
	}

	private MacAddressTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * @return the first stored id, or null when none is stored
	 */
	public String getMacAddress() {
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, new String[] { COL_MAC_ADDRESS }, null,
				null, COL_ID);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void addMacAddress(String macAddress) {
		ContentValues values = new ContentValues();
		values.put(COL_MAC_ADDRESS, macAddress);
		mContext.getContentResolver().insert(CONTENT_URI, values);
	}
}
