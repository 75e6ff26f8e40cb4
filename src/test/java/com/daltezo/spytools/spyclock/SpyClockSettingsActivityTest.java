/*
 * Runs the spy clock's settings screen through a full lifecycle and a second creation. It checks
 * that the size, notification, motion and no-motion-time choices carry over to the new instance.
 * It also checks that back, on a screen opened for the lock screen, returns to the lock screen.
 */
package com.daltezo.spytools.spyclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.LockScreenActivity;
import com.daltezo.spytools.activities.SpyClockSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpyClockSettingsActivityTest {

	/**
	 * Reads the checked state of a checkbox or radio button by id.
	 */
	private static boolean checked(SpyClockSettingsActivity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void choicesAreKeptAndBackReturnsToTheClock() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Both camera features and two camera infos (facing 0 and 1) are declared so the screen
		// finds cameras. radio3 must then show a size such as 640x480.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpyClockSettingsActivity.class)
				.putExtra(SpyClockSettingsActivity.BACK_LOCKSCREEN, true);
		ActivityController<SpyClockSettingsActivity> first = Robolectric.buildActivity(SpyClockSettingsActivity.class, intent).setup();
		SpyClockSettingsActivity a = first.get();
		String medium = ((TextView) a.findViewById(R.id.radio3)).getText().toString();
		assertTrue(medium, medium.matches("\\d+x\\d+"));

		a.findViewById(R.id.radio5).performClick();
		a.findViewById(R.id.row_notication).performClick();
		a.findViewById(R.id.row_motion).performClick();
		// Turning motion on enables the no-motion time row, which opens a wheel dialog; its entry
		// reading 30 seconds is picked and confirmed.
		assertTrue(a.findViewById(R.id.row_time_nomotion).isEnabled());
		a.findViewById(R.id.row_time_nomotion).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) wheel.findViewById(R.id.wheel);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i)).getText().toString().equals("30 seconds")) {
				rows.getChildAt(i).performClick();
				break;
			}
		}
		wheel.findViewById(R.id.btn_ok).performClick();
		assertEquals("30 seconds", ((TextView) a.findViewById(R.id.tv_time_nomotion)).getText().toString());
		a.findViewById(R.id.radio3).performClick();
		// The first instance is taken through pause, stop and destroy, so every choice must
		// survive into a fresh instance built from the same intent.
		first.pause().stop().destroy();

		a = Robolectric.buildActivity(SpyClockSettingsActivity.class, intent).setup().get();
		// radio5 and radio3 are both still checked, so they belong to separate groups.
		assertTrue(checked(a, R.id.radio5) && checked(a, R.id.hour_on_off) && checked(a, R.id.cb_motion_onoff));
		assertTrue(checked(a, R.id.radio3));
		assertEquals("30 seconds", ((TextView) a.findViewById(R.id.tv_time_nomotion)).getText().toString());

		// Because the screen was built with BACK_LOCKSCREEN, back finishes it and starts
		// LockScreenActivity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(LockScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
