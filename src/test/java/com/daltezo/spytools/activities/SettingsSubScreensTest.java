package com.daltezo.spytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void photoFormatShowsStoredAndKeepsChange() {
		SpyToolsPref.putData(context, "type_photo", 7);
		ActivityController<ImageSettingsActivity> c = Robolectric.buildActivity(ImageSettingsActivity.class).setup();
		assertTrue(((RadioButton) c.get().findViewById(R.id.rb_jpeg)).isChecked());
		c.get().findViewById(R.id.rb_png).performClick();
		c.pause().stop().destroy();
		assertEquals(8, SpyToolsPref.getData(context, "type_photo"));
	}

	@Test
	public void quickLaunchNumberShowsStoredAndKeepsChange() {
		SpyToolsPref.putData(context, "quick_launch_number", "112");
		ActivityController<AssignNumberActivity> c = Robolectric.buildActivity(AssignNumberActivity.class).setup();
		EditText number = (EditText) c.get().findViewById(R.id.et_number);
		assertEquals("112", number.getText().toString());
		number.setText("5551234");
		c.pause().stop().destroy();
		assertEquals("5551234", SpyToolsPref.getStringData(context, "quick_launch_number"));
	}

	@Test
	public void aboutAndAudioShowTheirTexts() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		Activity audio = Robolectric.buildActivity(AudioSettingsActivity.class).setup().get();
		assertEquals("Audio is recorded in WAV format", ((TextView) ((ViewGroup) audio.findViewById(
				android.R.id.content)).getChildAt(0)).getText().toString());
	}
}
