/*
 * Asks the password_recovery endpoint to act on an email with three password fields and reports
 * the outcome as a Boolean. Only a reply whose code is 100 gives true. A reply without code, any
 * other code, or a network or JSON failure gives false. Only the failure cases set mError, which
 * is how a caller tells them apart from a plain refusal.
 */
package com.daltezo.spytools.utils.network;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailForgotPasswordWSControl extends BaseWSControl {
	
	private String myEmail;
	private String myPassword1;
	private String myPassword2;
	private String myPassword3;
	
	public SendMailForgotPasswordWSControl(Context aContext, WebServiceCommunicatorListener webServiceCommunicatorListener,
										   String email, String password1, String password2, String password3) {
		super(aContext, webServiceCommunicatorListener,
				WebServiceFlag.MAIL_FORGOT_PASSWORD);
		myEmail = email;
		myPassword1 = password1;
		myPassword2 = password2;
		myPassword3 = password3;
	}

	@Override
	protected Object doInBackground(Void... params) {
		String respone = "";
		String url = "https://api.vendor.example/webservices/password_recovery";
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps insertion order, so the form is posted as email, then password1 to
		// password3.
		parameters.put("email", myEmail);
		parameters.put("password1", myPassword1);
		parameters.put("password2", myPassword2);
		parameters.put("password3", myPassword3);

		try {
			respone = NetworkUtils.doPostRequest(url, parameters);

			JSONObject jsonObject = new JSONObject(respone);

			if (jsonObject.has("code")) {
				return jsonObject.getInt("code") == 100 ? true : false;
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
		return false;
	}

}
