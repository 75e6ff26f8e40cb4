package com.daltezo.spytools.activities;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.ResolutionUtils;

import java.util.LinkedHashSet;

/**
 * The resolution stored with each video ("resolution"), chosen among the sizes of the back and
 * front cameras ("back_resolution_video", "front_resolution_video", each "-"-separated), as the
 * spy clock settings offer them. Kept on pause.
 */
public class VideoSettingsActivity extends BaseActivity {

	private RadioGroup mGroup;

	@Override
	public int setLayout() {
		return R.layout.activity_video_settings;
	}

	@Override
	public void initComponents() {
		setTitle(R.string.txt_video_resolution);
		mGroup = (RadioGroup) findViewById(R.id.group_reso);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void preLoadData() {
		if (SpyToolsPref.getStringData(this, "back_resolution_video").isEmpty()
				&& SpyToolsPref.getStringData(this, "front_resolution_video").isEmpty()) {
			ResolutionUtils.firstTimeCheckVideoResolution(this);
		}
		LinkedHashSet<String> sizes = new LinkedHashSet<String>();
		for (String key : new String[] { "back_resolution_video", "front_resolution_video" }) {
			for (String size : SpyToolsPref.getStringData(this, key).split("-")) {
				if (size.length() > 0) {
					sizes.add(size);
				}
			}
		}
		String resolution = SpyToolsPref.getStringData(this, "resolution");
		for (String size : sizes) {
			RadioButton radio = new RadioButton(this);
			radio.setText(size);
			mGroup.addView(radio);
			if (size.equals(resolution)) {
				mGroup.check(radio.getId());
			}
		}
	}

	@Override
	protected void onPause() {
		RadioButton checked = (RadioButton) findViewById(mGroup.getCheckedRadioButtonId());
		if (checked != null) {
			SpyToolsPref.putData(this, "resolution", checked.getText());
		}
		super.onPause();
	}
}
