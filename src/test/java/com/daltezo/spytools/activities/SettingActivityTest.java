/*
 * Opens the settings screen under Robolectric and checks what its rows show and do. The checks
 * cover stored formats and toggles, the screen each row starts, the language wheel and the
 * partner-code flow against the local test server. Stored values go in through SpyToolsPref before
 * an activity is built. Clicks are made on the activity or on the latest dialog's window, and tap
 * idles the main looper afterwards so queued work and toasts land before the assertions.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.AudioAdapter;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Statics;
import com.daltezo.spytools.utils.StoreLanguage;
import com.daltezo.spytools.utils.network.VendorServerTestBase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends VendorServerTestBase {

	/**
	 * The test context cast to Application. It is used for preferences, strings and the
	 * Robolectric shadows of the package and connectivity managers.
	 */
	private final Application app = (Application) context;

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks by id inside a window, so it reaches views in dialogs as well as in the activity,
	 * then drains the main looper.
	 */
	private static void tap(Window window, int id) {
		window.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void assertToast(int resId) {
		assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsStoredStateAndKeepsToggles() {
		// With no type_clock stored, the screen shows the 12-hour clock.
		assertEquals("12-hour", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_format_clock));
		// The test expects 7 to show JPEG and 16 the 12-hour clock. A flag of 1 checks the first
		// sound box and clears the second.
		SpyToolsPref.putData(app, "type_photo", 7);
		SpyToolsPref.putData(app, "type_clock", 16);
		SpyToolsPref.putData(app, "flag", 1);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity a = c.get();
		assertEquals("JPEG format", text(a, R.id.tv_format_photo));
		assertEquals("WAV format", text(a, R.id.tv_format_audio));
		assertEquals("MP4 format", text(a, R.id.tv_format_video));
		assertEquals("12-hour", text(a, R.id.tv_format_clock));
		assertTrue(((CheckBox) a.findViewById(R.id.sound_on_off)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.sound_on_off1)).isChecked());
		// Each of these two row clicks flips one of the two boxes.
		a.findViewById(R.id.row_notication).performClick();
		a.findViewById(R.id.row_quicklaunch).performClick();
		// The stored flag is read only after pause, stop and destroy have run. The test expects 1
		// to have become 2.
		c.pause().stop().destroy();
		assertEquals(2, SpyToolsPref.getData(app, "flag"));
		// With 8 and 15 stored, a new screen shows PNG and 24-hour, and the toggles saved above
		// now read reversed.
		SpyToolsPref.putData(app, "type_photo", 8);
		SpyToolsPref.putData(app, "type_clock", 15);
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("PNG format", text(a, R.id.tv_format_photo));
		assertEquals("24-hour", text(a, R.id.tv_format_clock));
		assertFalse(((CheckBox) a.findViewById(R.id.sound_on_off)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.sound_on_off1)).isChecked());
	}

	@Test
	public void rowsOpenTheirScreensAndRateFallsBackToBrowser() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Parallel arrays: rows[i] must start screens[i], so both keep the same order and length.
		int[] rows = { R.id.row_audio, R.id.row_photo, R.id.row_video, R.id.row_clock, R.id.row_assign_num,
				R.id.row_purchase, R.id.row_help, R.id.row_about };
		Class<?>[] screens = { AudioSettingsActivity.class, ImageSettingsActivity.class, VideoSettingsActivity.class,
				SpyClockSettingsActivity.class, AssignNumberActivity.class, InAppActivity.class, HelpActivity.class,
				AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
			// only the start that its own click caused.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// From here, starting an intent that no activity resolves throws. Only the store web page
		// is registered, to a browser entry, so the rate row can succeed only through that intent.
		shadowOf(app).checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
		a.findViewById(R.id.row_rateapp).performClick();
		// The rate row ends by opening the web page's URI.
		assertEquals(browser.getData(), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void languageIsNamedStoredOnceAppliedAndGivesDecimalComma() throws Exception {
		// The language choice lives in the StoreLanguage instance. It starts on English so the
		// wheel positions below are known.
		StoreLanguage store = StoreLanguage.getInstance(app);
		store.setStore(Statics.ENGLISH);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(a.getWindow(), R.id.row_language);
		Dialog wheel = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) wheel.findViewById(R.id.wheel);
		// With English selected, the wheel's second child reads Vietnamese, and a tap on it
		// selects that language.
		assertEquals("Vietnamese", ((TextView) rows.getChildAt(1)).getText().toString());
		String[] names = a.getResources().getStringArray(R.array.arr_language);
		// The array of language names is indexed by the Statics language constants.
		assertEquals("Macedonian", names[Statics.MACEDONIAN]);
		assertEquals("Chinese (Traditional)", names[Statics.CHINESE_TRADITIONAL]);
		assertEquals("Chinese (Simplified)", names[Statics.CHINESE_SIMPLIFIED]);
		rows.getChildAt(1).performClick();
		// Confirming a new language stores it and its locale code and finishes the settings
		// screen. The next screen built comes up in that locale.
		tap(wheel.getWindow(), R.id.btn_ok);
		assertEquals(Statics.VIETNAME, store.getStore());
		assertEquals("vi", store.getLocale());
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("vi", a.getResources().getConfiguration().locale.getLanguage());
		tap(a.getWindow(), R.id.row_language);
		// Confirming the wheel without a change leaves the screen open.
		tap(ShadowDialog.getLatestDialog().getWindow(), R.id.btn_ok);
		assertFalse(a.isFinishing());
		tap(a.getWindow(), R.id.row_language);
		wheel = ShadowDialog.getLatestDialog();
		rows = (ViewGroup) wheel.findViewById(R.id.wheel);
		for (int i = 0; i < 7; i++) {// a tap on the last row moves two on: Vietnamese to Slovak
			// Seven taps of two steps each move fourteen positions past Vietnamese.
			rows.getChildAt(rows.getChildCount() - 1).performClick();
		}
		tap(wheel.getWindow(), R.id.btn_ok);
		assertEquals(Statics.SLOVAK, store.getStore());
		assertEquals("sk", Robolectric.buildActivity(SettingActivity.class).setup().get().getResources().getConfiguration().locale.getLanguage());
		// 1,572,864 bytes is 1.5 × 1024 × 1024. Under the Slovak locale, the row is expected to
		// show it with a decimal comma as "1,5 MB".
		File file = File.createTempFile("rec", ".wav");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(1572864);
		}
		MediaStorageItem item = new MediaStorageItem();
		item.setPath(file.getPath());
		item.setName("rec");
		// Builds the first row directly, with a FrameLayout as parent, to read its size text.
		View row = new AudioAdapter(a, Collections.singletonList(item), null).getView(0, null, new FrameLayout(a));
		assertEquals("1,5 MB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
		// Puts the language back to English when the test ends.
		store.setStore(Statics.ENGLISH);
		store.setLocale("en");
	}

	@Test
	public void redeemCodeStoredOrOffline() {
		// A stored redeem code is shown on the row, and a tap only toasts that it is already set.
		SpyToolsPref.putData(app, "redeem_code", "PARTNER1");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("PARTNER1", text(a, R.id.tv_redeem_code));
		tap(a.getWindow(), R.id.row_redeem_code);
		assertToast(R.string.txt_partner_code_set_only);
		// With no code and no active network, the tap only asks for a connection and sends nothing
		// to the server.
		SpyToolsPref.putData(app, "redeem_code", "");
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(a.getWindow(), R.id.row_redeem_code);
		assertToast(R.string.txt_please_connect_to_network);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void newDeviceGoesThroughAccountThenPartnerCode() {
		// Fixes ANDROID_ID to a known value for the device that the server registers.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no customer_id stored, the tap opens the account dialog. By then a program id has
		// been stored, so the device was registered first.
		tap(a.getWindow(), R.id.row_redeem_code);
		Dialog account = ShadowDialog.getLatestDialog();
		assertTrue(account.isShowing());
		assertTrue(SpyToolsPref.getLongData(app, "customer_program_id") > 0);
		// Each row gives name, mail, password and confirmation, and toasts[k] is the error
		// expected for row k. The order shows which check fails first: for example, a name with an
		// address lacking "@" gives the invalid-email toast.
		String[][] cases = { { "", "", "", "" }, { "", "x@y.z", "p", "p" }, { "Ann", "", "p", "p" },
				{ "Ann", "ann", "p", "p" }, { "Ann", "ann@x.org", "", "p" }, { "Ann", "ann@x.org", "p", "q" } };
		int[] toasts = { R.string.txt_no_data, R.string.txt_name_blank, R.string.txt_email_blank,
				R.string.txt_email_invalid, R.string.txt_password_blank, R.string.txt_password_not_match };
		int[] fields = { R.id.et_name, R.id.et_mail, R.id.et_pass, R.id.et_confirm };
		for (int k = 0; k < cases.length; k++) {
			for (int i = 0; i < 4; i++) {
				((EditText) account.findViewById(fields[i])).setText(cases[k][i]);
			}
			tap(account.getWindow(), R.id.btn_yes);
			assertToast(toasts[k]);
		}
		// No failing row reaches login_register.
		assertNull(server.last("api.vendor.example/login_register"));
		((EditText) account.findViewById(R.id.et_confirm)).setText("p");
		// The last row's confirmation "q" is replaced by "p", so every check passes. The dialog
		// closes, the server keeps the account under its address and the returned customer id 1 is
		// stored.
		tap(account.getWindow(), R.id.btn_yes);
		assertFalse(account.isShowing());
		assertEquals("Ann", server.accounts.get("ann@x.org").get("name"));
		assertEquals(1, SpyToolsPref.getLongData(app, "customer_id"));
		// The partner-code dialog follows. An empty code only toasts, while "FREE42" is posted to
		// the partner endpoint and rejected. The dialog stays open and the row keeps its default
		// text.
		Dialog partner = ShadowDialog.getLatestDialog();
		tap(partner.getWindow(), R.id.btn_yes);
		assertToast(R.string.txt_please_input_redeemcode);
		((EditText) partner.findViewById(R.id.et_code)).setText("FREE42");
		tap(partner.getWindow(), R.id.btn_yes);
		assertToast(R.string.txt_partner_code_incorrect);
		assertEquals("FREE42", server.last("partner.vendor.example/enter_partner_code").get("partner_code"));
		assertTrue(partner.isShowing());
		assertEquals(a.getString(R.string.txt_tech), text(a, R.id.tv_redeem_code));
	}

	@Test
	public void knownCustomerGoesToPartnerCode() {
		// A known customer_id skips the account dialog and goes straight to the partner-code
		// dialog, with exactly one request sent to the server.
		SpyToolsPref.putData(app, "customer_id", 7L);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(a.getWindow(), R.id.row_redeem_code);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_code) != null);
		assertEquals(1, server.requests.size());
	}
}
