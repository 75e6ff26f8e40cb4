package com.fenradex.android.appalarm.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daltezo.spytools.utils.AlarmUtils;

/**
 * On "set_silent_alarm" schedules the earliest enabled alarm in AlarmManager (or none) and shows
 * the next-alarm notification, then stops.
 */
public class AalService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "set_silent_alarm".equals(intent.getAction())) {
			AlarmUtils utils = new AlarmUtils(this);
			utils.setNextAlarm();
			utils.release();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The intent as an intent: URI that Intent.parseUri reads back; "" for none. */
	public static String getIntentUri(Intent i) {
		return i == null ? "" : i.toUri(Intent.URI_INTENT_SCHEME);
	}
}
