package com.daltezo.spytools.activities;

import android.widget.TextView;

import com.daltezo.spytools.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public int setLayout() {
		return R.layout.activity_about;
	}

	@Override
	public void initComponents() {
		setTitle(R.string.txt_about);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void preLoadData() {
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.txt_version,
				getString(R.string.txt_spytools_version_number)));
	}
}
