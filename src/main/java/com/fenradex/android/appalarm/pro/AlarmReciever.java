package com.fenradex.android.appalarm.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.daltezo.spytools.utils.AlarmUtils;

import java.net.URISyntaxException;

/**
 * The scheduled alarm (next_alarm_id) fires: sets the media volume and launches its app or custom
 * intent (not during a call if so asked). With a backup alarm SnoozeActivity rings it and its
 * snooze or dismiss goes on from there; without one the next alarm is scheduled at once.
 */
public class AlarmReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmItem ai = loadAlarm(context, AlarmUtils.PREF_KEY_NEXT_ALARM_ID);
		if (ai == null) {
			return;
		}
		if (!ai.repeats()) {
			// a "Once" alarm is switched off once it has rung
			ai.set("alarm_enabled", false);
			AalDbAdapter db = new AalDbAdapter(context).open();
			db.saveAlarm(ai);
			db.close();
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (!ai.getBool("alarm_dont_launch_call") || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			if (ai.getBool("alarm_set_media_volume")) {
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ai.getInt("alarm_media_volume") / 100, 0);
			}
			Intent launch = null;
			try {
				if (ai.isCustomIntent()) {
					launch = Intent.parseUri(ai.getString("alarm_custom_data"), Intent.URI_INTENT_SCHEME);
				} else if (ai.hasPackageName()) {
					launch = context.getPackageManager().getLaunchIntentForPackage(ai.getString("alarm_package_name"));
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if (launch != null) {
				context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
		if (ai.getString("backup_alarm").length() > 0) {
			SnoozeActivity.ring(context, ai.getString("backup_alarm"));
		} else {
			context.startService(new Intent(context, AalService.class).setAction("set_silent_alarm"));
		}
	}

	/** The alarm whose id AlarmUtils stored under the key, or null. */
	static AlarmItem loadAlarm(Context context, String key) {
		AalDbAdapter db = new AalDbAdapter(context).open();
		AlarmItem ai = db.getAlarmById(context.getSharedPreferences(AlarmUtils.PREF_FILE_NAME, Context.MODE_PRIVATE)
				.getLong(key, 0));
		db.close();
		return ai;
	}
}
