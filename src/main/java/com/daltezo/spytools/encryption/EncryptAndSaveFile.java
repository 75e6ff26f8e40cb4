/*
 * Moves one captured media file into the hidden-media folder on a background thread and records it
 * in the media table. getInstance wraps a new runnable in a Thread, which the caller must start.
 * run copies the source to a file named with the current time in milliseconds and calls
 * FileUtils.changeAcessFile on the copy. On success it adds a table row with thumbnail, duration
 * and resolution, then deletes the source; otherwise it deletes the copy. Both normal exits of run
 * decrement the matching activity's sCountSaving counter and send a reload broadcast.
 */
package com.daltezo.spytools.encryption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;
import android.widget.Toast;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.AudioActivity;
import com.daltezo.spytools.activities.ImageLockActivity;
import com.daltezo.spytools.activities.VideoLockActivity;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.utils.FileUtils;
import com.daltezo.spytools.utils.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

@SuppressLint("NewApi")
public class EncryptAndSaveFile implements Runnable {
	/**
	 * first is the captured source file; second holds its thumbnail bytes and may be null.
	 */
	private Pair<File, byte[]> mData;
	private Context mContext;
	private Handler mHandler;
	private boolean isFromSpyClock;

	private int mTypeOfFile;// WARNING --> 1: image, 2: video, 3: audio

	private EncryptAndSaveFile(Context context, Pair<File, byte[]> data, int typeOfFile,
			boolean isFromSpyClock) {
		mContext = context;
		mData = data;
		mTypeOfFile = typeOfFile;
		// Bound to the main looper so the toast posted from the worker thread is shown on the UI
		// thread.
		mHandler = new Handler(mContext.getMainLooper());
		
		this.isFromSpyClock = isFromSpyClock;
	}

	private EncryptAndSaveFile(Context context, Pair<File, byte[]> data, int typeOfFile) {
		mContext = context;
		mData = data;
		mTypeOfFile = typeOfFile;
		mHandler = new Handler(mContext.getMainLooper());
		
		this.isFromSpyClock = false;
	}

	/**
	 * Get the thread object which is ready to be executed.
	 * 
	 * @param context
	 * @param data
	 * @param typeOfFile
	 *            WARNING --> 1: image, 2: video, 3: audio
	 * @return
	 */
	public static Thread getInstance(Context context, Pair<File, byte[]> data, int typeOfFile, boolean isFromSpyClock) {
		// Returns an unstarted thread; nothing runs until the caller calls start.
		return new Thread(new EncryptAndSaveFile(context, data, typeOfFile, isFromSpyClock));
	}

	public static Thread getInstance(Context context, Pair<File, byte[]> data, int typeOfFile) {
		return new Thread(new EncryptAndSaveFile(context, data, typeOfFile));
	}

