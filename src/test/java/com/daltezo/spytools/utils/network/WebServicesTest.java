/*
 * Drives each web service task against the loopback VendorServer. For each call it checks what the
 * listener was told, the form fields that server.last returns for a host/path key, and what the
 * app then stored in preferences, the content provider or AlarmManager. Preferences such as
 * customer_program_id are seeded before a call so the fields sent can be matched. The last test
 * points the server property at the dead port and expects each of the ten tasks to report "Cannot
 * connect to network".
 */
package com.daltezo.spytools.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.daltezo.spytools.activities.InAppActivity;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.controls.dbadapters.DailyReportTableAdapter;
import com.daltezo.spytools.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.spytools.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.spytools.database.MediaContentProviderDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest extends VendorServerTestBase {

	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	public void partnerCodeIsRejectedAndNotStored() {
		SpyToolsPref.putData(context, "customer_program_id", 5L);
		Rec rec = new Rec();
		run(new AddRedeemCodeWSControl(context, rec, "PARTNER1"));
		assertEquals(BaseWSControl.WebServiceFlag.ADD_PROMOTECODE, rec.opened);
		assertEquals(false, rec.result);
		// The program id, stored as a long, is sent as the string "5".
		Map<String, String> sent = server.last("partner.vendor.example/enter_partner_code");
		assertEquals("5", sent.get("customer_program_id"));
		assertEquals("PARTNER1", sent.get("partner_code"));
		// A rejected partner code leaves redeem_code as an empty string.
		assertEquals("", SpyToolsPref.getStringData(context, "redeem_code"));
	}

	@Test
	public void purchaseCheckAndConsumeKeepTheDeviceIdExpiryAndReminders() {
		long before = System.currentTimeMillis();
		Rec check = new Rec();
		run(new CheckPurchaseWSControl(context, check));
		// The listener gets 0L, and one purchase row is written with an expiry between the times
		// taken before and after the call, and with code 300.
		assertEquals(0L, check.result);
		// The mac_address sent is the one kept by MacAddressTableAdapter, so it must exist after
		// the call.
		String mac = MacAddressTableAdapter.getInstance(context).getMacAddress();
		assertNotNull(mac);
		assertEquals(mac, server.last("partner.vendor.example/check_purchase").get("mac_address"));
		Uri purchases = Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI, PurchaseTableAdapter.TABLE_NAME);
		try (Cursor row = context.getContentResolver().query(purchases, new String[] { "expiry", "code" }, null, null, null)) {
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertTrue(row.getLong(0) >= before && row.getLong(0) <= System.currentTimeMillis());
			assertEquals(300, row.getInt(1));
		}

		// 19.5 days left: reminders 13 and 7 days ahead, opening the purchase screen
		new CheckPurchaseWSControl(context, check).updateAlarm(context, 19 * DAY + DAY / 2);
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// Read as days before expiry, 19.5 − 13 = 6.5 and 19.5 − 7 = 12.5 days from now.
		// Math.round, plus the milliseconds elapsed since before, brings these to 7 and 13.
		assertEquals(7, Math.round((set.get(0).getTriggerAtMs() - before) / (double) DAY));
		assertEquals(13, Math.round((set.get(1).getTriggerAtMs() - before) / (double) DAY));
		// The first alarm's PendingIntent opens InAppActivity.
		assertEquals(InAppActivity.class.getName(),
				shadowOf(set.get(0).operation).getSavedIntent().getComponent().getClassName());

		Rec consume = new Rec();
		run(new ConsumePurchaseWSControl(context, consume, 2));
		assertEquals(0L, consume.result);
		Map<String, String> sent = server.last("partner.vendor.example/purchase_app");
		assertEquals(mac, sent.get("mac_address"));
		assertEquals("2", sent.get("type"));
		// After the purchase is consumed, no reminder alarms remain.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void accountsAreKeptAndALoginChecksItsPassword() {
		SpyToolsPref.putData(context, "customer_program_id", 7L);
		Rec rec = new Rec();
		run(new CreateAccountWSControl(context, rec, "Ann", "ann@example.com", "pw1"));
		// A new account gives 300L, stores customer_id 1, keeps the seeded program id and sets
		// trial_or_not.
		assertEquals(300L, rec.result);
		Map<String, String> sent = server.last("api.vendor.example/login_register");
		assertEquals("7", sent.get("customer_program_id"));
		assertEquals("3", sent.get("type"));
		assertEquals("Ann", server.accounts.get("ann@example.com").get("name"));
		assertEquals(1L, SpyToolsPref.getLongData(context, "customer_id"));
		assertEquals(7L, SpyToolsPref.getLongData(context, "customer_program_id"));
		assertEquals("", SpyToolsPref.getStringData(context, "redeem_code"));
		assertTrue(SpyToolsPref.getBooleanData(context, "trial_or_not"));

		Rec wrong = new Rec();
		run(new CreateAccountWSControl(context, wrong, "Ann", "ann@example.com", "other"));
		// The same email with another password gives -2L and a malformed email gives -3L. Neither
		// adds an account, so the count stays at 1.
		assertEquals(-2L, wrong.result);
		Rec invalid = new Rec();
		run(new CreateAccountWSControl(context, invalid, "Bob", "bob", "pw"));
		assertEquals(-3L, invalid.result);
		assertEquals(1, server.accounts.size());
	}

	@Test
	public void dailyReportSendsTheStoredHomeTimes() throws Exception {
		Uri reports = Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI, DailyReportTableAdapter.TABLE_NAME);
		// Two of the three rows are of type home, and the reply's times of 2 matches them.
		long[][] rows = { { 1, 1700000000000L }, { 1, 1700003600000L }, { 0, 1700007200000L } };
		for (long[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("type", row[0] == 1 ? "home" : "other");
			values.put("time", row[1]);
			context.getContentResolver().insert(reports, values);
		}
		Rec rec = new Rec();
		run(new DailyReportVersionWSControl(context, rec));
		assertTrue(DailyReportVersionWSControl.IsAsyncTaskDone);
		assertEquals(2, new JSONObject((String) rec.result).getInt("times"));
		Map<String, String> sent = server.last("api.vendor.example/daily_report");
		assertEquals("Android", sent.get("os"));
		// Formatted in the JVM's default zone with the pattern yyyy-MM-dd HH:mm:ss. datas must
		// contain this text for the second home row.
		String second = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700003600000L));
		assertTrue(sent.get("datas").startsWith("[{\"type\":\"home\""));
		assertTrue(sent.get("datas").contains(second));
		assertEquals(1, server.dailyReports.size());
	}

	@Test
	public void helpMailsAndPasswordRecoveriesAreKept() {
		Rec help = new Rec();
		run(new SendMailHelpWSControl(context, help, "Ann", "ann@example.com", "It stops"));
		assertEquals(true, help.result);
		assertEquals("It stops", server.helpMails.get(0).get("content"));
		assertEquals("Android", server.helpMails.get(0).get("platform"));
		Rec noMail = new Rec();
		// An empty email makes the help call give false.
		run(new SendMailHelpWSControl(context, noMail, "Ann", "", "It stops"));
		assertEquals(false, noMail.result);

		Rec forgot = new Rec();
		run(new SendMailForgotPasswordWSControl(context, forgot, "ann@example.com", "11", "22", "33"));
		assertEquals(true, forgot.result);
		assertEquals("33", server.passwordRecoveries.get(0).get("password3"));
	}

	@Test
	public void wifiReceiverChecksThePurchaseOfTheStoredProgramOnly() {
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(connected);
		ShadowLooper.idleMainLooper();
		// No customer_program_id is stored yet, so the connected-wifi broadcast sends no request.
		assertEquals(0, server.requests.size());

		// Once the server knows 1001 and the same id is stored, the same broadcast sends a
		// purchase check for it and saves time_get_remain and trial_or_not.
		server.devices.put("device", 1001L);
		SpyToolsPref.putData(context, "customer_program_id", 1001L);
		context.sendBroadcast(connected);
		ShadowLooper.idleMainLooper();
		assertEquals("1001", server.last("api.vendor.example/check_purchase").get("customer_program_id"));
		assertTrue(SpyToolsPref.getLongData(context, "time_get_remain") > 0);
		assertTrue(SpyToolsPref.getBooleanData(context, "trial_or_not"));

		Rec unknown = new Rec();
		// Id 42 is unknown to the server, so the listener still opens but gets false.
		run(new SpyCheckPurchaseWSControl(context, unknown, 42));
		assertEquals(BaseWSControl.WebServiceFlag.SPY_CHECK_PURCHASE, unknown.opened);
		assertEquals(false, unknown.result);
	}

	@Test
	public void everyCallReportsAServerThatIsDown() {
		System.setProperty("spytools.server", deadServer);
		// Two of the tasks take an activity, so a real InAppActivity is built and set up.
		InAppActivity activity = Robolectric.buildActivity(InAppActivity.class).setup().get();
		Rec[] recs = new Rec[10];
		for (int i = 0; i < recs.length; i++) {
			recs[i] = new Rec();
		}
		BaseWSControl[] tasks = { new AddRedeemCodeWSControl(context, recs[0], "X"),
				new CheckPurchaseWSControl(context, recs[1]), new ConsumePurchaseWSControl(context, recs[2], 1),
				new CreateAccountWSControl(context, recs[3], "Ann", "ann@example.com", "pw"),
				new DailyReportVersionWSControl(context, recs[4]),
				new SendMailForgotPasswordWSControl(context, recs[5], "ann@example.com", "1", "2", "3"),
				new SendMailHelpWSControl(context, recs[6], "Ann", "ann@example.com", "Hi"),
				new SpyPurchaseAppWSControl(activity, recs[7], 1, "1m", 1.9f),
				new SpyUpdateVersionWSControl(activity, recs[8]), new SpyCheckPurchaseWSControl(context, recs[9], 1) };
		for (int i = 0; i < tasks.length; i++) {
			run(tasks[i]);
			// The class name is the assertion message, so a failure names the task.
			assertEquals(tasks[i].getClass().getSimpleName(), "Cannot connect to network", recs[i].error);
		}
	}
}
