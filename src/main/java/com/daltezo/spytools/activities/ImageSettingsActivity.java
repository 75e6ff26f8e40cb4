package com.daltezo.spytools.activities;

import android.widget.RadioGroup;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;

/**
 * The format photos are saved in: "type_photo" 7 is JPEG, 8 (any other value) PNG. Kept on pause.
 */
public class ImageSettingsActivity extends BaseActivity {

	private RadioGroup mGroup;

	@Override
	public int setLayout() {
		return R.layout.activity_image_settings;
	}

	@Override
	public void initComponents() {
		setTitle(R.string.txt_photo_format);
		mGroup = (RadioGroup) findViewById(R.id.rg_format);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void preLoadData() {
		mGroup.check(SpyToolsPref.getData(this, "type_photo") == 7 ? R.id.rb_jpeg : R.id.rb_png);
	}

	@Override
	protected void onPause() {
		SpyToolsPref.putData(this, "type_photo", mGroup.getCheckedRadioButtonId() == R.id.rb_jpeg ? 7 : 8);
		super.onPause();
	}
}
