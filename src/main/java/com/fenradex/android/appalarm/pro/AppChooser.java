/*
 * Lets the alarm editor pick an app without leaving the screen. getLaunchableApps and getLabels
 * build a sorted app list with parallel labels, and ProviderList uses them too, so a list position
 * indexes straight into mApps. A tap delivers the pick by calling
 * LockScreenActivity.onActivityResult directly, as if a started activity had returned RESULT_OK.
 */
package com.fenradex.android.appalarm.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.LockScreenActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog of the launchable apps. The picked package goes, as ProviderList.EXTRA_PACKAGE_NAME,
 * through the activity's result path under the request code it was given.
 */
public class AppChooser extends Dialog implements AdapterView.OnItemClickListener {
	private final AlarmEdit mAlarmEdit;
	private final int mRequestCode;
	private final List<ResolveInfo> mApps;

	public AppChooser(Context context, AlarmEdit alarmEdit, int requestCode) {
		super(context);
		mAlarmEdit = alarmEdit;
		mRequestCode = requestCode;
		setTitle(R.string.ea_ti_app);
		setContentView(R.layout.app_list);
		mApps = getLaunchableApps(context.getPackageManager());
		ListView list = (ListView) findViewById(R.id.lv_apps);
		list.setAdapter(getLabels(context, mApps));
		list.setOnItemClickListener(this);
	}

	/** The apps' launcher activities, sorted by name. */
	static List<ResolveInfo> getLaunchableApps(PackageManager pm) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The result is copied into a new list, so sorting does not touch the list the package
		// manager returned.
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>(pm.queryIntentActivities(launcher, 0));
		// Sorting by display name orders rows alphabetically. getLabels then builds the labels in
		// this same order.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		return apps;
	}

	static ArrayAdapter<CharSequence> getLabels(Context context, List<ResolveInfo> apps) {
		List<CharSequence> labels = new ArrayList<CharSequence>();
		for (ResolveInfo app : apps) {
			labels.add(app.loadLabel(context.getPackageManager()));
		}
		return new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, labels);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the package name is sent; the tapped row's launcher activity name is not.
		Intent data = new Intent().putExtra(ProviderList.EXTRA_PACKAGE_NAME, mApps.get(position).activityInfo.packageName);
		((LockScreenActivity) mAlarmEdit.getActivity()).onActivityResult(mRequestCode, Activity.RESULT_OK, data);
		dismiss();
	}
}
