/*
 * The provider turns each request URI into a table name and passes projection, selection and sort
 * order straight to SQLite. The helper creates the four tables on the first open. The database
 * itself opens lazily, on the first query or write.
 */
package com.daltezo.spytools.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.daltezo.spytools.controls.dbadapters.DailyReportTableAdapter;
import com.daltezo.spytools.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.spytools.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;

/**
 * The app's database behind a ContentProvider: CONTENT_URI/<table> addresses a table.
 */
public class MediaContentProviderDB extends ContentProvider {

	public static final String AUTHORITY = "com.daltezo.spytools.database.MediaContentProviderDB";
	/**
	 * Adapters append a table name to this base, as PurchaseTableAdapter does with purchase_table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final String DB_NAME = "spytools.db";
	/**
	 * Raising this number makes the helper call onUpgrade on existing databases.
	 */
	private static final int DB_VERSION = 1;

	private SQLiteOpenHelper mHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(MediaTableAdapter.CREATE_TABLE);
			db.execSQL(MacAddressTableAdapter.CREATE_TABLE);
			db.execSQL(PurchaseTableAdapter.CREATE_TABLE);
			db.execSQL(DailyReportTableAdapter.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops nothing and just reruns the create statements, so existing rows
			// survive. This depends on each statement accepting a table that already exists, as
			// PurchaseTableAdapter's IF NOT EXISTS does.
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		return uri.getLastPathSegment();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite returns -1 on failure, which becomes null. Otherwise the new row id is appended,
		// as in .../purchase_table/3.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This returns the number of rows changed, and PurchaseTableAdapter inserts when it gets
		// 0.
		return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are reported for any URI.
		return null;
	}
}
