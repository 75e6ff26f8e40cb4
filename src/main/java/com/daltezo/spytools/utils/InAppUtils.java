package com.daltezo.spytools.utils;

import android.content.Context;

import com.daltezo.spytools.application.SpyToolsPref;

import java.util.Date;

public class InAppUtils {

	public static boolean isExpire(Context context) {
		long remain_time = SpyToolsPref.getLongData(
				context, "remain_time");
		long time_get_remain = SpyToolsPref.getLongData(
				context, "time_get_remain");
		boolean bought = SpyToolsPref.getFlag(context, 512);
		long current = new Date().getTime();
		// Subtracts the time that has passed since remain_time was saved. For example, 3600000 ms
		// left saved 4000000 ms ago gives -400000, which counts as expired unless the flag read
		// with 512 is set.
		long newRemainTime = remain_time - (current - time_get_remain);

		return !bought && newRemainTime <= 0;
	}
}
