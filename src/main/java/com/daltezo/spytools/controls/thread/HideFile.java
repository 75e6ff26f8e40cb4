/*
 * Runs in three steps: onPreExecute shows a wait dialog on the UI thread, doInBackground handles
 * each MediaItem in turn, and onPostExecute closes the dialog and sends the broadcast with DELETE
 * set to true. For each item it reads a thumbnail and metadata, moves the file, and only then adds
 * the media_table row. An item whose source file is missing, or that cannot be moved, is skipped
 * and gets no row. One running millisecond counter names every target, so names within a run never
 * collide.
 */
package com.daltezo.spytools.controls.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.daltezo.spytools.R;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaItem;
import com.daltezo.spytools.utils.FileUtils;
import com.daltezo.spytools.utils.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Moves the picked files into the hidden store: each goes under the hidden root with a time-based
 * name and no extension, and gets a media_table row with its name, thumbnail, duration and
 * resolution. Then "com.daltezo.hurtlocker.Encrypted" is sent so the open screen reloads.
 */
public class HideFile extends AsyncTask<Void, Void, Void> {
	private Activity mActivity;
	private List<MediaItem> mItems;
	/**
	 * The type picks the metadata path: 1 decodes the image itself, 2 and 3 go through
	 * MediaMetadataRetriever, and only 2 also reads a frame and a resolution.
	 */
	private int mType;// 1: image, 2: video, 3: audio
	private ProgressDialog mDialog;

	public HideFile(Activity activity, List<MediaItem> items, int type) {
		mActivity = activity;
		mItems = items;
		mType = type;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is indeterminate and cannot be cancelled, so it stays up until onPostExecute
		// dismisses it.
		mDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.please_wait), true, false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		String root = Preferences.getInstance(mActivity).getHideMediaRootPath();
		// The counter is taken once and bumped per target, so a run starting at 5000 names files
		// 5000, 5001 and so on. A failed copy still uses up its number.
		long time = System.currentTimeMillis();
		for (MediaItem item : mItems) {
			File source = new File(item.sdcardPath);
			if (!source.exists()) {
				continue;
			}
			String name = source.getName();
			// The extension is the text after the last dot: "clip.v2.mp4" gives "mp4", and "notes"
			// gives "". It is stored in the row because the hidden file keeps no extension.
			String extention = name.lastIndexOf(".") == -1 ? "" : name.substring(name.lastIndexOf(".") + 1);
			byte[] thumbnail = null;
			int duration = 0;
			String resolution = "";
			Bitmap bitmap = null;
			if (mType == 1) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height, so the
				// thumbnail holds about a sixteenth of the pixels.
				options.inSampleSize = 4;
				bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
			} else {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(source.getAbsolutePath());
					String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// The duration is in milliseconds, and a missing value gives 0. A value that
					// fails to parse throws inside the try, which also leaves 0.
					duration = value == null ? 0 : Integer.parseInt(value);
					if (mType == 2) {
						String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						if (width != null) {
							// The resolution reads like "1920x1080" and is left "" when the width
							// is missing.
							resolution = width + "x" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
						}
						bitmap = retriever.getFrameAtTime();
					}
				} catch (RuntimeException e) {
				} finally {
					try {
						// Release runs in finally, so the retriever is freed even when
						// setDataSource throws. Errors from release itself are ignored.
						retriever.release();
					} catch (Exception e) {
					}
				}
			}
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The thumbnail is stored as JPEG bytes at quality 80. Audio never gets a bitmap,
				// so its thumbnail stays null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				thumbnail = out.toByteArray();
			}
			File target = new File(root, String.valueOf(time++));
			// A rename is tried first. When it fails, the file is copied and the source deleted
			// only after the copy succeeds. A failed copy deletes the partial target and keeps the
			// source, so nothing is lost.
			if (!source.renameTo(target)) {
				if (!copyFile(source, target)) {
					target.delete();
					continue;
				}
				source.delete();
			}
			// The moved file is made readable by every app before its row is added.
			FileUtils.changeAcessFile(target.getAbsolutePath());

			// The row records the target path, not the original, and is added only once the file
			// is in place.
			MediaTableAdapter.getInstance(mActivity).add(target.getAbsolutePath(), mType, name, extention, thumbnail,
					duration, resolution);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// Any exception from closing the dialog is swallowed, so the broadcast below is still
			// sent.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
		// The broadcast is sent even when some or all items were skipped.
		mActivity.sendBroadcast(new Intent("com.daltezo.hurtlocker.Encrypted").putExtra("DELETE", true));
	}

	private boolean copyFile(File source, File target) {
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int length;
			// Reads go in 8 KB chunks until read returns no more bytes.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
