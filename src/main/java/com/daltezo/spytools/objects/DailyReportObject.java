package com.daltezo.spytools.objects;

/**
 * One time (ms) recorded for the daily report.
 */
public class DailyReportObject {

	private long mTime;

	public DailyReportObject(long time) {
		mTime = time;
	}

	public long getTime() {
		return mTime;
	}
}
