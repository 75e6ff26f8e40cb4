package com.daltezo.spytools.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * Lets every app read the file, as the players and viewers it is handed to must.
	 * 
	 * @return true when the file exists and is readable by all
	 */
	public static boolean changeAcessFile(String path) {
		File file = new File(path);
		return file.exists() && file.setReadable(true, false);
	}

	/**
	 * The media type of a file extension: 1 image, 2 video, 3 audio, 0 anything else.
	 */
	public static int identifyTypeOfFile(String extention) {
		String ext = extention == null ? "" : extention.toLowerCase(Locale.US);
		if (ext.matches("jpe?g|png|gif|bmp|webp")) {
			return 1;
		}
		if (ext.matches("mp4|3gp|3gpp|mkv|webm|avi|mov")) {
			return 2;
		}
		if (ext.matches("wav|mp3|m4a|aac|amr|ogg|flac")) {
			return 3;
		}
		return 0;
	}

	/**
	 * The length of a media file in display form; "" when it cannot be read.
	 */
	public static String getDurationOfMedia(Context context, String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? "" : DateTimeUtils.parseTimeFromMilisec(Integer.parseInt(duration));
		} catch (RuntimeException e) {
			return "";
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
