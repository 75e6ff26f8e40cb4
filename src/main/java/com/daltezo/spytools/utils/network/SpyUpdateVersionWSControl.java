/*
 * Reports device details to the update_version endpoint and refreshes the stored purchase state
 * from the reply. doInBackground gathers a cached device id, build and OS data, app version,
 * memory size, screen resolution, the first line of /proc/cpuinfo, time zone and country into one
 * ordered form, then posts it and reads code. Codes 300 and 200 write purchase data and
 * redeem_code into SpyToolsPref, and 200 also sets the static WizardDialogs.REMAINTIME. The result
 * is true, false or null; null also covers network and JSON failures, which are reported through
 * mError.
 */
package com.daltezo.spytools.utils.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltezo.spytools.application.SpyToolsApp;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.views.WizardDialogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SpyUpdateVersionWSControl extends BaseWSControl {


	public static final String URL = "https://api.vendor.example/webservices/update_version";

	private Activity mActivity;

	public SpyUpdateVersionWSControl(Activity activity,
			WebServiceCommunicatorListener webServiceCommunicatorListener) {

		super(activity, webServiceCommunicatorListener,
				WebServiceFlag.SPY_UPDATE_VERSION);

		mActivity = activity;
	}
	
	

	@SuppressLint("NewApi")
	@Override
	protected Object doInBackground(Void... params) {
		String respone = "";

		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		
		// ANDROID_ID is read only when no device_id is stored yet, and it is then saved, so later
		// calls send the same udid.
		String device_id = SpyToolsPref.getStringData(mActivity, "device_id");
		if(TextUtils.isEmpty(device_id)){
			device_id = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			SpyToolsPref.putData(mActivity, "device_id", device_id);
		}
		
		parameters.put("udid", device_id);
		parameters.put("app_alias", "spytools");
		parameters.put("model", Build.MODEL);
		parameters.put("os", "Android");
		parameters.put("os_ver", Build.VERSION.RELEASE);
		parameters.put("os_language", Locale.getDefault().getDisplayLanguage());
		
		PackageInfo pInfo = null;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup fails, app_version is sent as "Not set" rather than left out.
		parameters.put("app_version", pInfo != null? pInfo.versionName : "Not set");
		parameters.put("device_name", Build.DEVICE);
		parameters.put("device_product", Build.MANUFACTURER);
		parameters.put("firmware_version", System.getProperty("os.version"));
		
		// API 16 and later send ActivityManager.MemoryInfo.totalMem in bytes, so 3 GiB is sent as
		// "3221225472"; older versions use SpyToolsApp.getTotalRAM().
		if(Build.VERSION.SDK_INT >= 16){
			ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			parameters.put("ram_size", new StringBuilder(String.valueOf(memInfo.totalMem)).toString());
		}else {
			parameters.put("ram_size", SpyToolsApp.getTotalRAM());
		}
		parameters.put("screen_resolution", SpyToolsApp.getStrResolution(mActivity));
		
		String[] cmdS = {"/system/bin/cat", "/proc/cpuinfo"};
		ProcessBuilder cmd;
		try{
			cmd = new ProcessBuilder(cmdS);
			
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// Only the first line of the cat output is sent. If the process prints nothing,
			// cpu_info is left out of the request, and an IOException skips it the same way.
			String aLine = br.readLine();
			if(aLine != null){
				parameters.put("cpu_info", aLine);
			}
			if (br != null)
				br.close();
			process.destroy();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		parameters.put("gpu_info", "Not set");
		
		TimeZone tz = TimeZone.getDefault();
		// Sends the short name of the default zone without daylight time, such as "GMT" or "PST".
		parameters.put("time_zone", tz.getDisplayName(false, TimeZone.SHORT));
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The network country ISO code is turned into a display name in the default locale. An
		// empty code gives an empty name, which falls back to the default locale's country and
		// then to "Not set".
		String country = new Locale("",tm.getNetworkCountryIso()).getDisplayCountry();
		
		if(country == null || (country != null && country.length() == 0)){
			country = Locale.getDefault().getDisplayCountry();
		}
		if(country == null || (country != null && country.length() == 0)){
			country = "Not set";
		}
		parameters.put("country", country);

		try {
			respone = NetworkUtils.doPostRequest(URL, parameters);

			JSONObject jsonObject = new JSONObject(respone);

			if (jsonObject.has("code")) {
				// Code 300 writes purchase data flagged false and returns true only when
				// remain_time is zero or more; a negative remain_time returns false without
				// writing anything.
				if (jsonObject.getInt("code") == 300) {
					
					if(jsonObject.getLong("remain_time") >= 0 ){
						SpyToolsPref.putPurchaseData(mActivity, false,
								jsonObject.getLong("remain_time"), new Date()
										.getTime(),
								jsonObject.getLong("customer_program_id"));
						// partner_code is read here without a has check, so a reply lacking it
						// throws into the JSONException handler and returns null after purchase
						// data has already been stored. A value of "null" in any case becomes an
						// empty redeem_code.
						String redeem_code = jsonObject.getString("partner_code") != null
								&& !jsonObject.getString("partner_code").trim()
										.toUpperCase().equals("NULL") ? jsonObject
								.getString("partner_code") : "";
						SpyToolsPref.putData(mContext, "redeem_code",
								redeem_code);
								return true;
					}
					return false;
					
				} else if (jsonObject.getInt("code") == 200) {
					// The log line divides remain_time by 1000, 24 and 3600, i.e. by 86,400,000,
					// so 172,800,000 logs 2.
					WizardDialogs.REMAINTIME = jsonObject.getLong("remain_time");
					Log.d("MEN", "RemainTime: " + new StringBuilder().append(WizardDialogs.REMAINTIME / 1000 / 24 / 3600));
					SpyToolsPref.putPurchaseData(mActivity, true,
							jsonObject.getLong("remain_time"), new Date()
									.getTime(),
							jsonObject.getLong("customer_program_id"));
					String redeem_code = jsonObject.getString("partner_code") != null
							&& !jsonObject.getString("partner_code").trim()
									.toUpperCase().equals("NULL") ? jsonObject
							.getString("partner_code") : "";
					SpyToolsPref.putData(mContext, "redeem_code", redeem_code);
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
		// Any other code, or a reply without code, also returns null.
		return null;
	}

}
