package com.daltezo.spytools.utils.network;

import android.content.Context;

import com.daltezo.spytools.application.SpyToolsPref;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server about the purchase of a customer program id and stores a 200 (bought) or 300
 * (trial) answer the way SpyPurchaseAppWSControl does. Returns true when stored, false for another
 * code, null on failure.
 */
public class SpyCheckPurchaseWSControl extends BaseWSControl {

	public static final String URL = "https://api.vendor.example/webservices/check_purchase";

	private long mCustomProgramId;

	public SpyCheckPurchaseWSControl(Context aContext, WebServiceCommunicatorListener webServiceCommunicatorListener,
			long mCustomProgramId) {
		super(aContext, webServiceCommunicatorListener, WebServiceFlag.SPY_CHECK_PURCHASE);
		this.mCustomProgramId = mCustomProgramId;
	}

	@Override
	protected Object doInBackground(Void... params) {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", String.valueOf(mCustomProgramId));
		try {
			JSONObject jsonObject = new JSONObject(NetworkUtils.doPostRequest(URL, parameters));
			if (jsonObject.has("code")) {
				int code = jsonObject.getInt("code");
				if (code == 200 || code == 300) {
					SpyToolsPref.putPurchaseData(mContext, code == 200, jsonObject.getLong("remain_time"),
							new Date().getTime(), mCustomProgramId);
					return true;
				}
				return false;
			}
		} catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (JSONException e) {
			mError = "Error on connect server";
			e.printStackTrace();
		}
		return null;
	}
}
