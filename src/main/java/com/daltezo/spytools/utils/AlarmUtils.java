package com.daltezo.spytools.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fenradex.android.appalarm.pro.AalDbAdapter;
import com.fenradex.android.appalarm.pro.AlarmItem;
import com.fenradex.android.appalarm.pro.AlarmReciever;
import com.fenradex.android.appalarm.pro.SnoozeActivity;
import com.fenradex.android.appalarm.pro.SnoozeWakeupReceiver;
import com.daltezo.spytools.R;

import java.util.Calendar;

/**
 * Snooze and dismiss actions for the alarm whose id is stored under next_alarm_id. The constructor
 * opens the database, so release() must be called when done.
 */
public class AlarmUtils {

  /**
   * Layout resource ids serve as distinct notification ids, so cancelling one id leaves the other
   * notifications in place.
   */
  private static final int NOTIFY_ID = R.layout.alarm_main;
  private static final int NOTIFY_ID_ALARM_SET = R.layout.alarm_edit;
  private static final int NOTIFY_ID_ALARM_SNOOZE = R.layout.app_list;
  
  public static final String PREF_FILE_NAME = "AutoAppLauncherPrefs";
  public static final String PREF_KEY_NEXT_ALARM_ID = "next_alarm_id";
  public static final String PREF_KEY_SNOOZE_ALARM = "snooze_alarm";
  private static final String PREF_KEY_SNOOZE_RESTART_BACKUP_ALARM = "snooze_restart_backup_alarm";
  
  private Context mContext;
  private AalDbAdapter mDbAdapter;
  private AlarmItem mCurrentAlarmItem;
  
  private NotificationManager mNotificationManager;
  
  public AlarmUtils(Context c) {
    mContext = c;
    mDbAdapter = new AalDbAdapter(c);
    mDbAdapter.open();
    // This may be null. snoozeAlarm and setSnoozeAlarm check for that before use.
    mCurrentAlarmItem = mDbAdapter.getAlarmById(loadNextAlarmPref());
    mNotificationManager
        = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
  }
  
  public void snoozeAlarm(){
    // Without a current alarm the stored snooze id is kept: setSnoozeAlarm reads it back.
    if (mCurrentAlarmItem != null) {
      saveSnoozeAlarmId(mCurrentAlarmItem.getInt("_id"));
    }
    saveSnoozeRestartBackup(true);
    setSnoozeAlarm();
  }
  
  /**
   * Cancels any pending snooze and the alarm-set notification, reschedules the earliest enabled
   * alarm, which posts that notification again, then clears the main notification.
   */
  public void dismissAlarm(){
    cancelSnoozeAlarm();
    mNotificationManager.cancel(NOTIFY_ID_ALARM_SET);
    // start again next alarm
    setNextAlarm();
    
		mNotificationManager.cancel(NOTIFY_ID);
  }
  
  public void release(){
    mDbAdapter.close();
  }
  
  private long loadNextAlarmPref() {
    SharedPreferences settings = mContext.getSharedPreferences(
      PREF_FILE_NAME, Context.MODE_PRIVATE);
    return settings.getLong(PREF_KEY_NEXT_ALARM_ID, 0);
  }
  
