/*
 * Posts a help message with name, email and content, tagged with platform "Android" and app alias
 * "spytools", to the send_mail_help endpoint. The result is true only when the reply's code is
 * 100. A missing code, another code, or a network or JSON failure returns false. Only the failures
 * also set mError, which lets a caller tell a server refusal from a connection problem.
 */
package com.daltezo.spytools.utils.network;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailHelpWSControl extends BaseWSControl {
	
	private String myName;
	private String myEmail;
	private String myContent;
	
	public SendMailHelpWSControl(Context aContext, WebServiceCommunicatorListener webServiceCommunicatorListener, String name, String email, String content) {
		super(aContext, webServiceCommunicatorListener,
				WebServiceFlag.MAIL_HELP);
		myName = name;
		myEmail = email;
		myContent = content;
	}

	@Override
	protected Object doInBackground(Void... params) {
		String respone = "";
		String url = "https://api.vendor.example/webservices/send_mail_help";
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("name", myName);
		parameters.put("email", myEmail);
		parameters.put("content", myContent);
		parameters.put("platform", "Android");
		parameters.put("app_alias", "spytools");

		try {
			respone = NetworkUtils.doPostRequest(url, parameters);

			JSONObject jsonObject = new JSONObject(respone);

			if (jsonObject.has("code")) {
				// Any code other than 100, such as 200 or 101, returns false just as a failed
				// request does.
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
