/*
 * Runs the upgrade screen. preLoadData turns stored remaining time, trial state and preference
 * flag 512 into a status message and decides whether buying is allowed. A click on the upgrade
 * button starts an IabHelper purchase flow, but first fetches a customer program id through
 * SpyUpdateVersionWSControl if none is stored. The billing result returns through onActivityResult
 * to the helper and then to mPurchaseFinishedListener, which reports the plan to the server with
 * SpyPurchaseAppWSControl. The web service callbacks then refresh the message and close the
 * progress dialog.
 */
package com.daltezo.spytools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.spytools.utils.DateTimeUtils;
import com.daltezo.spytools.utils.Utilities;
import com.daltezo.spytools.utils.billing.IabHelper;
import com.daltezo.spytools.utils.billing.IabResult;
import com.daltezo.spytools.utils.billing.Inventory;
import com.daltezo.spytools.utils.billing.Purchase;
import com.daltezo.spytools.utils.network.BaseWSControl;
import com.daltezo.spytools.utils.network.SpyPurchaseAppWSControl;
import com.daltezo.spytools.utils.network.SpyUpdateVersionWSControl;
import com.daltezo.spytools.utils.network.WebServiceCommunicatorListener;

import java.util.Date;

public class InAppActivity extends BaseActivity  implements WebServiceCommunicatorListener, View.OnClickListener{
	private IabHelper mHelper;
	private String mMacAddress;
	public static final float AMOUNT = 6.5f;

	public static final String TAG = "In-App";
	
	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;
	
	/**
	 * True during the 3-second window after a purchase attempt starts; buyAppOnGoogleStore ignores
	 * clicks while it is set, and myCDT clears it.
	 */
	private boolean ready;
	private CountDownTimer myCDT;
	/**
	 * Set only by preLoadData; onClick checks it to choose between buying and showing the thanks
	 * toast.
	 */
	private boolean canPurchase;
	
	@Override
	public void initComponents() {
		// The version call runs when no customer id is stored yet or the stored version differs
		// from the current version string, and is skipped once flag 512 is set.
		if((SpyToolsPref.getLongData(this, "customer_program_id") == 0) || !SpyToolsPref.getStringData(this, "cur_version").equals(getString(R.string.txt_spytools_version_number))) {
			if(!SpyToolsPref.getFlag(this, 512)) {
				new SpyUpdateVersionWSControl(this, this).execute();
			}
		}
		
		// Interval and total are both 3000 ms, so the timer matters only for onFinish, which
		// reopens the purchase path.
		myCDT = new CountDownTimer(3000, 3000){

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				ready = false;
			}
			
		};
		