  private void saveSnoozeAlarmId(long nextAlarmId) {
    SharedPreferences settings = mContext.getSharedPreferences(
      PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor spe = settings.edit();
    
    spe.putLong(PREF_KEY_SNOOZE_ALARM, nextAlarmId);
    
    spe.commit();
  }
  
  /**
	 * This method will backup the alarm snooze restart option.
	 */
	private void saveSnoozeRestartBackup(boolean doBackupRestart) {
		SharedPreferences settings = mContext.getSharedPreferences(
			PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = settings.edit();
		
		spe.putBoolean(PREF_KEY_SNOOZE_RESTART_BACKUP_ALARM, doBackupRestart);
		
		spe.commit();
	}
  
  private void setSnoozeAlarm(){
    Intent i = new Intent(mContext, SnoozeWakeupReceiver.class);
		// The same explicit intent and request code 0 are used in cancelSnoozeAlarm, so the cancel
		// there removes the alarm set here. At most one snooze is pending.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		// remove any previous
		am.cancel(sender);
		
		// check the alarm
		if (mCurrentAlarmItem == null) {
			mCurrentAlarmItem = mDbAdapter.getAlarmById(getSnoozeAlarm());
		}
		if (mCurrentAlarmItem == null) {
			// neither id names an alarm: there is nothing to snooze
			return;
		}
		
		// get snooze time
		long nextMillis = mCurrentAlarmItem.getInt("alarm_mute_snooze_time") * 1000;
		nextMillis += System.currentTimeMillis();

		am.set(AlarmManager.RTC_WAKEUP, nextMillis, sender);
		showAlarmSnoozeNotification(AlarmItem.getTimeoutText(mCurrentAlarmItem.getInt("alarm_mute_snooze_time"), mContext));
  }
  
  private long getSnoozeAlarm() {
		SharedPreferences settings = mContext.getSharedPreferences(
			PREF_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(PREF_KEY_SNOOZE_ALARM, 0);
	}
  
  /**
	 * Use this to display a notification to the user while snoozing
	 * @param timeString
	 */
	private void showAlarmSnoozeNotification(String timeString) {
		String text = mContext.getString(R.string.snoozing_for) + timeString;
		
		// app launcher intent
		Intent aalIntent = new Intent(mContext, SnoozeActivity.class);
		aalIntent.setAction(SnoozeActivity.ACTION_NO_SNOOZE);
		aalIntent.putExtra(SnoozeActivity.URL_RINGTONE, mCurrentAlarmItem.getString("backup_alarm"));
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, aalIntent, 0);
		
		Notification notif = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_clock_notification).setTicker(text).setWhen(System.currentTimeMillis())
				.setContentTitle(mContext.getString(R.string.alarm_snoozing)).setContentText(timeString).setContentIntent(contentIntent).getNotification();
		
		// An ongoing notification cannot be swiped away. It goes only through
		// cancelAlarmSnoozeNotification.
		notif.flags = Notification.FLAG_ONGOING_EVENT;
		
		mNotificationManager.notify(NOTIFY_ID_ALARM_SNOOZE, notif);
	}
	
	/**
	 * Use this to cancel the snooze alarm and notification
	 */
	public void cancelSnoozeAlarm() {
		Intent i = new Intent(mContext, SnoozeWakeupReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		// remove previous
		am.cancel(sender);
		
		cancelAlarmSnoozeNotification();
	}
	
	/**
	 * Use this to cancel the alarm snooze notification
	 */
	private void cancelAlarmSnoozeNotification() {
		mNotificationManager.cancel(NOTIFY_ID_ALARM_SNOOZE);
	}
	
	
	public void setNextAlarm() {
		// The same intent and request code are used every time, so this cancel drops any earlier
		// scheduled alarm and at most one stays pending.
		Intent i = new Intent(mContext, AlarmReciever.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		// remove any previous
		am.cancel(sender);
		
		Cursor c = mDbAdapter.fetchEnabledAlarms();
		
		if (c != null) {
			// move to first entry
			c.moveToFirst();
			
			// if we have entries
			if (!c.isAfterLast()) {
				
				// Zero means no candidate yet, so the next row is taken whatever its time. After
				// that, a row wins only if its time is positive and earlier. For example, times 0,
				// 900 and 500 pick the 500 row.
				long nextAlarmTimeInMilis = 0;
				long nextAlarmId = 0;
				
				// start searching through the alarms
				while (!c.isAfterLast()) {
					// get this alarm item
					AlarmItem ai = new AlarmItem(AlarmItem.ALARM_DEFAULTS_LIST, c);
					
					// empty value
					if (nextAlarmTimeInMilis == 0) {
						nextAlarmTimeInMilis = ai.getNextAbsoluteTimeInMillis();
						nextAlarmId = ai.getInt("_id");
					}
					else {
						// check if this alarm is earlier than the best alarm
						long atim = ai.getNextAbsoluteTimeInMillis();
						if (atim > 0 && atim < nextAlarmTimeInMilis) {
							nextAlarmTimeInMilis = atim;
							nextAlarmId = ai.getInt("_id");
						}
					}
					
					// move to next
					c.moveToNext();
				}
				
				// save the alarm id
				saveNextAlarmPref(nextAlarmId);
				
				// A zero id schedules nothing and clears the alarm-set notification.
				if (nextAlarmId != 0) {
					am.set(AlarmManager.RTC_WAKEUP, nextAlarmTimeInMilis, sender);
					
					Calendar aC = Calendar.getInstance();
					aC.setTimeInMillis(nextAlarmTimeInMilis);
					// toLocaleString formats the date and time in the default locale.
					String timeString = aC.getTime().toLocaleString();

					showAlarmSetNotification(timeString);
				}
				else {
					// no next alarm
					
					mNotificationManager.cancel(NOTIFY_ID_ALARM_SET);
				}
			}
			else {
				// cancel notification, no more alarms
				mNotificationManager.cancel(NOTIFY_ID_ALARM_SET);
			}
			
			c.close();
		}
		else {
			// cancel notification, no more alarms
			mNotificationManager.cancel(NOTIFY_ID_ALARM_SET);
		}
	}
	
	private void saveNextAlarmPref(long nextAlarmId) {
    saveNextAlarmPref(mContext, nextAlarmId);
	}
	
	/**
	 * Static so it can be called without an AlarmUtils instance. commit() writes the value before
	 * returning.
	 */
	public static void saveNextAlarmPref(Context c, long nextAlarmId) {
		SharedPreferences settings = c.getSharedPreferences(
			PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = settings.edit();
		
		// save the next alarm
		spe.putLong(PREF_KEY_NEXT_ALARM_ID, nextAlarmId);
		
		spe.commit();
	}
	
	/**
	 * Use this to display an ongoing notification to the user
	 * @param timeString
	 */
	private void showAlarmSetNotification(String timeString) {
		String text = mContext.getString(R.string.next_alarm) + timeString;

		Notification notif = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_clock_notification).setTicker(text).setWhen(System.currentTimeMillis())
				.setContentTitle(mContext.getString(R.string.alarm_scheduler)).setContentText(timeString).setContentIntent(null).getNotification();
		notif.flags = Notification.FLAG_ONGOING_EVENT;
		
		mNotificationManager.notify(NOTIFY_ID_ALARM_SET, notif);
	}
}
