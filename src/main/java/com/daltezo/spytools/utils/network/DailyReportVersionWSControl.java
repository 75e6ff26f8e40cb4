/*
 * Sends the locally stored daily "home" report times to the daily_report endpoint and hands back
 * the server's JSON reply as a string. getDailyReport reads rows from DailyReportTableAdapter,
 * getJsonFromType wraps their timestamps into a typed JSON object, and doInBackground posts the
 * resulting array. The static IsAsyncTaskDone flag is cleared whenever an instance is constructed
 * and set again in onPostExecute, so other code can check whether the latest upload has finished.
 */
package com.daltezo.spytools.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.daltezo.spytools.controls.dbadapters.DailyReportTableAdapter;
import com.daltezo.spytools.objects.DailyReportObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") 
public class DailyReportVersionWSControl extends BaseWSControl {

	public static final int ALARM_1_DATE = 555;
	public static final int ALARM_1_WEEK = 444;
	public static final int ALARM_EXPERI = 666;
	public static final int TIMER_1 = 1;
	private Context mContext;

	/**
	 * Shared by all instances: if a second control is constructed while the first is running, the
	 * flag turns true as soon as either one reaches onPostExecute.
	 */
	public static boolean IsAsyncTaskDone = true;

	public DailyReportVersionWSControl(Context aContext,
			WebServiceCommunicatorListener webServiceCommunicatorListener) {
		super(aContext, webServiceCommunicatorListener,
				WebServiceFlag.DAILY_REPORT);
		this.mContext = aContext;
		IsAsyncTaskDone = false;
	}

	@SuppressLint("DefaultLocale") 
	@Override 
	protected Object doInBackground(Void... params) {
		String s = null;

		JSONArray jsArrData = getDailyReport(this.mContext);

		if (jsArrData == null) {
			return s;
		}
		
		String url = "https://api.vendor.example/webservices/daily_report";
		
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		// datas carries the whole array as one JSON text field, e.g.
		// [{"type":"home","times":[{"time":"..."}]}].
		parameters.put("datas", jsArrData.toString());
		parameters.put("os", "Android");
		parameters.put("app_alias", "spytools");

		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);

			JSONObject jsonObject = new JSONObject(respone);
			// The reply is parsed and then re-serialised, so a body that is not a JSON object ends
			// in the JSONException handler and null is returned.
			s = jsonObject.toString();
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

		}
		return s;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Set after super.onPostExecute returns, so code polling the flag sees true only after the
		// base handling has run.
		IsAsyncTaskDone = true;
	}

	@SuppressLint("NewApi")
	public String getResolution() {
		Point size = new Point();
		int w = 0;
		int h = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager w1 = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			w1.getDefaultDisplay().getRealSize(size);
			w = size.x;
			h = size.y;
		} else {
			Display d = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			w = d.getWidth();
			h = d.getHeight();
		}
		int DPI = (int) (DisplayMetrics.DENSITY_DEFAULT * mContext.getResources().getDisplayMetrics().density);
		return String.valueOf(w) + "x" + String.valueOf(h) + ", "
				+ String.valueOf(DPI) + "dpi";
	}
	
	public JSONArray getDailyReport(Context context) {
		DailyReportTableAdapter dailyReportTableAdapter = DailyReportTableAdapter
				.getInstance(context);
		// A fresh array is returned on every call, never null, and only the "home" type is
		// collected.
		JSONArray jsArrData = new JSONArray();

		// Report Home
		ArrayList<DailyReportObject> arrsHome = dailyReportTableAdapter
				.getAllReport("home");

		// Json Home
		JSONObject jsonObject = getJsonFromType("home",
				arrsHome);
		// getJsonFromType puts "type" before anything else, so the object is non-empty even with
		// no rows, and an entry with an empty times array is still sent.
		if (jsonObject != null && jsonObject.length() > 0) {
			jsArrData.put(jsonObject);
		}

		return jsArrData;
	}

	public JSONObject getJsonFromType(String type,
			ArrayList<DailyReportObject> arrs) {
		JSONObject jsObject = null;
		try {
			jsObject = new JSONObject();
			jsObject.put("type", type);
			JSONArray jsonArrs = new JSONArray();
			for (DailyReportObject item : arrs) {
				JSONObject object = new JSONObject();
				// Each timestamp is treated as epoch milliseconds by the Date constructor and
				// formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				object.put("time", sdf.format(new Date(item.getTime())));
				jsonArrs.put(object);
			}
			jsObject.put("times", jsonArrs);
			return jsObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObject;
	}

	

}
