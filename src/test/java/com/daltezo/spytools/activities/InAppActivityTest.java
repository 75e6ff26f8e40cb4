/*
 * Drives the purchase screen under Robolectric against the local test server that
 * VendorServerTestBase supplies, reading the screen's message text and the upgrade button's
 * visibility after each stored purchase state. Each test seeds shared preferences, opens the
 * activity through open(), then checks the screen, InAppUtils.isExpire and the requests the server
 * recorded. The "spytools.server" system property sets where the screen connects. The tests point
 * it at an unreachable address or at the local server, or clear it.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.InAppUtils;
import com.daltezo.spytools.utils.billing.IabHelper;
import com.daltezo.spytools.utils.network.VendorServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest extends VendorServerTestBase {

	/**
	 * Three days plus one minute in milliseconds: 3 × 24 × 3600 × 1000 + 60000 = 259,260,000. The
	 * tests expect the screen to show this period as "3 days, 0 hour".
	 */
	private static final long DAYS_3 = 3L * 24 * 3600 * 1000 + 60000;

	private InAppActivity open() {
		InAppActivity activity = Robolectric.buildActivity(InAppActivity.class).setup().get();
		// Runs whatever is queued on the main looper after setup, so the checks see the screen
		// after that work.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static String message(InAppActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_message)).getText().toString();
	}

	private static boolean upgradeShown(InAppActivity activity) {
		return activity.findViewById(R.id.btn_upgrade_premium).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsEachPurchaseStateAndIsExpireAgrees() {
		// known program and version: the screen sends nothing
		SpyToolsPref.putData(context, "customer_program_id", 9L);
		SpyToolsPref.putData(context, "cur_version", context.getString(R.string.txt_spytools_version_number));
		InAppActivity activity = open();
		// With no purchase data stored, the screen shows the expired text and the upgrade button,
		// and isExpire agrees.
		assertEquals(context.getString(R.string.expire_app), message(activity));
		assertTrue(upgradeShown(activity));
		assertTrue(InAppUtils.isExpire(context));

		// A period of DAYS_3 that starts now and is not purchased: the screen shows a trial with
		// the time left.
		SpyToolsPref.putPurchaseData(context, false, DAYS_3, System.currentTimeMillis());
		activity = open();
		assertEquals(context.getString(R.string.trial_version, "3 days, 0 hour"), message(activity));
		assertFalse(InAppUtils.isExpire(context));

		// The same period, now marked purchased, shows the already-purchased text, and a tap on
		// upgrade only toasts thanks.
		SpyToolsPref.putPurchaseData(context, true, DAYS_3, System.currentTimeMillis());
		activity = open();
		assertEquals(context.getString(R.string.already_purchase, "3 days, 0 hour"), message(activity));
		assertFalse(InAppUtils.isExpire(context));
		activity.findViewById(R.id.btn_upgrade_premium).performClick();
		assertEquals(context.getString(R.string.thanks_purchase), ShadowToast.getTextOfLatestToast());

		// time spent, but premium bought
		SpyToolsPref.putPurchaseData(context, true, DAYS_3, System.currentTimeMillis() - 2 * DAYS_3);
		// This period started two periods ago, so it ended DAYS_3 ago, and isExpire turns true
		// despite the purchased flag.
		assertTrue(InAppUtils.isExpire(context));
		// With flag 512 set, the test expects premium: the thanks text, no upgrade button, and
		// isExpire false even though the period has ended.
		SpyToolsPref.updateFlag(context, 512, true);
		activity = open();
		assertEquals(context.getString(R.string.thanks_purchase), message(activity));
		assertFalse(upgradeShown(activity));
		assertFalse(InAppUtils.isExpire(context));
		// Counts the requests over all four openings in this test.
		assertEquals(0, server.requests.size());
	}

	@Test
	public void upgradeWithoutProgramRunsUpdateVersionAndAnUnpaidFlowBuysNothing() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The first open is pointed at an unreachable server, so no program id is stored and
		// customer_program_id stays 0.
		System.setProperty("spytools.server", deadServer);
		InAppActivity activity = open();
		assertEquals(0L, SpyToolsPref.getLongData(context, "customer_program_id"));
		// The property names the local server only after opening, so the upgrade tap is the first
		// call that reaches it.
		System.setProperty("spytools.server", "http://127.0.0.1:" + server.getPort());

		// With no program id, the upgrade tap calls update_version with the app alias, the OS name
		// and ANDROID_ID as udid. The id that the server assigned to that udid and the current
		// version string are then stored.
		activity.findViewById(R.id.btn_upgrade_premium).performClick();
		ShadowLooper.idleMainLooper();
		Map<String, String> sent = server.last("api.vendor.example/update_version");
		assertEquals("spytools", sent.get("app_alias"));
		assertEquals("Android", sent.get("os"));
		assertEquals("a1b2c3d4", sent.get("udid"));
		long program = server.devices.get("a1b2c3d4");
		assertEquals(program, SpyToolsPref.getLongData(context, "customer_program_id"));
		assertEquals(context.getString(R.string.txt_spytools_version_number),
				SpyToolsPref.getStringData(context, "cur_version"));
		// Registering the device buys nothing: the screen still reads expired.
		assertEquals(context.getString(R.string.expire_app), message(activity));

		// Moves the main looper's clock three seconds on before the second tap.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The second tap runs a billing flow that is not paid, so flag 512 stays clear, upgrade
		// stays visible and no purchase_app request is made.
		activity.findViewById(R.id.btn_upgrade_premium).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(SpyToolsPref.getFlag(context, 512));
		assertTrue(upgradeShown(activity));
		assertNull(server.last("api.vendor.example/purchase_app"));
	}

	@Test
	public void aPaidPermanentPurchaseMakesPremiumAndIsPosted() {
		// Registers program 1001 on the server for the device key "device", and stores the same id
		// locally along with the current version.
		server.devices.put("device", 1001L);
		SpyToolsPref.putData(context, "customer_program_id", 1001L);
		SpyToolsPref.putData(context, "cur_version", context.getString(R.string.txt_spytools_version_number));
		InAppActivity activity = open();
		// Makes IabHelper report the purchase that the next tap starts as paid.
		IabHelper.paidForTests = true;
		activity.findViewById(R.id.btn_upgrade_premium).performClick();
		ShadowLooper.idleMainLooper();

		// A paid purchase sets flag 512 and hides upgrade. It posts purchase_app with the program
		// id, type "100y" and amount "6.5", then toasts success and shows the thanks text.
		assertTrue(SpyToolsPref.getFlag(context, 512));
		assertFalse(upgradeShown(activity));
		Map<String, String> sent = server.last("api.vendor.example/purchase_app");
		assertEquals("1001", sent.get("customer_program_id"));
		assertEquals("100y", sent.get("type"));
		assertEquals("6.5", sent.get("amount"));
		assertEquals(context.getString(R.string.toast_purchase_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.thanks_purchase), message(activity));
	}

	@Test
	public void aNewDeviceWithoutTheStandInOpensUnchanged() {
		// With the property cleared, no server address is set. The screen still opens on the
		// expired text and cur_version stays empty.
		System.clearProperty("spytools.server");
		InAppActivity activity = open();
		assertEquals(context.getString(R.string.expire_app), message(activity));
		assertEquals("", SpyToolsPref.getStringData(context, "cur_version"));
	}
}
