package com.daltezo.spytools.controls.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Background task that walks every media row loaded from the media table when the task is built.
 * For each row whose recorded path is missing on disk, it renames the sibling file that carries
 * the row's extension back to that path. It then passes the path to FileUtils.changeAcessFile,
 * unless the sibling's name matches the file given to the constructor. The type argument is not
 * read here.
 */
public class EncryptBack extends AsyncTask<Void, Void, Void>{
	private List<MediaStorageItem> mItems;
	private File mFile;
	
	public EncryptBack(Context context, int type, String path) {
		if(path != null) {
			mFile = new File(path);
		}
		mItems = new ArrayList<MediaStorageItem>();
		try {
			// If getAll throws, nothing is added, so the list stays empty and doInBackground does
			// nothing.
			mItems.addAll(MediaTableAdapter.getInstance(context).getAll());
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for (MediaStorageItem mediaStorageItem : mItems) {
			File file = new File(mediaStorageItem.getPath());
			if(!file.exists()) {
				File dFile = new File(file.getAbsolutePath() + "." + mediaStorageItem.getExtention());
				dFile.renameTo(file);
				// The rename above has already run, so a matching file is still renamed; only the
				// access change is skipped.
				if(mFile != null && dFile.getName().equalsIgnoreCase(mFile.getName())) {
					continue;
				}
				FileUtils.changeAcessFile(mediaStorageItem.getPath());
			}
		}
		return null;
	}

}
