package com.fenradex.android.appalarm.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The alarms, one row each, in their own database. Its columns are AlarmItem.ALARM_DEFAULTS_LIST.
 */
public class AalDbAdapter {
	private static final String DATABASE_NAME = "aal.db";
	private static final String TABLE = "alarms";

	private final Context mContext;
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public AalDbAdapter(Context context) {
		mContext = context;
	}

	public AalDbAdapter open() {
		mHelper = new SQLiteOpenHelper(mContext, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Object[] d : AlarmItem.ALARM_DEFAULTS_LIST) {
					sql.append(", ").append(d[0]).append(d[1] instanceof String ? " TEXT" : " INTEGER");
				}
				db.execSQL(sql.append(")").toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	/** A new alarm with the default values; saveAlarm stores it. */
	public AlarmItem getNewAlarm() {
		return new AlarmItem(AlarmItem.ALARM_DEFAULTS_LIST, null);
	}

	/** The stored alarm, or null when there is none with that id. */
	public AlarmItem getAlarmById(long id) {
		Cursor c = mDb.query(TABLE, null, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			return c.moveToFirst() ? new AlarmItem(AlarmItem.ALARM_DEFAULTS_LIST, c) : null;
		} finally {
			c.close();
		}
	}

	/** Updates a stored alarm; a new one is inserted and gets its id. */
	public void saveAlarm(AlarmItem item) {
		ContentValues values = new ContentValues(item.mValues);
		values.remove("_id");
		int id = item.getInt("_id");
		if (id > 0) {
			mDb.update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
		} else {
			item.set("_id", (int) mDb.insert(TABLE, null, values));
		}
	}

	public Cursor fetchEnabledAlarms() {
		return mDb.query(TABLE, null, "alarm_enabled = ?", new String[] { "1" }, null, null, null);
	}

	public Cursor fetchAllAlarms() {
		return mDb.query(TABLE, null, null, null, null, null, "alarm_hour, alarm_minute");
	}
}
