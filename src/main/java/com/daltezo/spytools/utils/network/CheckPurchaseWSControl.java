/*
 * Asks a remote web service how much purchased time remains for this device and schedules
 * reminders from the answer. doInBackground identifies the device by a saved identifier, falling
 * back to the Wi-Fi MAC address and then the Android ID and saving whichever it finds. It posts
 * that identifier, and when the reply has remain_time it stores the expiry time and status code
 * through PurchaseTableAdapter. For code 200, updateAlarm turns the remaining milliseconds into
 * days and createAlarm sets wake-up alarms that open InAppActivity. The PendingIntent comes from
 * reminder, which ConsumePurchaseWSControl also rebuilds to cancel these alarms.
 */
package com.daltezo.spytools.utils.network;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.daltezo.spytools.activities.InAppActivity;
import com.daltezo.spytools.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.spytools.controls.dbadapters.PurchaseTableAdapter;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CheckPurchaseWSControl extends BaseWSControl {

    public static final int TIMER_1 = 1;
    public static final int ALARM_1_WEEK = 444;
    public static final int ALARM_1_DATE = 555;

    public CheckPurchaseWSControl(Context context, WebServiceCommunicatorListener responseListener) {
        super(context, responseListener, BaseWSControl.WebServiceFlag.CHECK_PURCHASE);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Object doInBackground(Void... params) {
        String url = "https://partner.vendor.example/webservices/check_purchase";

        PurchaseTableAdapter pAdapter;
        // A saved identifier takes priority; the Wi-Fi and Android ID lookups run only when none
        // is stored.
        String mac_address = MacAddressTableAdapter.getInstance(mContext).getMacAddress();
        if (mac_address == null) {

            WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mac_address = wifiInf.getMacAddress();
            // Both a null and an empty address fall through to the Android ID.
            if (mac_address != null && mac_address.length() > 0) {
                MacAddressTableAdapter.getInstance(mContext).addMacAddress(mac_address);

            } else {
                mac_address = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (mac_address != null && mac_address.length() > 0) {
                    MacAddressTableAdapter.getInstance(mContext).addMacAddress(mac_address);
                } else {
                    // Returns 0 rather than null when no identifier can be found, keeping this
                    // case distinct from a failed request.
                    return 0;
                }
            }
        } else {
            // Any failure while reading the current Wi-Fi address is ignored, and the saved
            // identifier is then sent unchanged.
            try {
                WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                String mac_address_current = wifiInf.getMacAddress();
                if (mac_address != null && mac_address_current != null) {
                    // Send both the stored and the current address when they differ
                    if (!mac_address.toLowerCase().trim().equals(mac_address_current.toLowerCase().trim())) {
                        // The comparison ignores case and surrounding spaces; for example, saved
                        // "aa:bb" and current "AA:CC" are sent as "aa:bb###AA:CC".
                        mac_address = mac_address + "###" + mac_address_current;
                    }
                }
            } catch (Exception e) {
            }
        }

        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

        parameters.put("mac_address", mac_address);

        try {
            String respone = NetworkUtils.doPostRequest(url, parameters);
            JSONObject jsonObject = new JSONObject(respone);
            if (jsonObject.has("remain_time")) {
                long remain_time = jsonObject.getLong("remain_time");
                pAdapter = PurchaseTableAdapter.getInstance(mContext);
                // The expiry is stored as now plus remain_time in milliseconds, together with the
                // reply's code, whatever that code is.
                pAdapter.updatePurchase((Calendar.getInstance()).getTime().getTime() + remain_time, jsonObject.getInt("code"));

                if (jsonObject.getInt("code") == 200) {
                    // Set alarm
                    updateAlarm(mContext, remain_time);
                }
                // remain_time is returned as a Long for any code, while alarms are set only for
                // 200.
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
        } catch (Exception e) {
        }
        // Reached when the reply lacks remain_time or an exception occurred; only network and JSON
        // errors set mError.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    public void updateAlarm(Context ctx, long remain_time) {
        // A negative remaining time sets no alarm.
        if (remain_time >= 0) {
            // Converts milliseconds to whole days rounded down, then adds one; for example, 10
            // days and 5 hours gives 11.
            int time_1 = (int) ((remain_time / 24 / 3600 / 1000)) + 1;
            // Below 7 days no alarm is set; 11 days sets only the first alarm, 4 days out; 20 days
            // also sets the second, giving alarms after 13 and 7 days.
            if (time_1 >= 7) {
                int remain_date = time_1 - 7;
                createAlarm(ctx, ALARM_1_WEEK, remain_date);
                if (time_1 >= 13) {
                    remain_date = time_1 - 13;
                    createAlarm(ctx, ALARM_1_DATE, remain_date);
                }
            }
        }
    }

    /**
     * Opens the purchase screen, which shows the time left, time_1 days from now under request
     * code timer.
     */
    public void createAlarm(Context ctx, int timer, int time_1) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The 24L makes the product a long so large day counts do not overflow int; 4 days adds
        // 345,600,000 ms. Setting an alarm with an equal PendingIntent replaces the earlier one,
        // so repeated checks do not stack alarms.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_1 * 24L * 3600 * 1000, reminder(ctx, timer));
    }

    static PendingIntent reminder(Context ctx, int timer) {
        Intent intent = new Intent(ctx, InAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code, 444 or 555, keeps the two alarms as distinct PendingIntents;
        // rebuilding one with the same code and intent matches it, which lets
        // ConsumePurchaseWSControl cancel it.
        return PendingIntent.getActivity(ctx, timer, intent, 0);
    }
}
