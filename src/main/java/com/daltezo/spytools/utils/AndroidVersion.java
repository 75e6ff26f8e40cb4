/*
 * Reports whether the device runs API level HONEYCOMB_MR2 or later.
 */
package com.daltezo.spytools.utils;

import android.os.Build;

public class AndroidVersion {

	public static boolean isHoneycombMr2OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
