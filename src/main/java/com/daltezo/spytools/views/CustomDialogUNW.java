/*
 * Builds the expired-purchase dialog on top of CustomDialog and routes both of its outcomes back
 * to the activity that opened it.
 */
package com.daltezo.spytools.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.InAppActivity;

/**
 * Shown while the purchase has expired: Upgrade opens InAppActivity; both buttons leave the screen.
 */
public class CustomDialogUNW extends CustomDialog {

	public CustomDialogUNW(final Activity activity, boolean cancelable) {
		super(activity, activity.getString(R.string.txt_unw_title), activity.getString(R.string.txt_unw_message));
		setCancelable(cancelable);
		setTextBtn(activity.getString(R.string.txt_upgrade), activity.getString(R.string.txt_close));
		setOnClickOk(new OnClickOk() {
			@Override
			public void Click() {
				activity.startActivity(new Intent(activity, InAppActivity.class));
				// Finishing after starting InAppActivity takes the blocked screen off the back
				// stack, so Back from the purchase screen does not land here again.
				activity.finish();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
	}
}
