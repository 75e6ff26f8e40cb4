/*
 * The time label is refreshed on resume and then on each ACTION_TIME_TICK, which the system sends
 * once a minute. The receiver is registered in onResume and removed in onPause, so it only runs
 * while the page is in front.
 */
package com.daltezo.spytools.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.SpyClockSettingsActivity;
import com.fenradex.android.appalarm.pro.AlarmItem;

import java.util.Date;

/**
 * The first page: a lock screen showing the time, kept current each minute, in the spy clock's
 * format. Its settings button leaves for the spy clock settings, whose back returns here.
 */
public class LockScreen1Fragment extends BaseFragment {
	private TextView mTvTime;

	/**
	 * Each tick just reruns preLoadData to rewrite the label.
	 */
	private final BroadcastReceiver mTimeTick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			preLoadData();
		}
	};

	@Override
	protected void initComponents() {
		mTvTime = (TextView) getView().findViewById(R.id.tv_time);
	}

	@Override
	protected void addListener() {
		getView().findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra tells the settings screen to come back here, and finish removes this
				// screen from the back stack.
				startActivity(new Intent(getActivity(), SpyClockSettingsActivity.class)
						.putExtra(SpyClockSettingsActivity.BACK_LOCKSCREEN, true));
				getActivity().finish();
			}
		});
	}

	@Override
	public int setLayout() {
		return R.layout.fragment_lockscreen1;
	}

	@Override
	public void preLoadData() {
		mTvTime.setText(AlarmItem.getTimeText(getActivity(), new Date()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label is filled before registering, so the time shows at once instead of after the
		// next tick.
		preLoadData();
		getActivity().registerReceiver(mTimeTick, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onPause() {
		// This must pair with the registration in onResume, because unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mTimeTick);
		super.onPause();
	}
}
