/*
 * Builds, but does not show, a multi-choice dialog of weekdays; the caller must create and show
 * it. Ticks live only in the checked array until OK writes all seven keys to AlarmEdit's item and
 * refreshes its repeat view, while Cancel drops them.
 */
package com.fenradex.android.appalarm.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.daltezo.spytools.R;

import java.text.DateFormatSymbols;

/**
 * Picks the days, Monday to Sunday, on which the alarm repeats.
 */
public class RepeatChooser extends AlertDialog.Builder {

	public RepeatChooser(Context context, boolean mon, boolean tues, boolean wed, boolean thurs, boolean fri,
			boolean sat, boolean sun, final AlarmEdit alarmEdit) {
		super(context);
		final boolean[] checked = { mon, tues, wed, thurs, fri, sat, sun };
		String[] names = new String[checked.length];
		for (int i = 0; i < names.length; i++) {
			// REPEAT_DAYS turns position i into a Calendar day, so the names come out Monday first
			// even though getWeekdays is indexed by Calendar constants.
			names[i] = DateFormatSymbols.getInstance().getWeekdays()[AlarmItem.REPEAT_DAYS[i]];
		}
		setTitle(R.string.ea_ti_repeat);
		setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (int i = 0; i < checked.length; i++) {
					alarmEdit.getAlarmItem().set(AlarmItem.REPEAT_KEYS[i], checked[i]);
				}
				alarmEdit.vUpdateRepeat();
			}
		});
		setNegativeButton(android.R.string.cancel, null);
	}
}
