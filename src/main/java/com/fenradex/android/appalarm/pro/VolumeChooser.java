/*
 * Shows a seek bar from 0 to 100 preset to the given volume; OK stores the bar's value as the
 * alarm's alarm_media_volume and refreshes the edit screen, and Cancel changes nothing.
 */
package com.fenradex.android.appalarm.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.daltezo.spytools.R;

/**
 * Picks the media volume, in percent, that the alarm sets before it launches its app.
 */
public class VolumeChooser extends AlertDialog.Builder {

	public VolumeChooser(Context context, int volume, final AlarmEdit alarmEdit) {
		super(context);
		final SeekBar seekBar = new SeekBar(context);
		seekBar.setMax(100);
		seekBar.setProgress(volume);
		setTitle(R.string.ea_ti_media_volume);
		setView(seekBar);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress is read when OK is pressed, so it is wherever the user last left
				// the bar, not the starting volume.
				alarmEdit.getAlarmItem().set("alarm_media_volume", seekBar.getProgress());
				alarmEdit.vUpdateMediaVolume(false);
			}
		});
		setNegativeButton(android.R.string.cancel, null);
	}
}
