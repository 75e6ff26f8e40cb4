/*
 * Stores and reads rows of the media table through the app's content provider, addressed by the
 * provider's content URI with the table name appended as a path segment. One lazily created
 * instance holds the application context, and callers get it through getInstance. Insert, delete
 * and list methods first require that the MediaSpyTools folder under the hidden-media root exists
 * or that external storage is mounted; when neither holds they return -1 or an empty list. List
 * methods turn each stored path into an absolute one by prefixing the external storage directory
 * from Preferences, unless the path already contains a storage root found by getAllSdcard.
 */
package com.daltezo.spytools.database.dbadapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.spytools.database.MediaContentProviderDB;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.DateTimeUtils;
import com.daltezo.spytools.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

public class MediaTableAdapter {

	/**
	 * Used both in the table definition and as the path segment appended to the provider URI in
	 * every query, insert, update and delete below.
	 */
	public static final String TABLE_NAME = "media_table";

	public static final String COL_ID = "id";
	/**
	 * add always writes 1 here, and both list queries filter on "1", so rows written by other code
	 * with a different value are not listed.
	 */
	public static final String COL_PW_ID = "pw_id";
	public static final String COL_PATH = "file_path";
	public static final String COL_NAME = "col_file_name";
	public static final String COL_TYPE = "type_media";
	public static final String COL_EXTENTION = "extention";
	public static final String COL_THUMBNAIL = "thumbnail";
	public static final String COL_DURATION = "duration";
	public static final String COL_RESOLUTION = "resolution";

