package com.daltezo.spytools.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.daltezo.spytools.database.MediaContentProviderDB;

/**
 * The purchase state the server last gave: one row with its expiry time (ms) and answer code.
 */
public class PurchaseTableAdapter {

	public static final String TABLE_NAME = "purchase_table";
	public static final String COL_ID = "id";
	public static final String COL_EXPIRY = "expiry";
	public static final String COL_CODE = "code";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
			+ " integer primary key, " + COL_EXPIRY + " integer, " + COL_CODE + " integer)";

	private static final Uri CONTENT_URI = Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI, TABLE_NAME);

	private Context mContext;

	public static PurchaseTableAdapter getInstance(Context context) {
		return new PurchaseTableAdapter(context.getApplicationContext());
	}

	private PurchaseTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the stored expiry and code, adding the row the first time.
	 */
	public void updatePurchase(long expiry, int code) {
		ContentValues values = new ContentValues();
		values.put(COL_EXPIRY, expiry);
		values.put(COL_CODE, code);
		if (mContext.getContentResolver().update(CONTENT_URI, values, null, null) == 0) {
			mContext.getContentResolver().insert(CONTENT_URI, values);
		}
	}
}
