/*
 * Supplies the lock screen pager's pages, building a new fragment for each screen constant and
 * using LockScreen1Fragment for any other index.
 */
package com.daltezo.spytools.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenradex.android.appalarm.pro.AlarmEdit;
import com.fenradex.android.appalarm.pro.AlarmList;
import com.daltezo.spytools.fragments.BaseFragment;
import com.daltezo.spytools.fragments.ClockScreenFragment;
import com.daltezo.spytools.fragments.LockScreen1Fragment;

public class LockScreenPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Page counts for setCount; the pager starts with MAX_FRAG pages.
	 */
	public static final int MIN_FRAG = 2;
	public static final int MAX_FRAG = 4;
	private int mCount = MAX_FRAG;
	/**
	 * The argument handed to AlarmEdit; it must be set before the pager first creates that page,
	 * since FragmentPagerAdapter reuses an existing fragment and getItem reads the value only at
	 * creation.
	 */
	private long mLongParam;

	public LockScreenPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	@Override
	public Fragment getItem(int screen) {
		BaseFragment newFragment;
		switch (screen) {
		case BaseFragment.LOCKSCREEN_1:
			newFragment = new LockScreen1Fragment();
			break;
		case BaseFragment.CLOCKSCREEN:
			newFragment = new ClockScreenFragment();
			break;
		case BaseFragment.ALARMLIST:
			newFragment = new AlarmList();
			break;
		case BaseFragment.ALARMEDIT:
			newFragment = new AlarmEdit(mLongParam);
			break;
		default:
			newFragment = new LockScreen1Fragment();
			break;
		}
		return newFragment;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state of its own.
		return null;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public long getLongParam() {
		return mLongParam;
	}

	public void setLongParam(long param) {
		mLongParam = param;
	}
	
	/**
	 * Redraws so the pager picks up the new number of pages at once.
	 */
	public void setCount(int mCount) {
		this.mCount = mCount;
		notifyDataSetChanged();
	}

}
