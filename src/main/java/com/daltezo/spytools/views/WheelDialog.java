/*
 * Shows a single-choice picker as a spinner wheel inside a dialog. The caller may preselect a
 * position with setCurItem and receives the chosen index, not the item text, through OnClickOk.
 */
package com.daltezo.spytools.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.daltezo.spytools.R;

/**
 * A dialog with a title, a wheel of items and an optional message (null hides it). OK hands the
 * wheel's current position to the OnClickOk listener and closes; cancel just closes.
 */
public class WheelDialog extends Dialog implements View.OnClickListener {

	public interface OnClickOk {
		void click(int position);
	}

	private AbstractWheel mWheel;
	private OnClickOk mOnClickOk;

	public WheelDialog(Context context, String title, final String[] items, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wheel);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		TextView tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setText(message);
		tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
		mWheel = (AbstractWheel) findViewById(R.id.wheel);
		// The adapter reads straight from items, so wheel indexes are array indexes. The final
		// parameter is what lets this anonymous class capture the array.
		mWheel.setViewAdapter(new AbstractWheelTextAdapter(context, android.R.layout.simple_list_item_1, 0) {
			@Override
			public int getItemsCount() {
				return items.length;
			}

			@Override
			protected CharSequence getItemText(int index) {
				return items[index];
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setOnClickOk(OnClickOk onClickOk) {
		mOnClickOk = onClickOk;
	}

	public void setCurItem(int position) {
		mWheel.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler. Only OK with a listener set reports the position, and
		// every click dismisses.
		if (v.getId() == R.id.btn_ok && mOnClickOk != null) {
			mOnClickOk.click(mWheel.getCurrentItem());
		}
		dismiss();
	}
}
