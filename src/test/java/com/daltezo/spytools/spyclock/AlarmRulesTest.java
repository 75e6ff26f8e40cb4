/*
 * Checks alarm rules without any screen. It covers how the next ring time follows from hour,
 * minute and repeat days, and which enabled alarm the service schedules and records as next. It
 * also covers whether the receiver launches an alarm's stored shortcut, depending on the call
 * state.
 */
package com.daltezo.spytools.spyclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.daltezo.spytools.utils.AlarmUtils;
import com.fenradex.android.appalarm.pro.AalDbAdapter;
import com.fenradex.android.appalarm.pro.AalService;
import com.fenradex.android.appalarm.pro.AlarmItem;
import com.fenradex.android.appalarm.pro.AlarmReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds an alarm from the default list at the calendar's hour and minute; seconds play no
	 * part.
	 */
	private static AlarmItem alarmAt(Calendar time) {
		AlarmItem ai = new AlarmItem(AlarmItem.ALARM_DEFAULTS_LIST, null);
		ai.set("alarm_hour", time.get(Calendar.HOUR_OF_DAY));
		ai.set("alarm_minute", time.get(Calendar.MINUTE));
		return ai;
	}

	/**
	 * Gives the same clock time some days later with seconds and milliseconds dropped, matching
	 * the whole-minute times the alarm computes.
	 */
	private static long daysLater(Calendar time, int days) {
		Calendar c = (Calendar) time.clone();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	@Test
	public void nextTimeSkipsPassedTimeAndFollowsRepeatDays() {
		Calendar now = Calendar.getInstance();
		String[] keys = { "alarm_rpt_sun", "alarm_rpt_mon", "alarm_rpt_tues", "alarm_rpt_wed", "alarm_rpt_thurs", "alarm_rpt_fri", "alarm_rpt_sat" };
		AlarmItem ai = alarmAt(now); // this minute has begun, so not today
		assertEquals(daysLater(now, 1), ai.getNextAbsoluteTimeInMillis());
		// keys follows Calendar order, where Sunday is 1, so DAY_OF_WEEK - 1 picks today's key;
		// repeating only on today puts the next ring a week ahead.
		ai.set(keys[now.get(Calendar.DAY_OF_WEEK) - 1], true);
		assertEquals(daysLater(now, 7), ai.getNextAbsoluteTimeInMillis());
		// DAY_OF_WEEK % 7 picks tomorrow's key (Saturday, 7, wraps to Sunday's index 0), so adding
		// it brings the ring back to tomorrow.
		ai.set(keys[now.get(Calendar.DAY_OF_WEEK) % 7], true);
		assertEquals(daysLater(now, 1), ai.getNextAbsoluteTimeInMillis());
	}

	@Test
	public void earliestEnabledAlarmIsScheduled() {
		AalDbAdapter db = new AalDbAdapter(app).open();
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			Calendar at = Calendar.getInstance();
			// Alarms are set at +120, +30 and +60 minutes with the +30 one disabled. The service
			// must schedule the +60 alarm, ids[2], and store its id as the next alarm.
			at.add(Calendar.MINUTE, new int[] { 120, 30, 60 }[i]);
			AlarmItem ai = alarmAt(at);
			ai.set("alarm_enabled", i != 1);
			db.saveAlarm(ai);
			ids[i] = ai.getInt("_id");
		}
		Robolectric.buildService(AalService.class, new Intent("set_silent_alarm")).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(db.getAlarmById(ids[2]).getNextAbsoluteTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		assertEquals(ids[2], app.getSharedPreferences(AlarmUtils.PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(AlarmUtils.PREF_KEY_NEXT_ALARM_ID, 0));
		db.close();
	}

	@Test
	public void alarmLaunchesItsShortcutButNotDuringACallWhenAskedNot() {
		AalDbAdapter db = new AalDbAdapter(app).open();
		AlarmItem ai = db.getNewAlarm();
		Intent shortcut = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.wake", "com.example.wake.Page"));
		// The shortcut is stored as an intent URI in the custom data, together with the flag
		// asking not to launch during a call.
		ai.set("alarm_custom_data", AalService.getIntentUri(shortcut));
		ai.set("alarm_dont_launch_call", true);
		db.saveAlarm(ai);
		db.close();
		// The saved next-alarm id is what ties the receiver call to this alarm.
		AlarmUtils.saveNextAlarmPref(app, ai.getInt("_id"));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook means a call is active, so nothing is launched; once the state is idle, the
		// same receiver call starts the shortcut's component.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		new AlarmReciever().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		new AlarmReciever().onReceive(app, new Intent());
		assertEquals(shortcut.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
