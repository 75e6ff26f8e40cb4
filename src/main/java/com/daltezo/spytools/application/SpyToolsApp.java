package com.daltezo.spytools.application;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SpyToolsApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The MemTotal line of /proc/meminfo, such as "MemTotal: 1024 kB"; "" when it cannot be read.
	 */
	public static String getTotalRAM() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				String line = reader.readLine();
				return line == null ? "" : line.replaceAll("\\s+", " ").trim();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The screen size in pixels, width by height, such as "480x800".
	 */
	public static String getStrResolution(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}
}
