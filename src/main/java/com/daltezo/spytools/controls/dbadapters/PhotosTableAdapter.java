package com.daltezo.spytools.controls.dbadapters;

import android.content.Context;

import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;

import java.util.ArrayList;

/**
 * The photos of the hidden store: the media_table rows of type 1 in the app's database.
 */
public class PhotosTableAdapter {

	private static PhotosTableAdapter instance;
	private Context mContext;

	public static PhotosTableAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new PhotosTableAdapter(context.getApplicationContext());
		}
		return instance;
	}

	private PhotosTableAdapter(Context context) {
		mContext = context;
	}

	public ArrayList<MediaStorageItem> getAll() {
		return MediaTableAdapter.getInstance(mContext).getDataByType(1);
	}
}
