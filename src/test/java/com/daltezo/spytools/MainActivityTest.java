/*
 * Starts MainActivity and walks the children of its button container in order, checking each
 * button's label and that clicking it starts the screen that belongs to it.
 */
package com.daltezo.spytools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import com.daltezo.spytools.activities.AudioActivity;
import com.daltezo.spytools.activities.ImageLockActivity;
import com.daltezo.spytools.activities.LockScreenActivity;
import com.daltezo.spytools.activities.MainActivity;
import com.daltezo.spytools.activities.SettingActivity;
import com.daltezo.spytools.activities.SettingWheelActivity;
import com.daltezo.spytools.activities.VideoLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.ll_buttons);
		// labels and screens are parallel: entry i of one goes with entry i of the other, and the
		// container must hold exactly that many children, so a new button needs an entry in both.
		String[] labels = { "Audio", "Photo", "Video", "Spy clock", "Settings",
				"Settings wheel" };
		Class<?>[] screens = { AudioActivity.class, ImageLockActivity.class, VideoLockActivity.class,
				LockScreenActivity.class,
				SettingActivity.class, SettingWheelActivity.class };
		assertEquals(labels.length, buttons.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			Button button = (Button) buttons.getChildAt(i);
			assertEquals(labels[i], button.getText().toString());
			button.performClick();
			// Each click is checked right after it is made; a click that starts no activity makes
			// getNextStartedActivity return null, and the getComponent call then throws.
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
