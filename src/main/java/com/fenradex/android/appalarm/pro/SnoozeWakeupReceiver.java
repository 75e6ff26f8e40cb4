package com.fenradex.android.appalarm.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltezo.spytools.utils.AlarmUtils;

/**
 * The snooze time is over: the snoozed alarm (stored under snooze_alarm) rings again in SnoozeActivity.
 */
public class SnoozeWakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmItem ai = AlarmReciever.loadAlarm(context, AlarmUtils.PREF_KEY_SNOOZE_ALARM);
		SnoozeActivity.ring(context, ai == null ? null : ai.getString("backup_alarm"));
	}
}
