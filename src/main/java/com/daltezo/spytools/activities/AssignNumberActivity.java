package com.daltezo.spytools.activities;

import android.widget.EditText;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;

/**
 * The number assigned to quick launch, kept under "quick_launch_number" on pause.
 */
public class AssignNumberActivity extends BaseActivity {

	private EditText mEtNumber;

	@Override
	public int setLayout() {
		return R.layout.activity_assign_number;
	}

	@Override
	public void initComponents() {
		setTitle(R.string.txt_assign_number);
		mEtNumber = (EditText) findViewById(R.id.et_number);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void preLoadData() {
		mEtNumber.setText(SpyToolsPref.getStringData(this, "quick_launch_number"));
	}

	@Override
	protected void onPause() {
		SpyToolsPref.putData(this, "quick_launch_number", mEtNumber.getText().toString().trim());
		super.onPause();
	}
}
