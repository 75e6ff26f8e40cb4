package com.daltezo.spytools.utils.network;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A web service call run in the background: the listener hears onConnectionOpen before the call,
 * then onConnectionError when mError was set, else onConnectionDone with the result.
 */
public abstract class BaseWSControl extends AsyncTask<Void, Object, Object> {

	public enum WebServiceFlag {
		ADD_PROMOTECODE, CHECK_PURCHASE, CONSUME_PURCHASE, CREATE_ACCOUNT, DAILY_REPORT, MAIL_FORGOT_PASSWORD,
		MAIL_HELP, SPY_CHECK_PURCHASE, SPY_PURCHASE_APP, SPY_UPDATE_VERSION
	}

	protected Context mContext;
	protected String mError;
	private WebServiceCommunicatorListener mListener;
	private WebServiceFlag mFlag;

	public BaseWSControl(Context context, WebServiceCommunicatorListener listener, WebServiceFlag flag) {
		mContext = context;
		mListener = listener;
		mFlag = flag;
	}

	@Override
	protected void onPreExecute() {
		mListener.onConnectionOpen(this, mFlag);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		mListener.onUpdateData(this, mFlag, values[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mError != null) {
			mListener.onConnectionError(this, mFlag, mError);
		} else {
			mListener.onConnectionDone(this, mFlag, result);
		}
	}
}
