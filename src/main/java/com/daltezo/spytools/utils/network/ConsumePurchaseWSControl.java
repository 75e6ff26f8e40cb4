/*
 * Reports a purchase of a given type for this device to a remote web service and records the
 * resulting remaining time. doInBackground resolves the device identifier from the saved value,
 * then the Wi-Fi MAC address, then the Android ID, and posts it with the type. A reply carrying
 * remain_time stores the expiry with status 300 and cancels both reminder alarms that
 * CheckPurchaseWSControl schedules. The result is the remaining time, 0 when no identifier exists,
 * or null otherwise.
 */
package com.daltezo.spytools.utils.network;

import android.app.AlarmManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.daltezo.spytools.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.spytools.controls.dbadapters.PurchaseTableAdapter;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumePurchaseWSControl extends BaseWSControl {
    /**
     * Set from the constructor's context; doInBackground and removeAlarm both read this field.
     */
    private Context mContext;
    private int type;

    public ConsumePurchaseWSControl(Context context, WebServiceCommunicatorListener responseListener, int type) {
        super(context, responseListener, BaseWSControl.WebServiceFlag.CONSUME_PURCHASE);
        this.type = type;
        mContext = context;
    }

    @Override
    protected Object doInBackground(Void... params) {
        String url = "https://partner.vendor.example/webservices/purchase_app";
        String mac_address = MacAddressTableAdapter.getInstance(mContext).getMacAddress();

        if (mac_address == null) {
            WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mac_address = wifiInf.getMacAddress();
            if (mac_address != null && mac_address.length() > 0) {
                MacAddressTableAdapter.getInstance(mContext).addMacAddress(mac_address);
            } else {
                mac_address = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (mac_address != null && mac_address.length() > 0) {
                    MacAddressTableAdapter.getInstance(mContext).addMacAddress(mac_address);

                } else {
                    // 0, not null, signals that no identifier could be found.
                    return 0;
                }
            }
        }

        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

        parameters.put("mac_address", mac_address);
        // The type is sent as its decimal text.
        parameters.put("type", String.valueOf(type));
        try {
            String respone = NetworkUtils.doPostRequest(url, parameters);
            JSONObject jsonObject = new JSONObject(respone);
            if (jsonObject.has("remain_time")) {
                long remain_time = jsonObject.getLong("remain_time");
                PurchaseTableAdapter pAdapter = PurchaseTableAdapter.getInstance(mContext);
                // Status 300 is stored whatever code the reply carries, with the expiry as now
                // plus remain_time milliseconds.
                pAdapter.updatePurchase((Calendar.getInstance()).getTime().getTime() + remain_time, 300);
                removeAlarm();
                return remain_time;
            }
        } catch (ClientProtocolException e) {
            // For other errors not returned such as Server Timeout
            mError = "Cannot connect to network";
            e.printStackTrace();
        } catch (IOException e) {
            // For other errors not returned such as Server Timeout
            mError = "Cannot connect to network";
            e.printStackTrace();
        } catch (JSONException e) {
            mError = "Error on connect server";
            e.printStackTrace();
        }
        // Null means the reply lacked remain_time or a network or JSON error occurred; exceptions
        // of other kinds are not caught in this method.
        return null;
    }

    public void removeAlarm() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // reminder returns an equal PendingIntent for the same request code, so cancel removes the
        // alarm set under code 444 and then 555; cancelling one that was never set has no effect.
        am.cancel(CheckPurchaseWSControl.reminder(mContext, CheckPurchaseWSControl.ALARM_1_WEEK));
        am.cancel(CheckPurchaseWSControl.reminder(mContext, CheckPurchaseWSControl.ALARM_1_DATE));
    }
}
