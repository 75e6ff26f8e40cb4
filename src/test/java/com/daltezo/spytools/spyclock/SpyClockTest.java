/*
 * Runs the lock-screen clock and its alarms end to end. It covers the pager's swipe from the lock
 * page to the clock, along with the blur and slide that follow it, and the add and edit alarm form
 * with its dialogs. It also covers scheduling through AalService and the ring, snooze, dismiss and
 * back paths of a fired alarm. Robolectric only records the services and activities the screens
 * start, so runServices runs the recorded service starts and the tests build recorded activities
 * themselves. setUp clears leftover animations and registers a launchable app, com.example.wake,
 * for the app pickers to list.
 */
package com.daltezo.spytools.spyclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.daltezo.spytools.activities.LockScreenActivity;
import com.daltezo.spytools.utils.AlarmUtils;
import com.fenradex.android.appalarm.pro.AalDbAdapter;
import com.fenradex.android.appalarm.pro.AalService;
import com.fenradex.android.appalarm.pro.AlarmItem;
import com.fenradex.android.appalarm.pro.ProviderList;
import com.fenradex.android.appalarm.pro.SnoozeActivity;
import com.fenradex.android.appalarm.pro.SnoozeWakeupReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpyClockTest {
	private Application app;
	/**
	 * Shadow of the system alarm manager, read to see what is scheduled and used to fire it.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ValueAnimator.clearAllAnimations(); // the animation library's own list outlives each test's looper
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// A launcher entry for com.example.wake gives the app pickers an item to choose and a
		// component to launch.
		ComponentName wake = new ComponentName("com.example.wake", "com.example.wake.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(wake);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(wake, launcher);
	}

	/**
	 * Presses at fromX, y 200, and moves to toX in ten steps 20 ms apart. Without lift the gesture
	 * stays open, so the pager is left mid-drag, as a held finger would leave it.
	 */
	private void drag(View v, float fromX, float toX, boolean lift) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
		}
		if (lift) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 200, 0));
		}
	}

	/** Lets animations run their course, a frame at a time. */
	private void settle() {
		// Ten rounds of 100 ms advance the main looper by one second in all.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the services the screens started, as Android would. */
	private void runServices() {
		Intent i;
		// Takes started services until none is left; any start other than set_silent_alarm fails
		// the test.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			assertEquals("set_silent_alarm", i.getAction());
			Robolectric.buildService(AalService.class, i).create().startCommand(0, 1);
		}
	}

	/**
	 * Returns the class of the receiver targeted by the next scheduled alarm's pending intent,
	 * with the package cut off by the regex, so a.b.AlarmReciever becomes .AlarmReciever.
	 */
	private String scheduledReceiver() {
		return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", ".");
	}

	@Test
	public void lockScreenSwipesToClockAndSetAlarmShowsListWithSwipingOff() {
		LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		// Hours, a colon, two-digit minutes and an optional AM or PM, so both the 12-hour and
		// 24-hour formats pass.
		assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches("\\d+:\\d\\d( [AP]M)?"));

		View blur = a.findViewById(R.id.background_blur), clock = a.findViewById(R.id.ll_clock);
		// Dragging part way without lifting leaves the page between lock and clock. The blur's
		// alpha and the clock's leftward shift must both lie strictly between 20% and 80% of their
		// range, which for the shift is half the pager width.
		drag(pager, 300, 150, false);
		settle();
		assertTrue(blur.getAlpha() > 0.2f && blur.getAlpha() < 0.8f);
		assertTrue(clock.getTranslationX() < -0.2f * pager.getWidth() / 2 && clock.getTranslationX() > -0.8f * pager.getWidth() / 2);
		// The drag is finished, then the window is drawn once so the pager completes its scroll as
		// a frame would. That leaves page 1 with no blur and no shift.
		drag(pager, 150, 10, true);
		settle();
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0f, blur.getAlpha(), 0.01f);
		assertEquals(0f, clock.getTranslationX(), 0.01f);

		// Set alarm moves straight to page 2, the alarm list. There a rightward drag keeps the
		// page, and only back returns to page 1.
		a.findViewById(R.id.btn_setalarm).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(a.findViewById(R.id.lv_alarms));
		drag(pager, 10, 300, true);
		assertEquals(2, pager.getCurrentItem());
		a.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void addAlarmSchedulesItAndTurningItOffUnschedules() {
		LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		a.findViewById(R.id.btn_setalarm).performClick();
		a.findViewById(R.id.btn_add).performClick();
		assertEquals("Add alarm", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		a.findViewById(R.id.ea_ll_alarm_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(6, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("6:45 AM", ((TextView) a.findViewById(R.id.ea_tv_time)).getText().toString());

		a.findViewById(R.id.ea_ll_alarm_repeat).performClick();
		AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
		// Repeat items 0 and 4 read back as Mon, Fri, so the list begins with Monday.
		shadowOf(repeat.getListView()).performItemClick(0);
		shadowOf(repeat.getListView()).performItemClick(4);
		repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Mon, Fri", ((TextView) a.findViewById(R.id.ea_tv_alarm_repeat)).getText().toString());

		a.findViewById(R.id.ea_ll_label).performClick();
		Dialog label = ShadowDialog.getLatestDialog();
		EditText field = (EditText) ((ViewGroup) label.findViewById(R.id.ll_content)).getChildAt(0);
		// A blank label is refused with a toast and the dialog stays open; a non-blank label
		// closes it and shows on the form.
		field.setText("");
		label.findViewById(R.id.btn_ok).performClick();
		assertEquals("The label must not be blank", ShadowToast.getTextOfLatestToast());
		assertTrue(label.isShowing());
		field.setText("Wake up");
		label.findViewById(R.id.btn_ok).performClick();
		assertFalse(label.isShowing());
		assertEquals("Wake up", ((TextView) a.findViewById(R.id.ea_tv_label)).getText().toString());

		// The set-volume row is switched on first; the volume dialog's seek bar is then set to 80,
		// which reads back as 80%.
		a.findViewById(R.id.ea_ll_set_media_volume).performClick();
		a.findViewById(R.id.ea_ll_media_volume).performClick();
		AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) shadowOf(volume).getView()).setProgress(80);
		volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("80%", ((TextView) a.findViewById(R.id.ea_tv_media_volume)).getText().toString());

		a.findViewById(R.id.ea_ll_app).performClick();
		// Item 0 of the app chooser opens a dialog listing launchable apps, and the entry
		// containing wake is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_apps);
		for (int i = 0; i < apps.getCount(); i++) {
			if (apps.getItemAtPosition(i).toString().contains("wake")) {
				shadowOf(apps).performItemClick(i);
			}
		}
		assertTrue(((TextView) a.findViewById(R.id.ea_tv_app_name)).getText().toString().contains("wake"));

		// Saving starts set_silent_alarm. After it runs, alarm id 1, the first in this test's
		// fresh database, keeps the package and volume and is the one scheduled. A notification
		// with id R.layout.alarm_edit is also posted.
		a.findViewById(R.id.btn_ok).performClick();
		runServices();
		AlarmItem saved = LockScreenActivity.mDbAdapter.getAlarmById(1);
		assertEquals("com.example.wake", saved.getString("alarm_package_name"));
		assertEquals(80, saved.getInt("alarm_media_volume"));
		assertEquals(saved.getNextAbsoluteTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.layout.alarm_edit));
		ListView list = (ListView) a.findViewById(R.id.lv_alarms);
		assertEquals(1, list.getCount());

		// Editing the same alarm shows Edit alarm with its saved label. Turning the alarm off and
		// saving leaves nothing scheduled and removes the notification.
		shadowOf(list).performItemClick(0);
		assertEquals("Edit alarm", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Wake up", ((TextView) a.findViewById(R.id.ea_tv_label)).getText().toString());
		a.findViewById(R.id.ea_ll_alarm_enabled).performClick();
		a.findViewById(R.id.btn_ok).performClick();
		runServices();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(shadowOf(nm).getNotification(R.layout.alarm_edit));
		// A new alarm's form starts at No app rather than keeping the last alarm's choice.
		a.findViewById(R.id.btn_add).performClick();
		assertEquals("No app", ((TextView) a.findViewById(R.id.ea_tv_app_name)).getText().toString());
	}

	@Test
	public void firedOnceAlarmRingsSnoozesTurnsOffAndBackKeepsTheNext() {
		Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
		// The ringtone URI is given to Robolectric's media player with a 3000 ms duration so it
		// can be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
		AalDbAdapter db = new AalDbAdapter(app).open();
		AlarmItem ai = db.getNewAlarm();
		ai.set("alarm_package_name", "com.example.wake");
		ai.set("backup_alarm", ringtone.toString());
		db.saveAlarm(ai);
		app.startService(new Intent(app, AalService.class).setAction("set_silent_alarm"));
		runServices();
		assertEquals(".AlarmReciever", scheduledReceiver());

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// Firing starts two activities: first the ring screen's intent, kept to build
		// SnoozeActivity, then the alarm's app.
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.wake", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, ring).setup().get();
		// mPlayer is read by reflection to check that the ringtone is playing.
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(snooze, "mPlayer")).isPlaying());
		// Snooze finishes the ring screen, schedules SnoozeWakeupReceiver in place of the alarm,
		// and posts a notification with id R.layout.app_list.
		snooze.findViewById(R.id.btn_snooze).performClick();
		assertTrue(snooze.isFinishing());
		assertEquals(".SnoozeWakeupReceiver", scheduledReceiver());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.layout.app_list));
		AlarmItem weekly = db.getNewAlarm(); // added while snoozing, it is the next alarm
		weekly.set("alarm_rpt_mon", true);
		// The weekly alarm gets a different ringtone, so the next ring's ringtone tells which
		// alarm it belongs to.
		weekly.set("backup_alarm", ringtone.toString() + "0");
		db.saveAlarm(weekly);
		app.startService(new Intent(app, AalService.class).setAction("set_silent_alarm"));
		runServices();

		// The snooze wake-up still rings the snoozed alarm's ringtone, not that of the newly added
		// next alarm.
		new SnoozeWakeupReceiver().onReceive(app, new Intent());
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(ringtone.toString(), again.getStringExtra(SnoozeActivity.URL_RINGTONE));
		snooze = Robolectric.buildActivity(SnoozeActivity.class, again).setup().get();
		// Dismiss clears the notification, turns the once-only alarm off, and leaves one schedule:
		// the weekly alarm's AlarmReciever.
		snooze.findViewById(R.id.btn_dismiss).performClick();
		assertNull(shadowOf(nm).getNotification(R.layout.app_list));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(".AlarmReciever", scheduledReceiver());
		assertFalse(db.getAlarmById(ai.getInt("_id")).getBool("alarm_enabled"));
		db.close();

		// Ringing the weekly alarm and backing out of its ring screen schedules it again at its
		// next time once the started services run, since it repeats.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		Robolectric.buildActivity(SnoozeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().onBackPressed();
		runServices();
		assertEquals(weekly.getNextAbsoluteTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	/**
	 * After one snooze the next-alarm id is pointed away. The wake-up, a second snooze and a
	 * second wake-up must still follow the first alarm and ring its ringtone.
	 */
	@Test
	public void snoozingAgainSnoozesTheSnoozedAlarmWhenTheNextIdIsStale() {
		AalDbAdapter db = new AalDbAdapter(app).open();
		AlarmItem ai = db.getNewAlarm();
		ai.set("backup_alarm", "content://media/internal/audio/media/7");
		db.saveAlarm(ai);
		db.close();
		app.startService(new Intent(app, AalService.class).setAction("set_silent_alarm"));
		runServices();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		snooze.findViewById(R.id.btn_snooze).performClick();
		AlarmUtils.saveNextAlarmPref(app, 99);// names no alarm
		new SnoozeWakeupReceiver().onReceive(app, new Intent());
		snooze = Robolectric.buildActivity(SnoozeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		snooze.findViewById(R.id.btn_snooze).performClick();
		assertEquals(".SnoozeWakeupReceiver", scheduledReceiver());
		new SnoozeWakeupReceiver().onReceive(app, new Intent());
		assertEquals(ai.getString("backup_alarm"), shadowOf(app).getNextStartedActivity().getStringExtra(SnoozeActivity.URL_RINGTONE));
	}

	@Test
	public void homeScreenAppComesBackAsShortcutIntoTheAlarm() {
		LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		a.findViewById(R.id.btn_setalarm).performClick();
		a.findViewById(R.id.btn_add).performClick();
		a.findViewById(R.id.ea_ll_app).performClick();
		// Item 2 of the app chooser starts ProviderList for a result; the wake entry is picked
		// there and its result is handed back to the form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent pick = shadowOf(a).getNextStartedActivity();
		ProviderList providers = Robolectric.buildActivity(ProviderList.class, pick).setup().get();
		for (int i = 0; i < providers.getListView().getCount(); i++) {
			if (providers.getListView().getItemAtPosition(i).toString().contains("wake")) {
				shadowOf(providers.getListView()).performItemClick(i);
			}
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(providers).getResultIntent());
		String name = ((TextView) a.findViewById(R.id.ea_tv_app_name)).getText().toString();
		// Saving keeps the package, stores the name shown on the form as the custom action, and
		// stores custom data naming the component com.example.wake/.Main.
		a.findViewById(R.id.btn_ok).performClick();
		AlarmItem item = LockScreenActivity.mDbAdapter.getAlarmById(1);
		assertEquals("com.example.wake", item.getString("alarm_package_name"));
		assertEquals(name, item.getString("alarm_custom_action"));
		assertTrue(item.getString("alarm_custom_data").contains("com.example.wake/.Main"));
	}
}
