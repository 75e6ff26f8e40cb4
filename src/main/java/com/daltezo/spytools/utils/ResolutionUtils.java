package com.daltezo.spytools.utils;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;

import com.daltezo.spytools.application.SpyToolsPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResolutionUtils {

	/**
	 * Stores, for the back and the front camera, up to three video sizes from low to high joined
	 * by "-" (e.g. "320x240-640x480-1280x720") under back_resolution_video and
	 * front_resolution_video. Cameras without separate video sizes give their preview sizes.
	 */
	public static void firstTimeCheckVideoResolution(Context context) {
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			Camera camera = Camera.open(id);
			Camera.Parameters params = camera.getParameters();
			camera.release();
			List<Camera.Size> sizes = params.getSupportedVideoSizes();
			sizes = new ArrayList<Camera.Size>(sizes != null ? sizes : params.getSupportedPreviewSizes());
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				@Override
				public int compare(Camera.Size a, Camera.Size b) {
					return a.width * a.height - b.width * b.height;
				}
			});
			int n = sizes.size();
			List<String> picked = new ArrayList<String>();
			for (int i : new int[] { 0, n / 2, n - 1 }) {
				String size = n == 0 ? null : sizes.get(i).width + "x" + sizes.get(i).height;
				if (size != null && !picked.contains(size)) {
					picked.add(size);
				}
			}
			SpyToolsPref.putData(context, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? "front_resolution_video" : "back_resolution_video", TextUtils.join("-", picked));
		}
	}
}
