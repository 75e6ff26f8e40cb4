package com.daltezo.spytools.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daltezo.spytools.R;

/**
 * A title and an edit field holding the given text. Yes runs OnClickYes, which closes the dialog
 * itself when the text is accepted; No closes it.
 */
public class CustomEditTextDialog extends Dialog {

	public interface OnClickYes {
		public void Click();
	}

	private OnClickYes mOnClickYes;
	private EditText mEditText;

	public CustomEditTextDialog(Context context, String title, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_edittext);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		mEditText = (EditText) findViewById(R.id.et_text);
		mEditText.setText(text);
		findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickYes != null) {
					mOnClickYes.Click();
				}
			}
		});
		findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnClickYes(OnClickYes onClickYes) {
		mOnClickYes = onClickYes;
	}

	public String getTextInEditText() {
		return mEditText.getText().toString();
	}
}