		// Setup is asynchronous; the inventory is queried only if setup succeeds and the helper
		// has not been disposed by onDestroy.
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				if (result.isSuccess() && mHelper != null) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		
		// Once flag 512 is set, the upgrade button is hidden for the life of this screen.
		if(SpyToolsPref.getFlag(this, 512)) {
			findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	   	// Have we been disposed of in the meantime? If so, quit.
	       if (mHelper == null) return;

	       // Is it a failure?
	       if (result.isFailure()) {
	           return;
	       }
	   }
	};
	
	// callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					// 7: item already owned
					if(result.getResponse() == 7) {
						long remainTimeTemp = SpyToolsPref.getLongData(InAppActivity.this, "remain_time");
						long timeGetRemain = SpyToolsPref.getLongData(InAppActivity.this, "time_get_remain");
						long remainTime = remainTimeTemp - (new Date().getTime() - timeGetRemain);
						// The already-owned response is handled like a completed purchase: flag
						// 512 is set and the button hidden locally, with no server call.
						Toast.makeText(InAppActivity.this, getString(R.string.txt_you_are_to_premium), Toast.LENGTH_SHORT).show();
						SpyToolsPref.updateFlag(getApplicationContext(), 512, true);
						findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
					} else {
	            
	            // if we were disposed of in the meantime, quit.
	            if (mHelper == null) return;

	            
	            // Failures, including a cancelled flow, end here silently with no message to the
	            // user.
	            if (result.isFailure()) {
	                return;
	            }
	            if (!verifyDeveloperPayload(purchase)) {
	            	complain(getString(R.string.txt_error_purchasing));
	                return;
	            }
	            
	            // Each SKU maps to a plan code and amount sent with the stored customer id; for
	            // example six_month sends "6m" with 6.5, and permanent sends "100y" with 6.5.
	            if(purchase.getSku().equals("com.daltezo.spytools.one_month")) {//1M
									new SpyPurchaseAppWSControl(InAppActivity.this, InAppActivity.this, SpyToolsPref.getLongData(getApplicationContext(), "customer_program_id"), "1m", 1.9f).execute();
	            } else if(purchase.getSku().equals("com.daltezo.spytools.six_month")) {//6M
									new SpyPurchaseAppWSControl(InAppActivity.this, InAppActivity.this, SpyToolsPref.getLongData(getApplicationContext(), "customer_program_id"), "6m", 6.5f).execute();
	            } else if(purchase.getSku().equals("com.daltezo.spytools.twelve_month")) {//12M
									new SpyPurchaseAppWSControl(InAppActivity.this, InAppActivity.this, SpyToolsPref.getLongData(getApplicationContext(), "customer_program_id"), "12m", 12.9f).execute();
	            } else if(purchase.getSku().equals("com.daltezo.spytools.permanent")) {//permanent
									new SpyPurchaseAppWSControl(InAppActivity.this, InAppActivity.this, SpyToolsPref.getLongData(getApplicationContext(), "customer_program_id"), "100y", 6.5f).execute();
	            	// Only the permanent branch sets flag 512 and hides the button locally; the
	            	// other plans rely on the server call alone.
	            	SpyToolsPref.updateFlag(getApplicationContext(), 512, true);
	            	findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
	            }
			} 
        }
    };
        
         // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
            }
            else {
            }
            Log.d(TAG, "End consumption flow.");
         }
    };
	
	
	void complain(String message) {
		// Every error is logged and then shown to the user through alert.
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}
	
	void alert(String message) {
		// The OK button has a null listener, so pressing it only dismisses the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	private void buyAppOnGoogleStore(String typePurchase) {
		// Guards against repeat taps: a second call within 3 seconds of the first does nothing.
		if(!ready) {
			ready = true;
			myCDT.start();
			// Without a customer id the purchase cannot be reported, so the id is fetched first;
			// onConnectionDone calls this method again with mTypePurchase once the id is stored.
			if(SpyToolsPref.getLongData(this, "customer_program_id") == 0) {
				if(Utilities.isNetworkAvailable(this)) {
					new SpyUpdateVersionWSControl(this, this).execute();
				} else {
					Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
				}
			} else {
				// An already-upgraded user gets the thanks toast instead of a second purchase
				// flow.
				if(SpyToolsPref.getFlag(this, 512)) {
					Toast.makeText(this, getString(R.string.thanks_purchase), Toast.LENGTH_SHORT).show();
					findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
				} else {
					if(Utilities.isNetworkAvailable(this)) {
						// An IllegalStateException from starting the flow is only printed, so the
						// click ends with no visible response.
						try {
							mHelper.launchPurchaseFlow(this, typePurchase, RC_REQUEST, mPurchaseFinishedListener);
						} catch(IllegalStateException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    		Log.d("Men", "cancel");
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        
        // The helper returns true when it recognises the result of its own purchase flow; any
        // other result goes to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }
    
    @Override
    public void onDestroy() {
        // Setting mHelper to null makes any late billing callback return early; it is cleared only
        // if dispose does not throw, and all exceptions are swallowed.
        super.onDestroy();
        
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
        	try {
        		mHelper.dispose();
							mHelper = null;
					} catch (IllegalArgumentException e) {
						
					} catch (Exception e) {
					}
        }
    }

	@Override
	public void addListeners() {
		findViewById(R.id.btn_upgrade_premium).setOnClickListener(this);
	}

	/**
	 * Holds the chosen SKU after the click so onConnectionDone can resume the purchase once the
	 * customer id arrives.
	 */
	String mTypePurchase;
	
	@Override
	public void onClick(View v) {
		// When buying is not allowed, a click only shows the thanks toast.
		if(canPurchase) {
			switch(v.getId()) {
			// The upgrade button is the only view that sets a SKU; any other view reuses the
			// previous value.
			case R.id.btn_upgrade_premium:
				mTypePurchase = "com.daltezo.spytools.permanent";
				break;
			}
			buyAppOnGoogleStore(mTypePurchase);
		} else {
			showToast(R.string.thanks_purchase);
		}
	}

	@Override
	public void preLoadData() {
		long remainTimeTemp = SpyToolsPref.getLongData(this, "remain_time");
		long timeGetRemain = SpyToolsPref.getLongData(this, "time_get_remain");
		boolean isTrial = SpyToolsPref.getBooleanData(this, "trial_or_not");
		// Remaining time is the stored amount minus the time elapsed since it was saved; for
		// example 86,400,000 ms stored 3,600,000 ms ago leaves 82,800,000 ms.
		long remainTime = remainTimeTemp - (new Date().getTime() - timeGetRemain);
		String message;
		//check was buy or not
		if(SpyToolsPref.getFlag(getApplicationContext(), 512)) {
			message = getString(R.string.thanks_purchase);
			findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
			canPurchase = false;
		} else if(remainTime > 0 && !isTrial) {
			message = getString(R.string.already_purchase, DateTimeUtils.parseTimeFromMiliSecond(this, remainTime));
			canPurchase = false;
		} else if(remainTime > 0 && isTrial) {
			message = getString(R.string.trial_version, DateTimeUtils.parseTimeFromMiliSecond(this, remainTime));
			canPurchase = true;
		} else {
			message = getString(R.string.expire_app);
			canPurchase = true;
		}
		((TextView) findViewById(R.id.tv_message)).setText(message);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_in_app_purchases;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Replaces the default action bar with a custom view that has a title and an icon which
		// closes the activity.
		getSupportActionBar().setDisplayShowHomeEnabled(false); //hide the icon
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_secondary, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText(getString(R.string.txt_purchase_app_new));
		ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_upgrade_nav));
		ic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}
	
	public void getMacAddressFromDevice() {
		// Prefers the stored value, then the Wi-Fi MAC address, then ANDROID_ID, and saves
		// whichever non-empty value is found.
		mMacAddress = MacAddressTableAdapter.getInstance(InAppActivity.this).getMacAddress();
		
		if(mMacAddress == null ) {
			WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			mMacAddress = info.getMacAddress();
			
			if(mMacAddress != null && mMacAddress.length() > 0 ) {
				MacAddressTableAdapter.getInstance(InAppActivity.this).addMacAddress(mMacAddress);
			} else {
				// If this is also empty, mMacAddress keeps the empty or null result and nothing is
				// stored.
				mMacAddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				
				if(mMacAddress != null && mMacAddress.length() > 0 ) {
					MacAddressTableAdapter.getInstance(InAppActivity.this).addMacAddress(mMacAddress);
				}
			}
			
		}
	}
	
	@Override
	public void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag,
			Object dataResponse) {
		
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag,
			Object dataResponse) {
		switch(flag) {
			case SPY_UPDATE_VERSION:
				// Recording the current version stops initComponents from calling the version
				// service again, unless no customer id is stored yet.
				SpyToolsPref.putData(this, "cur_version", getString(R.string.txt_spytools_version_number));
				// Resumes a pending purchase only if the user had already clicked and the call
				// produced a customer id.
				if(!TextUtils.isEmpty(mTypePurchase) && SpyToolsPref.getLongData(getApplicationContext(), "customer_program_id") > 0) {
					buyAppOnGoogleStore(mTypePurchase);
				}
				break;
			case SPY_PURCHASE_APP:
				showToast(R.string.toast_purchase_successful);
				break;
		}
		// Runs after every completed call, so the status message and canPurchase reflect the
		// latest stored data.
		preLoadData();
		dismissProgressDialog();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag,
			String errorMsg) {
		// Errors only close the progress dialog; no message is shown and any pending purchase is
		// not resumed.
		dismissProgressDialog();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag) {
		// A progress dialog is shown only for the check-purchase and purchase calls; the version
		// call opens none, although its completion still calls dismissProgressDialog.
		switch(flag) {
		case SPY_CHECK_PURCHASE:
			showProgressDialog(getString(R.string.title_update_purchase), getString(R.string.please_wait), null, false);
			break;
		case SPY_PURCHASE_APP:
			showProgressDialog(getString(R.string.title_purchase_app), getString(R.string.please_wait), null, false);
			break;
		}
	}
}
