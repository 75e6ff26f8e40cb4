/*
 * Opens each settings sub-screen under Robolectric. Stored values are shown, and changes are
 * written back by the time the activity has been paused, stopped and destroyed. The about and
 * audio screens show fixed texts. The help form posts its mail to the local test server, or ends
 * on an error toast when no server address is set.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.network.VendorServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest extends VendorServerTestBase {

	@Test
	public void photoFormatShowsStoredAndKeepsChange() {
		// 7 checks the JPEG button, and the test expects a PNG click to store 8.
		SpyToolsPref.putData(context, "type_photo", 7);
		ActivityController<ImageSettingsActivity> c = Robolectric.buildActivity(ImageSettingsActivity.class).setup();
		assertTrue(((RadioButton) c.get().findViewById(R.id.rb_jpeg)).isChecked());
		c.get().findViewById(R.id.rb_png).performClick();
		c.pause().stop().destroy();
		assertEquals(8, SpyToolsPref.getData(context, "type_photo"));
	}

	@Test
	public void videoResolutionOffersCameraSizesAndKeepsChange() {
		// Resolutions are stored per camera as dash-separated lists. The screen offers the back
		// camera's three and checks the stored "640x480".
		SpyToolsPref.putData(context, "back_resolution_video", "320x240-640x480-1280x720");
		SpyToolsPref.putData(context, "front_resolution_video", "320x240-640x480");
		SpyToolsPref.putData(context, "resolution", "640x480");
		ActivityController<VideoSettingsActivity> c = Robolectric.buildActivity(VideoSettingsActivity.class).setup();
		RadioGroup group = (RadioGroup) c.get().findViewById(R.id.group_reso);
		assertEquals(3, group.getChildCount());
		assertEquals("640x480", ((RadioButton) c.get().findViewById(group.getCheckedRadioButtonId())).getText());
		// The third button is 1280x720, which is stored once the activity is destroyed.
		group.getChildAt(2).performClick();
		c.pause().stop().destroy();
		assertEquals("1280x720", SpyToolsPref.getStringData(context, "resolution"));
	}

	@Test
	public void quickLaunchNumberShowsStoredAndKeepsChange() {
		SpyToolsPref.putData(context, "quick_launch_number", "112");
		ActivityController<AssignNumberActivity> c = Robolectric.buildActivity(AssignNumberActivity.class).setup();
		EditText number = (EditText) c.get().findViewById(R.id.et_number);
		assertEquals("112", number.getText().toString());
		// The edited number is read back only after the lifecycle ends.
		number.setText("5551234");
		c.pause().stop().destroy();
		assertEquals("5551234", SpyToolsPref.getStringData(context, "quick_launch_number"));
	}

	@Test
	public void aboutAndAudioShowTheirTexts() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		Activity audio = Robolectric.buildActivity(AudioSettingsActivity.class).setup().get();
		// The audio screen's text is the first child of its content view.
		assertEquals("Audio is recorded in WAV format", ((TextView) ((ViewGroup) audio.findViewById(
				android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void helpSendsItsMailToTheVendor() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		((EditText) help.findViewById(R.id.et_name)).setText("Ann");
		((EditText) help.findViewById(R.id.et_mail)).setText("ann");
		((EditText) help.findViewById(R.id.et_content)).setText("The clock stops");
		// "ann" has no "@", so the send only toasts invalid email and posts nothing.
		help.findViewById(R.id.btn_send).performClick();
		assertEquals(help.getString(R.string.txt_email_invalid), ShadowToast.getTextOfLatestToast());
		((EditText) help.findViewById(R.id.et_mail)).setText("ann@example.org");
		help.findViewById(R.id.btn_send).performClick();
		// Drains the main looper so the send's result toast is shown.
		ShadowLooper.idleMainLooper();
		assertEquals(help.getString(R.string.txt_mail_sent), ShadowToast.getTextOfLatestToast());
		// Exactly one mail reaches the server, carrying the content and the corrected address.
		assertEquals(1, server.helpMails.size());
		assertEquals("The clock stops", server.helpMails.get(0).get("content"));
		assertEquals("ann@example.org", server.helpMails.get(0).get("email"));
	}

	@Test
	public void helpWithoutTheStandInEndsInItsError() {
		// With no server address set, the send ends on the generic error toast.
		System.clearProperty("spytools.server");
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		((EditText) help.findViewById(R.id.et_name)).setText("Ann");
		((EditText) help.findViewById(R.id.et_mail)).setText("ann@example.org");
		((EditText) help.findViewById(R.id.et_content)).setText("Hi");
		help.findViewById(R.id.btn_send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(help.getString(R.string.txt_error), ShadowToast.getTextOfLatestToast());
	}
}
