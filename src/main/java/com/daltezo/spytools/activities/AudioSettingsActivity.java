package com.daltezo.spytools.activities;

import com.daltezo.spytools.R;

/**
 * Audio is always recorded as WAV; this screen only says so.
 */
public class AudioSettingsActivity extends BaseActivity {

	@Override
	public int setLayout() {
		return R.layout.activity_audio_settings;
	}

	@Override
	public void initComponents() {
		setTitle(R.string.txt_audio);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void preLoadData() {
	}
}
