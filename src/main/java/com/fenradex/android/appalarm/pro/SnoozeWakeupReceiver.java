package com.fenradex.android.appalarm.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The snooze time is over: the snoozed alarm (still the scheduled one) rings again in SnoozeActivity.
 */
public class SnoozeWakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmItem ai = AlarmReciever.loadNextAlarm(context);
		SnoozeActivity.ring(context, ai == null ? null : ai.getString("backup_alarm"));
	}
}
