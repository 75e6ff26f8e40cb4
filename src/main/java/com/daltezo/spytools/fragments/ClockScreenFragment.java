package com.daltezo.spytools.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.LockScreenActivity;

import java.util.Calendar;

public class ClockScreenFragment extends BaseFragment {
	private TextView btnAlarm;
	private ImageView mBgBlur;
	
	private RelativeLayout mClockGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		btnAlarm = (TextView) getView().findViewById(R.id.btn_setalarm);
		mBgBlur = (ImageView)getView().findViewById(R.id.background_blur);
		mClockGroup = (RelativeLayout)getView().findViewById(R.id.ll_clock);
		// View.setAlpha exists only from API 11, so on older devices the blur layer is hidden
		// instead of made transparent.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			mBgBlur.setAlpha(0f);
		}else{
			mBgBlur.setVisibility(View.GONE);
		}

		setRetainInstance(true);

	}

	@Override
	protected void addListener() {
		btnAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAlarmByOwnCode();

			}
		});

	}

	@Override
	public void preLoadData() {

	}

	
	@Override
	public int setLayout() {
		return R.layout.fragment_clockscreen;
	}
	/**
	 * Rebuilds the view in place: old children are removed, the layout is inflated into the same
	 * root, and views and listeners are bound again. preLoadData is not rerun.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup parent = (ViewGroup) getView();
		parent.removeAllViewsInLayout();
		View view = onCreateView(getActivity().getLayoutInflater(), parent, null);
		parent.addView(view);
		initComponents();
		addListener();
	}
	public void setAlarmByCallIntent() {
		Calendar cal = Calendar.getInstance();
		Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
		i.putExtra(AlarmClock.EXTRA_HOUR, cal.get(Calendar.HOUR_OF_DAY));
		i.putExtra(AlarmClock.EXTRA_MINUTES, cal.get(Calendar.MINUTE));
		startActivity(i);
	}

	public void setAlarmByOwnCode() {
		// The host must be LockScreenActivity or the cast throws.
		LockScreenActivity acti = (LockScreenActivity) getActivity();
		acti.setPagingEnabled(false);
		acti.changeFrameContent(ALARMLIST);
	}
	@SuppressLint("NewApi")
	public void blurImage(float valuePercent){
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB&&mBgBlur!=null)
			mBgBlur.setAlpha(valuePercent);
	}
	/**
	 * Holds the last offset so each animation starts where the previous one ended. For example,
	 * calls with 10 and then 25 animate translationX from 0 to -10, then from -10 to -25.
	 */
	float delta1=0.0f;
	public void moveClockGroup(float delta){
		ObjectAnimator anim = ObjectAnimator.ofFloat(mClockGroup, "translationX",-delta1, -delta);
		anim.start();
		delta1=delta;
	}

}
