package com.daltezo.spytools.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daltezo.spytools.R;

/**
 * A dialog built in chained calls: title, message, a content view and two buttons. The buttons
 * do not close the dialog themselves; their listeners call dismiss() when they are done.
 */
public class MaterialDialog extends Dialog {

	public MaterialDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.dialog_material);
	}

	public MaterialDialog setTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		return this;
	}

	public MaterialDialog setMessage(String message) {
		((TextView) findViewById(R.id.tv_message)).setText(message);
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_ok, text, listener);
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_cancel, text, listener);
	}

	private MaterialDialog setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	/** Puts the view between the message and the buttons. */
	@Override
	public void setContentView(View view) {
		ViewGroup content = (ViewGroup) findViewById(R.id.ll_content);
		content.removeAllViews();
		content.addView(view);
	}
}
