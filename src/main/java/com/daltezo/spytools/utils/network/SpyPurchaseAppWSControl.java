/*
 * Records a purchase with the server by posting program id, type and amount to purchase_app, and
 * copies the returned remaining time into SpyToolsPref. The result is false for code 101, true for
 * 200 or 300 after storing purchase data, and null otherwise, including network or JSON failure.
 * After each run the owning BaseActivity's preLoadData is called before the base post-execute
 * handling.
 */
package com.daltezo.spytools.utils.network;

import com.daltezo.spytools.activities.BaseActivity;
import com.daltezo.spytools.application.SpyToolsPref;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SpyPurchaseAppWSControl extends BaseWSControl {
	
	private BaseActivity mContext;
	private long mCustomProgramId;
	private String mType;
	private float mAmount;

	public static final String URL = "https://api.vendor.example/webservices/purchase_app";
	
	public SpyPurchaseAppWSControl(BaseActivity aContext, WebServiceCommunicatorListener webServiceCommunicatorListener,
			long mCustomProgramId, String mType, float mAmount) {
		super(aContext, webServiceCommunicatorListener,
				WebServiceFlag.SPY_PURCHASE_APP);
		this.mCustomProgramId = mCustomProgramId;
		this.mContext = aContext;
		this.mType = mType;
		this.mAmount = mAmount;
	}

	@Override
	protected Object doInBackground(Void... params) {
		String respone = "";
		
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", String.valueOf(mCustomProgramId));
		parameters.put("type", mType);
		// The float amount is sent in Java's text form, so 4.99f becomes "4.99" and 5f becomes
		// "5.0".
		parameters.put("amount", String.valueOf(mAmount));
		// customer_id is always sent as an empty string.
		parameters.put("customer_id", "");

		try {
			respone = NetworkUtils.doPostRequest(URL, parameters);

			JSONObject jsonObject = new JSONObject(respone);

			if (jsonObject.has("code")) {
				if (jsonObject.getInt("code") == 101)
					return false;

				if (jsonObject.getInt("code") == 200) {
					// Code 200 stores the purchase flagged true and 300 flagged false. Both use
					// remain_time from the reply, the current time, and the program id given to
					// the constructor rather than one from the reply. A 200 or 300 reply lacking
					// remain_time throws and ends in the JSONException handler with null.
					SpyToolsPref.putPurchaseData(mContext, true,
							jsonObject.getLong("remain_time"), new Date()
									.getTime(), mCustomProgramId);
					return true;
				} else if (jsonObject.getInt("code") == 300) {
					SpyToolsPref.putPurchaseData(mContext, false,
							jsonObject.getLong("remain_time"), new Date()
									.getTime(), mCustomProgramId);
					return true;
				}
			}

		} catch (ClientProtocolException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (JSONException e) {
			mError = "Error on connect server";
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onPostExecute(Object result) {
		// preLoadData runs before super.onPostExecute for every result, including null.
		mContext.preLoadData();
		super.onPostExecute(result);
	}
}
