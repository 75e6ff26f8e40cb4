/*
 * Turns counts of seconds or milliseconds into display strings. Some methods build them from
 * localized unit words in string resources, others use zero-padded clock layouts such as mm:ss or
 * hh:mm:ss. Every method is static and stands alone with no shared state, so callers pick the one
 * that matches their input unit and the layout they need.
 */
package com.daltezo.spytools.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.daltezo.spytools.R;

public class DateTimeUtils {

	public static String parseTimeInSecond(Context context, int timeInSecond) {
		String strMinute = context.getResources().getString(R.string.txt_minutes);
		String strMinute_ = context.getResources().getString(R.string.txt_minute);
		String strSecond = context.getResources().getString(R.string.txt_second);
		// Whole minutes print with no seconds part, and the singular word is used only for exactly
		// one minute: 120 gives "2" plus the plural word. Zero also lands here and prints as zero
		// minutes.
		if (timeInSecond % 60 == 0) {
			return (timeInSecond / 60) == 1 ? (timeInSecond / 60) + " "
					+ strMinute_ : (timeInSecond / 60) + " " + strMinute;
		} else if (timeInSecond < 60) {
			return timeInSecond + " " + strSecond;
		} else {
			// A mixed value is split into minutes and leftover seconds, so 75 gives "1", the
			// singular minute word, then "15" and the second word.
			return timeInSecond / 60 == 1 ? (timeInSecond / 60) + " "
					+ strMinute_ + " " + (timeInSecond % 60) + " " + strSecond
					: (timeInSecond / 60) + " " + strMinute + " "
							+ (timeInSecond % 60) + " " + strSecond;
		}
	}

	/***
	 * parse from int second
	 */
	public static String secondToString(Context context, int second) {
		if (second < 0) {
			return null;
		}
		// The values 0 and 1 use the alarm_sec resource, larger values use txt_second, and a
		// negative input returns null.
		if (second >= 0 && second <= 1) {
			return String.valueOf(second) + " "
					+ context.getString(R.string.alarm_sec);
		}
		return String.valueOf(second) + " "
				+ context.getString(R.string.txt_second);
	}

	public static SpannableString parseTimeFromSecondUneven(int timeInMilisecond) {
		// The minutes are not wrapped at 60. For 83456 ms this gives minute 1, second 23 and
		// tenths 4, so "01:23.4", and the span enlarges the first six characters "01:23." by 1.5.
		int second = (timeInMilisecond % 60000) / 1000;
		int minute = (timeInMilisecond / 60000);
		int tenths = ((timeInMilisecond % 1000) / 100);
		String strTimeResult = String.format("%02d:%02d.%d", minute, second, tenths);
		SpannableString spannableString = new SpannableString(strTimeResult);
		RelativeSizeSpan relSize1 = new RelativeSizeSpan(1.5f);
		spannableString.setSpan(relSize1, 0, 6, 0);
		return spannableString;
	}

	public static String parseTimeFromSecond_(int timeInMilisecond) {
		// The value is rounded to the nearest whole second before it is split, so 59600 ms becomes
		// 60 s and prints "01:00".
		int second = Math.round(timeInMilisecond / 1000f);
		int minute = (second / 60);
		second = second - minute * 60;
		String strTimeResult = String.format("%02d:%02d", minute, second);
		return strTimeResult;
	}

	public static String parseTimeAndRoundFromSecond_(int timeInMilisecond) {
		int second = Math.round(timeInMilisecond / 1000f);
		int minute = (second / 60);
		second = second - minute * 60;
		// Any nonzero duration that rounds to 0 s (under 500 ms) is shown as "00:01" so it never
		// looks empty. An input of exactly 0 still prints "00:00".
		if (minute == 0 && second == 0 && timeInMilisecond != 0) {
			return "00:01";
		}
		String strTimeResult = String.format("%02d:%02d", minute, second);
		return strTimeResult;
	}

	public static String parseTimeFromSecond2(int timeInSecond) {
		// For 3725 s this gives hour 1, minute 2 and second 5, so "01:02:05".
		int hour = timeInSecond / 3600;
		int minute = (timeInSecond - hour * 3600) / 60;
		int second = timeInSecond - 3600 * hour - minute * 60;
		String strTimeResult = String.format("%02d:%02d:%02d", hour, minute, second);
		return strTimeResult;
	}

	public static String parseTimeFromMilisec(int timeInMilisecond) {
		int second = (timeInMilisecond % 60000) / 1000;
		// Minutes wrap at 60 here because hours are printed separately. A duration under 100 ms is
		// forced to show tenths as 1, so it prints "00:00:00.1".
		int minute = (timeInMilisecond / 60000) % 60;
		int hour = timeInMilisecond / 3600000;
		int tenths = ((timeInMilisecond % 1000) / 100);
		if (second == 0 && minute == 0 && hour == 0 && tenths == 0)
			tenths = 1;
		String strTimeResult = String.format("%02d:%02d:%02d.%d", hour, minute, second,
				tenths);
		return strTimeResult;
	}

	public static String parseTimeFromMiliSecond(Context context, long milisec) {
		String strRemainTime = "";
		// The input is truncated to whole hours, then split into days and hours: 90000000 ms is 25
		// h, giving "1" day and "1" hour. The plural word is used only above 1, so 0 takes the
		// singular word.
		long remainTime = milisec / 1000 / 3600;
		long days = remainTime / 24;
		long hour = remainTime % 24;
		if (days > 1) {
			strRemainTime += days
					+ " "
					+ context.getString(R.string.txt_days);
		} else {
			strRemainTime += days + " "
					+ context.getString(
							R.string.txt_day);
		}
		strRemainTime += ", ";
		if (hour > 1) {
			strRemainTime += hour
					+ " "
					+ context.getString(R.string.txt_hours);
		} else {
			strRemainTime += hour
					+ " "
					+ context.getString(
							R.string.txt_hour);
		}
		return strRemainTime;
	}

}