	@Override
	public void run() {
		boolean checkSaveInApp = checkInAppPermission();
		if (!checkSaveInApp) {
			if (mTypeOfFile == 1 && SpyToolsPref.getBooleanData(mContext, "can_use_photo")) {
				SpyToolsPref.putData(mContext, "can_use_photo", false);
			} else if (mTypeOfFile == 3 && SpyToolsPref.getBooleanData(mContext, "can_use_audio")) {
				SpyToolsPref.putData(mContext, "can_use_audio", false);
			} else if (mTypeOfFile == 2 && SpyToolsPref.getBooleanData(mContext, "can_use_video")) {
				SpyToolsPref.putData(mContext, "can_use_video", false);
			} else {
				showMessageDontSave();
				// Delete file
				if (mData.first.exists()) {
					mData.first.delete();
				}
				decreaseCountSaveFile();
				return;
			}
		}
		
		boolean checkChangeAccess = false;
		if (mData.first.exists()) {
			// Copy the file into the hidden media folder
			final String hideRootPath = Preferences.getInstance(mContext).getHideMediaRootPath();
			File encryptFile = new File(hideRootPath, String.valueOf(new Date().getTime()));
			// A failed createNewFile is only logged; copyFile still tries to write the file.
			if (!encryptFile.exists()) {
				try {
					encryptFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			copyFile(mData.first, encryptFile);

			if (encryptFile.exists()) {
				// Change file access rights
				checkChangeAccess = FileUtils.changeAcessFile(encryptFile.getAbsolutePath());
				// The source is kept unless the access change succeeds; a null thumbnail is stored
				// as a one-byte array.
				if (checkChangeAccess) {
					String oldName = mData.first.getName();
					String newName = encryptFile.getName();
					String extention = "";
					// Takes the text after the last dot, so "clip.mp4" gives "mp4"; with no dot
					// the extension is empty and the stored name ends in a bare dot.
					if (oldName.lastIndexOf(".") == -1) {
						extention = "";
					} else {
						extention = oldName.substring(oldName
								.lastIndexOf(".") + 1);
					}
					// Save to DB

					MediaTableAdapter
							.getInstance(mContext)
							.add(encryptFile.getAbsolutePath(),
									FileUtils.identifyTypeOfFile(extention),
									newName + "." + extention,
									extention,
									mData.second == null ? new byte[1] : mData.second,
											getMediaDuration(mData.first),
											getMediaResolution(mTypeOfFile));
					
					mData.first.delete();
				} else {
					encryptFile.delete();
				}
			}
		}
		
		decreaseCountSaveFile();
	}

	/**
	 * Type 1 updates the image screen, 3 audio and 2 video; any other type changes no counter and
	 * sends no broadcast.
	 */
	private void decreaseCountSaveFile() {
		if(mTypeOfFile == 1) {
			ImageLockActivity.sCountSaving.decrementAndGet();
			Intent _intent = new Intent("com.daltezo.spytools.ReloadImage");
			mContext.sendBroadcast(_intent);
		}
		if(mTypeOfFile == 3) {
			AudioActivity.sCountSaving.decrementAndGet();
			Intent _intent = new Intent("com.daltezo.spytools.ReloadAudio");
			mContext.sendBroadcast(_intent);
		}
		if(mTypeOfFile == 2) {
			VideoLockActivity.sCountSaving.decrementAndGet();
			Intent _intent = new Intent("com.daltezo.spytools.ReloadVideo");
			mContext.sendBroadcast(_intent);
		}
	}

	@SuppressLint("NewApi")
	public int getMediaDuration(File file) {
		int duration = 0;
		if(mTypeOfFile == 1) { // Type picture
			duration = 0;
		} else {
			MediaPlayer mp = MediaPlayer.create(mContext, Uri.fromFile(file));
			if (mp != null) {
				duration = mp.getDuration();
				mp.release();
			} else {
				duration = 0;
			}

			if(duration == 0) {
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(file.getPath());
					duration = Integer
							.parseInt(retriever
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} catch (Exception e) {
				}
			}
		}
		return duration;
	}
	
	/**
	 * Only video (type 2) gets a resolution, read from a different preference key when the capture
	 * came from the spy clock; other types get "".
	 */
	private String getMediaResolution(int typeMedia) {
		String resolution = "";
		if(typeMedia == 2 && !isFromSpyClock) {
			resolution = SpyToolsPref.getStringData(mContext, "resolution");
		} else if(typeMedia == 2 && isFromSpyClock) {
			resolution = SpyToolsPref.getStringData(mContext, "resolution_spyclock");
		}
		return resolution;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns a count of zero or less; an IOException is
	 * only logged.
	 */
	public void copyFile(File a, File b) {
		try {

			InputStream in = new FileInputStream(a);
			OutputStream out = new FileOutputStream(b);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
			System.out.println("File is copied successful!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean checkInAppPermission() {
		boolean check = true;
		return check;
	}

	/**
	 * Show message
	 */
	public void showMessageDontSave() {
		// Posts through mHandler because run executes off the main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, R.string.contain_one_file, Toast.LENGTH_LONG).show();
			}
		});
	}

}
