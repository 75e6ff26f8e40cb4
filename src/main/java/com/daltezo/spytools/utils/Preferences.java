package com.daltezo.spytools.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage: the hidden store and the folders that
 * plain copies are made in for viewing and sharing. Each folder exists when it is returned.
 */
public class Preferences {

	private static Preferences instance;
	private final Context mContext;

	public static Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	private Preferences(Context context) {
		mContext = context;
	}

	public String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The hidden store of photos, videos and audio. */
	public String getHideMediaRootPath() {
		return folder(".SpyTools");
	}

	public String getViewImageRootPath() {
		return folder(".SpyTools/.view/image");
	}

	public String getViewShareImageRootPath() {
		return folder("SpyTools/share");
	}

	public String getViewAudioRootPath() {
		return folder(".SpyTools/.view/audio");
	}

	public String getViewVideoRootPath() {
		return folder(".SpyTools/.view/video");
	}

	private String folder(String name) {
		File dir = new File(getExternalStorageDirectory(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
