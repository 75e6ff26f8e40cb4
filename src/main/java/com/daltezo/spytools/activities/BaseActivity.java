package com.daltezo.spytools.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.daltezo.spytools.utils.StoreLanguage;

import java.util.Locale;

/**
 * The screens' base: onCreate applies the stored language, sets the layout of setLayout(), then runs
 * initComponents(), addListeners() and preLoadData() in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

	private ProgressDialog mProgressDialog;

	public abstract int setLayout();

	public abstract void initComponents();

	public abstract void addListeners();

	public abstract void preLoadData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = new Locale(StoreLanguage.getInstance(this).getLocale());
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		super.onCreate(savedInstanceState);
		setContentView(setLayout());
		initComponents();
		addListeners();
		preLoadData();
	}

	public void showProgressDialog(String title, String message, DialogInterface.OnCancelListener listener,
			boolean cancelable) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, title, message, true, cancelable, listener);
	}

	public void showProgressDialog(int title, int message, DialogInterface.OnCancelListener listener,
			boolean cancelable) {
		showProgressDialog(getString(title), getString(message), listener, cancelable);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
