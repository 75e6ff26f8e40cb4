/*
 * Submits a redeem code to a remote web service on a background task and records the outcome in
 * app preferences. doInBackground posts the stored customer_program_id together with the code and
 * parses the JSON reply. Codes 101 and 102 give false; codes 200 and 300 with a remain_time save
 * purchase data and give true; any other reply gives false. Network failures set mError and yield
 * null, and the result is passed on through the inherited onPostExecute. The class also has
 * helpers that format the OS version and a device name.
 */
package com.daltezo.spytools.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.daltezo.spytools.application.SpyToolsPref;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AddRedeemCodeWSControl extends BaseWSControl {
    public static final String URL = "https://partner.vendor.example/webservices/enter_partner_code";
    private String mEmail;
    private String mPromoteCode;
    private int PAID = 1;
    private int FREE = 2;
    private int MANUAL = 1;
    private int REOCCURRING = 2;

    public static final int ALARM_1_WEEK = 444;
    public static final int ALARM_1_DATE = 555;
    public static final int ALARM_EXPERI = 666;

    public AddRedeemCodeWSControl(Context context, WebServiceCommunicatorListener responseListener, String promoteCode) {
        super(context, responseListener, BaseWSControl.WebServiceFlag.ADD_PROMOTECODE);
        mPromoteCode = promoteCode;
        mContext = context;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Object doInBackground(Void... params) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

        // The id is read as a long from app preferences and sent as its decimal text.
        parameters.put("customer_program_id", String.valueOf(SpyToolsPref.getLongData(mContext, "customer_program_id")));

        parameters.put("partner_code", mPromoteCode);

        try {
            String respone = NetworkUtils.doPostRequest(URL, parameters);
            JSONObject jsonObject = new JSONObject(respone);
            int code;
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
                if (code == 101) {
                    return false;
                }
            }

            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
                if (code == 102) {
                    return false;
                }
            }
            // The code is saved before the remain_time check, so it is stored even when the reply
            // lacks remain_time or carries another code and the call then returns false.
            SpyToolsPref.putData(mContext, "redeem_code", mPromoteCode);
            if (jsonObject.has("remain_time")) {
                if (jsonObject.getInt("code") == 200) {
                    // Code 200 saves purchase data with true and code 300 with false, each with
                    // the server's remain_time and the current time in milliseconds.
                    SpyToolsPref.putPurchaseData(mContext, true, jsonObject.getLong("remain_time"), new Date().getTime());
                    return true;
                } else if (jsonObject.getInt("code") == 300) {
                    SpyToolsPref.putPurchaseData(mContext, false, jsonObject.getLong("remain_time"), new Date().getTime());
                    return true;
                }
            }
            return false;

        } catch (ClientProtocolException e) {
            // For other errors not returned such as Server Timeout
            mError = "Cannot connect to network";
            e.printStackTrace();
        } catch (IOException e) {
            // For other errors not returned such as Server Timeout
            mError = "Cannot connect to network";
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Reached only after an exception: ClientProtocolException and IOException set a network
        // message, while any other failure, such as a reply that is not JSON, returns null without
        // one.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example, SDK 23 with release "6.0" gives "23 (6.0)".
        return "" + sdkVersion + " (" + release + ")";
    }

    public String getDeviceName(String model) {
        String manufacturer = Build.MANUFACTURER;

        // A model that already begins with the manufacturer name is used alone so the name is not
        // doubled; otherwise manufacturer "maker" and model "X1" give "Maker X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input yields an empty string, and only the first character changes, so
        // "abc" becomes "Abc" and "Abc" is returned as it is.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
