package com.daltezo.spytools.controls.dbadapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.daltezo.spytools.database.MediaContentProviderDB;
import com.daltezo.spytools.objects.DailyReportObject;

import java.util.ArrayList;

/**
 * The times recorded for the daily report, each under a type (for example "home").
 */
public class DailyReportTableAdapter {

	public static final String TABLE_NAME = "daily_report_table";
	public static final String COL_ID = "id";
	public static final String COL_TYPE = "type";
	public static final String COL_TIME = "time";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
			+ " integer primary key, " + COL_TYPE + " text not null, " + COL_TIME + " integer)";

	private static final Uri CONTENT_URI = Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI, TABLE_NAME);

	private Context mContext;

	public static DailyReportTableAdapter getInstance(Context context) {
		return new DailyReportTableAdapter(context.getApplicationContext());
	}

	private DailyReportTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * @return the reports of this type, oldest first
	 */
	public ArrayList<DailyReportObject> getAllReport(String type) {
		ArrayList<DailyReportObject> result = new ArrayList<DailyReportObject>();
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, new String[] { COL_TIME },
				COL_TYPE + " = ?", new String[] { type }, COL_TIME);
		try {
			while (cursor.moveToNext()) {
				result.add(new DailyReportObject(cursor.getLong(0)));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
