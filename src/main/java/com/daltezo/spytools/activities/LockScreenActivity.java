package com.daltezo.spytools.activities;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.LockScreenPagerAdapter;
import com.daltezo.spytools.fragments.BaseFragment;
import com.daltezo.spytools.fragments.ClockScreenFragment;
import com.fenradex.android.appalarm.pro.AalDbAdapter;
import com.fenradex.android.appalarm.pro.AlarmEdit;
import com.fenradex.android.appalarm.pro.AlarmItem;
import com.fenradex.android.appalarm.pro.ProviderList;

/**
 * The spy clock: a pager over the lock screen and the clock (swiped between), then the alarm list
 * and the alarm edit page, reached through changeFrameContent with swiping off. Back goes from
 * edit to list to clock. It keeps the alarm database open for its pages in mDbAdapter, and hands
 * the results of AlarmEdit's pickers to that page.
 */
public class LockScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public static AalDbAdapter mDbAdapter;

	private LockPager mPager;
	private LockScreenPagerAdapter mAdapter;

	/** A ViewPager whose swiping can be turned off. */
	public static class LockPager extends ViewPager {
		private boolean mPagingEnabled = true;

		public LockPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return mPagingEnabled && super.onTouchEvent(ev);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return mPagingEnabled && super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// opened before the pages are made or restored, which read it
		if (mDbAdapter != null) {
			mDbAdapter.close();
		}
		mDbAdapter = new AalDbAdapter(getApplicationContext()).open();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_lockscreen;
	}

	@Override
	public void initComponents() {
		mPager = (LockPager) findViewById(R.id.pager);
		mAdapter = new LockScreenPagerAdapter(this);
		mAdapter.setCount(LockScreenPagerAdapter.MIN_FRAG);
		mPager.setAdapter(mAdapter);
	}

	@Override
	public void addListeners() {
		mPager.addOnPageChangeListener(this);
	}

	@Override
	public void preLoadData() {
	}

	public LockScreenPagerAdapter getPagerAdapter() {
		return mAdapter;
	}

	public void setPagingEnabled(boolean enabled) {
		mPager.mPagingEnabled = enabled;
	}

	/** The page made for a screen of BaseFragment, or null before it is made. */
	private Fragment getPage(int screen) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + screen);
	}

	/**
	 * Shows a screen of BaseFragment; the pager then holds the pages up to it. A list or edit page
	 * made before is reloaded, the edit page for the adapter's long param.
	 */
	public void changeFrameContent(int screen) {
		mAdapter.setCount(Math.max(screen + 1, LockScreenPagerAdapter.MIN_FRAG));
		Fragment page = getPage(screen);
		if (page instanceof AlarmEdit) {
			((AlarmEdit) page).setIdAlarm(mAdapter.getLongParam());
		}
		if (screen >= BaseFragment.ALARMLIST && page != null && page.getView() != null) {
			((BaseFragment) page).preLoadData();
		}
		mPager.setCurrentItem(screen, false);
	}

	@Override
	public void onBackPressed() {
		int screen = mPager.getCurrentItem();
		if (screen > BaseFragment.CLOCKSCREEN) {
			changeFrameContent(screen - 1);
			setPagingEnabled(screen - 1 == BaseFragment.CLOCKSCREEN);
		} else {
			super.onBackPressed();
		}
	}

	/** Public so that AppChooser hands its pick over the same way. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AlarmEdit edit = (AlarmEdit) getPage(BaseFragment.ALARMEDIT);
		if (resultCode != RESULT_OK || data == null || edit == null) {
			return;
		}
		AlarmItem item = edit.getAlarmItem();
		switch (requestCode) {
		case AlarmEdit.ACTION_CHOOSE_RINGTONE:
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				item.set("backup_alarm", uri.toString());
				edit.vUpdateBackup(true);
			}
			break;
		case AlarmEdit.ACTION_CREATE_HOME_SCREEN_SHORTCUT:
			// the picked shortcut maker makes the shortcut
			startActivityForResult(data, AlarmEdit.FETCH_HOME_SCREEN_SHORTCUT);
			break;
		case AlarmEdit.FETCH_HOME_SCREEN_SHORTCUT:
		case AlarmEdit.ACTION_CHOOSE_FROM_PROVIDER:
			edit.processShortcut(data);
			break;
		case AlarmEdit.ACTION_CHOOSE_APP:
			item.set("alarm_custom_action", "");
			item.set("alarm_custom_data", "");
			item.set("alarm_custom_type", "");
			// fall through: both keep the picked app
		case AlarmEdit.ACTION_CHOOSE_APP_CUSTOM:
			item.set("alarm_package_name", data.getStringExtra(ProviderList.EXTRA_PACKAGE_NAME));
			edit.vUpdateApp();
			break;
		}
	}

	/** From the lock screen to the clock, the clock sharpens and its group slides in at half speed. */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Fragment clock = getPage(BaseFragment.CLOCKSCREEN);
		if (position <= BaseFragment.CLOCKSCREEN && clock instanceof ClockScreenFragment && clock.getView() != null) {
			float away = position == BaseFragment.LOCKSCREEN_1 ? 1 - positionOffset : 0;
			((ClockScreenFragment) clock).blurImage(away);
			((ClockScreenFragment) clock).moveClockGroup(away * mPager.getWidth() / 2);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
