/*
 * Registers a new account by posting name, email, password and the stored customer_program_id to
 * the login_register endpoint, then turns the JSON reply into a Long status. On success it writes
 * customer_id, redeem_code and purchase data into SpyToolsPref, so later code reads the account
 * from preferences, not from this object. Network and parse failures return null and leave a
 * message in the inherited mError. getResolution is a separate helper that formats the screen size
 * of the Activity this control was built with.
 */
package com.daltezo.spytools.utils.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.daltezo.spytools.application.SpyToolsPref;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") 
public class CreateAccountWSControl extends BaseWSControl {

	public static final int ALARM_1_DATE = 555;
	public static final int ALARM_1_WEEK = 444;
	public static final int ALARM_EXPERI = 666;
	public static final int TIMER_1 = 1;
	private Context mContext;

	public static final String URL = "https://api.vendor.example/webservices/login_register";

	private String mName;
	private String mEmail;
	private String mPassword;

	public CreateAccountWSControl(Context aContext,
			WebServiceCommunicatorListener webServiceCommunicatorListener, String mName,
			String mEmail, String mPassword) {

		super(aContext, webServiceCommunicatorListener,
				WebServiceFlag.CREATE_ACCOUNT);

		this.mContext = aContext;
		this.mName = mName;
		this.mEmail = mEmail;
		this.mPassword = mPassword;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected Object doInBackground(Void... params) {
		String respone = "";

		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		// customer_program_id is read from preferences as a long and sent as its decimal text, so
		// 42 is sent as "42".
		parameters.put("customer_program_id", new StringBuilder(String.valueOf(SpyToolsPref.getLongData(mContext,
				"customer_program_id"))).toString());
		parameters.put("app_alias", "spytools");
		parameters.put("email", mEmail);
		parameters.put("password", mPassword);
		parameters.put("name", mName);
		parameters.put("type", "3");

		try {
			respone = NetworkUtils.doPostRequest(URL, parameters);

			JSONObject jsonObject = new JSONObject(respone);
			// Error codes map to negative results in this order: 101 gives -1L, 102 gives -2L, 103
			// gives -3L, and a reply without customer_id gives -4L. These checks run first, so a
			// reply with code 102 returns -2L even if it also carries a customer_id.
			if (jsonObject.has("code") && jsonObject.getInt("code") == 101)
				return -1L;
			
			if (jsonObject.has("code") && jsonObject.getInt("code") == 102)
				return -2L;
			
			if (jsonObject.has("code") && jsonObject.getInt("code") == 103)
				return -3L;

			if (!jsonObject.has("customer_id")) {
				return -4L;
			}

			// customer_id is saved before the remain_time branch, so it stays stored even when the
			// call later returns 400L or null.
			SpyToolsPref.putData(mContext, "customer_id",
					jsonObject.getLong("customer_id"));

			// A partner_code of "null" in any case or with padding, such as " Null ", is stored as
			// an empty redeem_code; any other value is stored as sent.
			if (jsonObject.has("partner_code")) {
				SpyToolsPref.putData(
						mContext,
						"redeem_code",
						jsonObject.getString("partner_code") != null
								&& !jsonObject.getString("partner_code")
										.trim().toUpperCase().equals("NULL") ? jsonObject
								.getString("partner_code") : "");
			}

			// Without remain_time the try block falls through and null is returned, although
			// customer_id is already saved. A reply with remain_time but no code makes getInt
			// throw, so the JSONException handler sets mError and null is returned.
			if (jsonObject.has("remain_time")) {
				if (jsonObject.getInt("code") == 200) {
					// Code 200 stores purchase data flagged true and 300 flagged false, both
					// stamped with the current time and the customer_program_id from the reply;
					// any other code returns 400L without storing.
					SpyToolsPref.putPurchaseData(mContext, true,
							jsonObject.getLong("remain_time"), new Date()
									.getTime(),
							jsonObject.getLong("customer_program_id"));
					return 200L;
				}else if (jsonObject.getInt("code") == 300) {
					SpyToolsPref.putPurchaseData(mContext, false,
							jsonObject.getLong("remain_time"), new Date()
									.getTime(),
							jsonObject.getLong("customer_program_id"));
					return 300L;
				}else{
					return 400L;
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
		} catch (Exception e) {
			// Any other exception also returns null, with mError set but no stack trace printed.
			mError = "Error on connect server";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
	
	@SuppressLint("NewApi")
	public String getResolution() {
	    Point size = new Point();
	    int w = 0;
	    int h = 0;
	    if (Build.VERSION.SDK_INT >= 17) {
	      WindowManager w1 = ((Activity)mContext).getWindowManager();
	      w1.getDefaultDisplay().getRealSize(size);
	      w = size.x;
	      h = size.y;
	    } else {
	      Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
	      w = d.getWidth();
	      h = d.getHeight();
	    }
	    int DPI = (int) (160 * ((Activity)mContext).getResources().getDisplayMetrics().density);
	    return String.valueOf(w) + "x" + String.valueOf(h) + ", " + String.valueOf(DPI) + "dpi";
	}

}
