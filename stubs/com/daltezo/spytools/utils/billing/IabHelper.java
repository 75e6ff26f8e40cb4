package com.daltezo.spytools.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Play in-app billing (not Google's code): setup succeeds, the inventory is
 * empty and every purchase flow ends unpaid (response 1, cancelled), so nothing is ever bought.
 *
 * TEST ONLY: paidForTests is set by test code alone, to make the next purchase flows end paid with a
 * Purchase of the asked SKU. No app code sets it.
 */
public class IabHelper {

	/** Test only: when true, purchase flows end paid. */
	public static boolean paidForTests;

	private boolean mDebugLog;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (mDebugLog) {
			Log.d("IabHelper", "Purchase flow for " + sku + (paidForTests ? ": paid" : ": unpaid"));
		}
		if (paidForTests) {
			listener.onIabPurchaseFinished(new IabResult(0), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(1), null);
		}
	}

	/**
	 * No purchase flow starts an activity here, so no result is ever the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
