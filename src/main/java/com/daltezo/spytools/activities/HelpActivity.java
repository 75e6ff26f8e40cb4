package com.daltezo.spytools.activities;

import android.view.View;
import android.widget.EditText;

import com.daltezo.spytools.R;
import com.daltezo.spytools.utils.StringUtils;
import com.daltezo.spytools.utils.Utilities;
import com.daltezo.spytools.utils.network.BaseWSControl;
import com.daltezo.spytools.utils.network.SendMailHelpWSControl;
import com.daltezo.spytools.utils.network.WebServiceCommunicatorListener;

/**
 * Help text and a form (name, email, message) sent to the vendor with SendMailHelpWSControl; its
 * answer is shown as a toast.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {

	private EditText mEtName, mEtMail, mEtContent;

	@Override
	public int setLayout() {
		return R.layout.activity_help;
	}

	@Override
	public void initComponents() {
		setTitle(R.string.txt_help);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtMail = (EditText) findViewById(R.id.et_mail);
		mEtContent = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void addListeners() {
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void preLoadData() {
	}

	@Override
	public void onClick(View v) {
		if (mEtName.length() == 0 || mEtMail.length() == 0 || mEtContent.length() == 0) {
			showToast(R.string.txt_no_data);
		} else if (!StringUtils.isEmailValid(mEtMail.getText().toString())) {
			showToast(R.string.txt_email_invalid);
		} else if (!Utilities.isNetworkAvailable(this)) {
			showToast(R.string.txt_please_connect_to_network);
		} else {
			new SendMailHelpWSControl(this, this, mEtName.getText().toString(), mEtMail.getText().toString(),
					mEtContent.getText().toString()).execute();
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag) {
		showProgressDialog(R.string.txt_help, R.string.please_wait, null, false);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, String error) {
		dismissProgressDialog();
		showToast(R.string.txt_error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object result) {
		dismissProgressDialog();
		if (Boolean.TRUE.equals(result)) {
			mEtContent.setText("");
			showToast(R.string.txt_mail_sent);
		} else {
			showToast(R.string.txt_error);
		}
	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object data) {
	}
}
