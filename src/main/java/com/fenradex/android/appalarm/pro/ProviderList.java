/*
 * Runs as a standalone picker that reuses AppChooser's list building, so its rows come in the same
 * sorted order. A tap builds an explicit launcher intent for the chosen activity and finishes with
 * RESULT_OK. Backing out leaves the activity's default canceled result.
 */
package com.fenradex.android.appalarm.pro;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * Lists the apps as the home screen offers them (EXTRA_PROVIDER PROVIDER_HOMESCREEN) and returns
 * the picked one as a shortcut: EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME and EXTRA_PACKAGE_NAME.
 */
public class ProviderList extends ListActivity {
	public static final String EXTRA_PROVIDER = "provider";
	public static final int PROVIDER_HOMESCREEN = 1;
	public static final String EXTRA_PACKAGE_NAME = "package_name";

	private List<ResolveInfo> mApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApps = AppChooser.getLaunchableApps(getPackageManager());
		setListAdapter(AppChooser.getLabels(this, mApps));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ActivityInfo app = mApps.get(position).activityInfo;
		// setClassName targets the exact activity tapped, so a package with several launcher
		// entries starts the chosen one.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app.packageName, app.name);
		setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.loadLabel(getPackageManager()).toString())
				.putExtra(EXTRA_PACKAGE_NAME, app.packageName));
		finish();
	}
}
