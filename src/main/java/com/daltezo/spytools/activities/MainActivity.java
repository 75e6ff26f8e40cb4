package com.daltezo.spytools.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.daltezo.spytools.R;

/**
 * The launcher: one button for each of the app's screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public int setLayout() {
		return R.layout.activity_main;
	}

	@Override
	public void initComponents() {
	}

	@Override
	public void addListeners() {
		ViewGroup buttons = (ViewGroup) findViewById(R.id.ll_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void preLoadData() {
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.btn_audio:
			screen = AudioActivity.class;
			break;
		case R.id.btn_photos:
			screen = ImageLockActivity.class;
			break;
		case R.id.btn_videos:
			screen = VideoLockActivity.class;
			break;
		case R.id.btn_spy_clock:
			screen = LockScreenActivity.class;
			break;
		case R.id.btn_settings:
			screen = SettingActivity.class;
			break;
		case R.id.btn_settings_wheel:
			screen = SettingWheelActivity.class;
			break;
		}
		if (screen != null) {
			startActivity(new Intent(this, screen));
		}
	}
}
