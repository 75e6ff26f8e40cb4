/*
 * Background task that, for each loaded item whose getNewPath file is missing, renames the sibling
 * file carrying the item's extension back to that path. It then passes the path to
 * FileUtils.changeAcessFile, skipping only the access change for the file named in the
 * constructor.
 */
package com.daltezo.spytools.encryption;

import android.content.Context;
import android.os.AsyncTask;

import com.daltezo.spytools.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptBack extends AsyncTask<Void, Void, Void>{
	private List<MediaStorageItem> mItems;
	private File mFile;
	
	public EncryptBack(Context context, int type, String path) {
		if(path != null) {
			mFile = new File(path);
		}
		mItems = new ArrayList<MediaStorageItem>();
		try {
			// Type 1 loads rows from the photo table; any other type loads the media table. An
			// exception leaves the list empty.
			if(type == 1) {
				mItems.addAll(PhotosTableAdapter.getInstance(context).getAll());
			} else {
				mItems.addAll(MediaTableAdapter.getInstance(context).getAll());
			}
			
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for (MediaStorageItem mediaStorageItem : mItems) {
			File file = new File(mediaStorageItem.getNewPath());
			if(!file.exists()) {
				File dFile = new File(file.getAbsolutePath() + "." + mediaStorageItem.getExtention());
				dFile.renameTo(file);
				// The rename has already happened by this point; a match skips only the access
				// change.
				if(mFile != null && dFile.getName().equalsIgnoreCase(mFile.getName())) {
					continue;
				}
				FileUtils.changeAcessFile(mediaStorageItem.getNewPath());
			}
		}
		return null;
	}

}