	/**
	 * Only id is a primary key; pw_id, path and name must be non-null, while the remaining columns
	 * may be empty.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
			+ " integer primary key, "
			+ COL_PW_ID
			+ " text not null, " + COL_PATH
			+ " text not null, "
			+ COL_NAME
			+ " text not null, "
			+ COL_TYPE
			+ " integer, "
			+ COL_EXTENTION
			+ " text, "
			+ COL_THUMBNAIL + " blob, "
			+ COL_DURATION + " integer, "
			+ COL_RESOLUTION + " text"
			+ ")";

	private Context mContext;
	private static MediaTableAdapter instance;

	/**
	 * The first call creates the instance; on later calls the context argument is ignored.
	 */
	public static MediaTableAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new MediaTableAdapter(context);
		}
		return instance;
	}

	private MediaTableAdapter(Context context) {
		// Keeps the application context rather than the caller's, because the instance outlives
		// any single caller.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Add a new media item to the table
	 * 
	 * @return the new row id, 0 if the insert failed, -1 if storage is unavailable
	 */
	public long add(String path, int typeFile, String name,
			String extention, byte[] thumbnail, int duration, String resolution) {
		
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		// Same folder test as in the other storage-checked methods: the hidden-media root from
		// Preferences plus "/MediaSpyTools".
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		long newId = -1;
		File dbDir = new File(DB_PATH);
		// Gives up only when both the folder is missing and external storage is not mounted;
		// either one on its own lets the insert go ahead.
		if (!dbDir.exists()
				&& !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			newId = -1;
		} else {
			ContentValues values = new ContentValues();
			// The integer 1 lands in a text column, so SQLite stores it as "1", which matches the
			// string argument used by the list queries.
			values.put(COL_PW_ID, 1);
			values.put(COL_PATH, path);
			values.put(COL_NAME, name);
			values.put(COL_TYPE, typeFile);
			values.put(COL_EXTENTION, extention);
			values.put(COL_THUMBNAIL, thumbnail);
			values.put(COL_DURATION, duration);
			values.put(COL_RESOLUTION, resolution);

			Uri contentUri = Uri.withAppendedPath(
					MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
			Uri result = mContext.getContentResolver().insert(contentUri, values);
			// The new id is the last path segment of the returned URI, so a URI ending in /42
			// gives 42; a null URI gives 0.
			newId = (result == null ? 0 : Long.parseLong(result
					.getLastPathSegment()));
		}
		return newId;
	}
	
	/**
	 * Update duration media in this table
	 * @param duration
	 * @param id
	 * @return
	 */
	public boolean updateDuration(int duration, long id) {
		ContentValues values = new ContentValues();
		values.put(COL_DURATION, duration);

		Uri contentUri = Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The id is put straight into the where clause; the result is true when at least one row
		// changed.
		return mContext.getContentResolver().update(
				contentUri,
				values,
				COL_ID + " = " + id,
				null) > 0;
	}

	/**
	 * Remove the item with this id value.
	 * 
	 * @param id
	 * 
	 * @return
	 */
	public int remove(long id) {
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		File dbDir = new File(DB_PATH);
		int result = -1;
		if (!dbDir.exists()
				&& !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			result = -1;
		} else {
			Uri contentUri = Uri.withAppendedPath(
					MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
			// Returns the count of deleted rows, 0 when no row has this id.
			result = mContext.getContentResolver().delete(contentUri, COL_ID + "=" + id,
					null);
		}
		return result;
	}

	/**
	 * Delete all data
	 * 
	 * @return
	 */
	public int clear() {
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		File dbDir = new File(DB_PATH);
		int result = -1;
		if (!dbDir.exists()
				&& !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			result = -1;
		} else {
			Uri contentUri = Uri.withAppendedPath(
					MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
			// A null selection matches every row, so the whole table is emptied.
			result = mContext.getContentResolver().delete(contentUri, null,
					null);
		}
		return result;
	}

	/**
	 * Get all items from table
	 * 
	 * @return
	 */
	public ArrayList<MediaStorageItem> getAll() {
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		File dbDir = new File(DB_PATH);
		ArrayList<MediaStorageItem> result = null;
		if (!dbDir.exists()
				&& !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			result = new ArrayList<MediaStorageItem>();
		} else {
			// The storage roots are gathered once, before the cursor loop, and reused for every
			// row.
			ArrayList<String> arrSdcard = getAllSdcard();
			result = new ArrayList<MediaStorageItem>();
			Uri contentUri = Uri.withAppendedPath(
					MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
			// Selects only rows whose pw_id is "1", in the provider's default order; cursor
			// indexes below follow this projection order.
			Cursor cursor = mContext.getContentResolver().query(contentUri,
					new String[] { COL_ID, COL_PATH, COL_NAME, COL_TYPE,
							COL_EXTENTION }, COL_PW_ID + "=? ",
					new String[] { "1" }, null);
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				// A path with no known root gets the external storage directory prepended with no
				// separator added, so a stored "/Hide/123" becomes that directory followed by
				// "/Hide/123".
				if(!checkSdcard(arrSdcard, path)) {
					path = Preferences.getInstance(mContext).getExternalStorageDirectory() + path;
				}
				MediaStorageItem item = new MediaStorageItem();
				item.setId(cursor.getLong(0));
				item.setPath(path);
				item.setName(cursor.getString(2));
				item.setType(cursor.getInt(3));
				item.setExtention(cursor.getString(4));

				result.add(item);
			}
			cursor.close();
		}

		return result;
	}
	
	/**
	 * Get list of files of the given media type, newest first
	 * @param type
	 * @return
	 */
	public ArrayList<MediaStorageItem> getDataByType(int type) {
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		File dbDir = new File(DB_PATH);
		ArrayList<MediaStorageItem> result = null;
		if (!dbDir.exists()
				&& !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			result = new ArrayList<MediaStorageItem>();
		} else {
			ArrayList<String> arrSdcard = getAllSdcard();
			result = new ArrayList<MediaStorageItem>();
			Uri contentUri = Uri.withAppendedPath(
					MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
			// Same pw_id filter as getAll, narrowed to one media type and ordered by id
			// descending, so the most recently inserted row comes first.
			Cursor cursor = mContext.getContentResolver().query(contentUri,
					new String[] { COL_ID, COL_PATH, COL_NAME, COL_TYPE,
							COL_EXTENTION, COL_DURATION, COL_RESOLUTION }, COL_PW_ID + "=?  AND "
							+ COL_TYPE + "=? ",
					new String[] { "1", String.valueOf(type) }, COL_ID + " DESC");
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if(!checkSdcard(arrSdcard, path)) {
					path = Preferences.getInstance(mContext).getExternalStorageDirectory() + path;
				}
				MediaStorageItem item = new MediaStorageItem();
				item.setId(cursor.getLong(0));
				item.setPath(path);
				item.setName(cursor.getString(2));
				item.setType(cursor.getInt(3));
				item.setExtention(cursor.getString(4));
				// The stored millisecond duration is passed to DateTimeUtils, and the item keeps
				// the value that method returns.
				item.setDuration(DateTimeUtils.parseTimeFromMilisec(Math.round(cursor.getInt(5))));
				item.setResolution(cursor.getString(6));

				result.add(item);
			}
			cursor.close();
		}

		return result;
	}
	
	
	
	/**
	 * Matches when any root appears anywhere in the path, not only at its start; path must be
	 * non-null. When the folder is missing and storage is unmounted, it returns false, so callers
	 * prefix the path.
	 */
	public boolean checkSdcard(ArrayList<String> arrSdcard, String path) {
		boolean isContainPath = false;
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		File dbDir = new File(DB_PATH);
		if (dbDir.exists()
				|| Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			for (String item : arrSdcard) {
				if(path.contains(item)) {
					isContainPath = true;
					break;
				}
			}
		}
		return isContainPath;
	}
	
	/**
	 * Collects the readable, non-empty directories beside the primary external storage directory;
	 * with a primary of /storage/emulated/0, the entries of /storage/emulated are checked.
	 */
	public ArrayList<String> getAllSdcard() {
		ArrayList<String> arrs = new ArrayList<String>();
		
		String mHideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
		final String DB_PATH = mHideRootPath + "/" + "MediaSpyTools";
		
		File dbDir = new File(DB_PATH);
		String state = Environment.getExternalStorageState();
		if (dbDir.exists()
				|| Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			// Read-only storage still counts, because this only lists folders.
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				File primaryExternalStorage = Environment
						.getExternalStorageDirectory();
				String externalStorageRootDir = primaryExternalStorage
						.getParent();
				if (externalStorageRootDir != null) {
					File externalStorageRoot = new File(
							externalStorageRootDir);
					File[] files = externalStorageRoot.listFiles();
					// null where the parent cannot be listed, as on many devices: no roots then
					for (File file : files == null ? new File[0] : files) {
						if (file.isDirectory() && file.canRead()
								&& file.listFiles().length > 0) {
							arrs.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
		return arrs;
	}
	
	/**
	 * Get thumbnail of file 
	 * @param id
	 * @return
	 */
	public byte[] getThumbnail(long id) {
		// Stays null when no row has this id.
		byte[] thumbnail = null;
		Uri contentUri = Uri.withAppendedPath(
				MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(contentUri,
				new String[] { COL_THUMBNAIL }, COL_ID + "=" + id,
				null, null);
		if (cursor.moveToFirst()) {
			thumbnail = cursor.getBlob(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return thumbnail;
	}
	
	/**
	 * True when at least one row's thumbnail was replaced.
	 */
	public boolean setThumbnail(long id, byte[] thumbnail) {
		ContentValues values = new ContentValues();
		values.put(COL_THUMBNAIL, thumbnail);
		Uri contentUri = Uri.withAppendedPath(
				MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
		int resid = mContext.getContentResolver().update(contentUri, values,
				COL_ID + "=" + id, null);
		return resid > 0;
	}
	
	/**
	 * Update new name and new path to database
	 * @param id
	 * @param newName
	 * @param newpath
	 * @return
	 */
	public boolean renameFile(long id,String newName, String newpath) {
		ContentValues values = new ContentValues();
		values.put(COL_NAME, newName);
		values.put(COL_PATH, newpath);
		Uri contentUri = Uri.withAppendedPath(
				MediaContentProviderDB.CONTENT_URI, TABLE_NAME);
		int result = mContext.getContentResolver().update(contentUri, values, COL_ID + "=" + id, null);
		return result > 0;
	}

}
