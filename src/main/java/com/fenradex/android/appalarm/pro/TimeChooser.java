/*
 * Builds a wheel dialog of fixed wait times; pressing OK writes the chosen seconds into the edited
 * alarm as alarm_wifi_wait_time and refreshes its wifi row.
 */
package com.fenradex.android.appalarm.pro;

import android.content.Context;

import com.daltezo.spytools.views.WheelDialog;

/**
 * A wheel of wait times for the alarm's wifi wait time, starting at the current one.
 */
public class TimeChooser extends WheelDialog {
	/**
	 * Wheel positions index this array, so the label at a position and the stored value always
	 * belong to the same entry.
	 */
	private static final int[] TIMES = { 5, 10, 15, 30, 60, 120, 300 };

	public TimeChooser(Context context, int titleRes, int messageRes, int seconds, final AlarmEdit alarmEdit) {
		super(context, context.getString(titleRes), texts(context), context.getString(messageRes));
		setOnClickOk(new OnClickOk() {
			@Override
			public void click(int position) {
				alarmEdit.getAlarmItem().set("alarm_wifi_wait_time", TIMES[position]);
				alarmEdit.vUpdateWifi();
			}
		});
		// When seconds matches no entry, setCurItem is never called.
		for (int i = 0; i < TIMES.length; i++) {
			if (TIMES[i] == seconds) {
				setCurItem(i);
			}
		}
	}

	private static String[] texts(Context context) {
		String[] texts = new String[TIMES.length];
		for (int i = 0; i < TIMES.length; i++) {
			texts[i] = AlarmItem.getTimeoutText(TIMES[i], context);
		}
		return texts;
	}
}
