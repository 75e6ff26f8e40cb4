/*
 * Checks the settings wheel. It builds nine rows, and tapping each of eight labels, found by their
 * text, starts the matching screen. For Notification and Rate the app, the tap starts nothing.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltezo.spytools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingWheelActivityTest {

	@Test
	public void nineItemsAndEachOpensItsScreen() {
		SettingWheelActivity a = Robolectric.buildActivity(SettingWheelActivity.class).setup().get();
		ViewGroup wheel = (ViewGroup) a.findViewById(R.id.wheel_settings);
		assertEquals(9, wheel.getChildCount());
		// items[i] and screens[i] pair up, and null marks a label whose tap starts no activity.
		String[] items = { "Audio", "Photo", "Video", "Purchase", "Help", "About", "Notification", "Rate the app" };
		Class<?>[] screens = { AudioSettingsActivity.class, ImageSettingsActivity.class, VideoSettingsActivity.class,
				InAppActivity.class, HelpActivity.class, AboutActivity.class, null, null };
		for (int i = 0; i < items.length; i++) {
			// Finds the row by its tv_item text. If no row matches, nothing is clicked and the
			// check below sees no start or fails.
			for (int r = 0; r < wheel.getChildCount(); r++) {
				if (((TextView) wheel.getChildAt(r).findViewById(R.id.tv_item)).getText().equals(items[i])) {
					wheel.getChildAt(r).performClick();
					break;
				}
			}
			// getNextStartedActivity removes what it returns, so each label is checked against
			// only its own tap.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(items[i], next);
			} else {
				assertEquals(items[i], screens[i].getName(), next.getComponent().getClassName());
			}
		}
	}
}
