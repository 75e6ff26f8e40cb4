package com.daltezo.spytools.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses supply the layout and the setup steps. This base class inflates the layout and runs
 * those steps once the activity exists.
 */
public abstract class BaseFragment extends Fragment {
	public static final int LOCKSCREEN_1 = 0;
	public static final int CLOCKSCREEN = 1;
	public static final int ALARMLIST = 2;
	public static final int ALARMEDIT = 3;

	protected abstract void addListener();

	protected abstract void initComponents();

	public abstract int setLayout();

	public abstract void preLoadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(setLayout(), container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Components are looked up first so that listeners and preloaded data can use them. All
		// three rely on the view made in onCreateView.
		initComponents();
		addListener();
		preLoadData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		ViewGroup parentViewGroup = (ViewGroup) getView().getParent();
		parentViewGroup.removeView(getView());
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void hideCurHighLight() {
	}

	public void stopTaskUI() {
	}
	
	public void showShadowMask(boolean isShow){
	}
	
	/**
	 * Maps the screen constants above to class names. An unknown id returns an empty string.
	 */
	public static String getClassNameOfScreen(int ConstantID) {
		String className = "";
		switch (ConstantID) {
		case LOCKSCREEN_1:
			className = "com.daltezo.spytools.fragments.LockScreen1Fragment";
			break;
		case CLOCKSCREEN:
			className = "com.daltezo.spytools.fragments.ClockScreenFragment";
			break;
		case ALARMLIST:
			className = "com.fenradex.android.appalarm.pro.AlarmList";
			break;
		case ALARMEDIT:
			className = "com.fenradex.android.appalarm.pro.AlarmEdit";
			break;
		}
		return className;
	}
}
