/*
 * Shows the app's settings screen: it reflects stored preferences in checkboxes and labels, opens
 * the sub-settings screens, and drives a partner-code flow over web service controls. Checkbox
 * state is read from the "flag" preference in onResume and written back as bits 1 and 2 in
 * onPause. The partner-code flow is a chain of callbacks: a version check, then either an account
 * dialog or a code dialog, then a code request. Each request reports back through the
 * WebServiceCommunicatorListener methods at the bottom. Those methods share the progress dialog
 * and mDialogTmp, the dialog that issued the current request.
 */
package com.daltezo.spytools.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.Statics;
import com.daltezo.spytools.utils.StoreLanguage;
import com.daltezo.spytools.utils.StringUtils;
import com.daltezo.spytools.utils.Utilities;
import com.daltezo.spytools.utils.network.AddRedeemCodeWSControl;
import com.daltezo.spytools.utils.network.BaseWSControl;
import com.daltezo.spytools.utils.network.CreateAccountWSControl;
import com.daltezo.spytools.utils.network.SpyUpdateVersionWSControl;
import com.daltezo.spytools.utils.network.WebServiceCommunicatorListener;
import com.daltezo.spytools.views.WheelDialog;

/**
 * Acts as the single listener for the row clicks, both checkboxes and every web service callback,
 * so the handlers dispatch on view id or on WebServiceFlag.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WebServiceCommunicatorListener {

	/**
	 * Mirror bits 1 (notify) and 2 (quick launch) of the stored "flag" preference; changes are
	 * persisted only when the screen pauses.
	 */
	private CheckBox mCbNotify, mCbQuick;
	/**
	 * Language index chosen in showDialogLanguage, shared between its single-choice callback and
	 * its OK callback.
	 */
	public int from;
	private TextView mTvRedeemCode;
	/**
	 * Stored redeem code; once non-empty, the redeem row only shows a toast instead of starting a
	 * request.
	 */
	private String mRedeemCode = "";
	/**
	 * Dialog that started the pending request, kept so onConnectionDone can dismiss it when the
	 * result arrives.
	 */
	private Dialog mDialogTmp;
	/**
	 * One spinner shared by all three request types; onConnectionOpen swaps in its message and the
	 * done or error callbacks dismiss it.
	 */
	private ProgressDialog myProgressDialog;

	@Override
	public int setLayout() {
		return R.layout.activity_setting_spy;
	}

	@Override
	public void initComponents() {
		mCbNotify = (CheckBox) findViewById(R.id.sound_on_off);
		mCbQuick = (CheckBox) findViewById(R.id.sound_on_off1);
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_updating_version));
		// Not cancelable, so the user waits until a done or error callback dismisses it.
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		mTvRedeemCode = (TextView) findViewById(R.id.tv_redeem_code);
		mRedeemCode = SpyToolsPref.getStringData(SettingActivity.this, "redeem_code");
		
		// An empty stored code shows the txt_tech placeholder instead.
		if(mRedeemCode.length() > 0){
			mTvRedeemCode.setText(mRedeemCode);
		}else{
			mTvRedeemCode.setText(R.string.txt_tech);
		}
	}

	@Override
	public void addListeners() {
		findViewById(R.id.row_audio).setOnClickListener(this);
		findViewById(R.id.row_photo).setOnClickListener(this);
		findViewById(R.id.row_video).setOnClickListener(this);
		findViewById(R.id.row_clock).setOnClickListener(this);
		findViewById(R.id.row_purchase).setOnClickListener(this);
		findViewById(R.id.row_rateapp).setOnClickListener(this);
		findViewById(R.id.row_help).setOnClickListener(this);
		findViewById(R.id.row_about).setOnClickListener(this);
		findViewById(R.id.row_notication).setOnClickListener(this);
		findViewById(R.id.row_quicklaunch).setOnClickListener(this);
		findViewById(R.id.row_language).setOnClickListener(this);
		findViewById(R.id.row_redeem_code).setOnClickListener(this);
		findViewById(R.id.row_assign_num).setOnClickListener(this);
		mCbQuick.setOnCheckedChangeListener(this);
		mCbNotify.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up format changes made in the sub-settings screens
		// opened from this one.
		preLoadData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saving here means toggles made by row clicks survive leaving the screen, since
		// onCheckedChanged stores nothing.
		saveSettingsInfo();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void saveSettingsInfo() {
		// Masks 1 and 2 match the masks that preLoadData tests, so each checkbox round-trips
		// through its own bit.
		SpyToolsPref.updateFlag(getApplicationContext(), 1,
				mCbNotify.isChecked());
		SpyToolsPref.updateFlag(getApplicationContext(), 2,
				mCbQuick.isChecked());
	}

	@Override
	public void preLoadData() {
		// Example: a stored flag of 3 checks both boxes; a flag of 2 leaves notify unchecked and
		// quick launch checked.
		boolean notify = (SpyToolsPref.getData(getApplicationContext(), "flag") & 1) != 0;
		boolean quick = (SpyToolsPref.getData(getApplicationContext(), "flag") & 2) != 0;
		int formatPhoto = SpyToolsPref.getData(getApplicationContext(), "type_photo");
		int formatClock = SpyToolsPref.getData(getApplicationContext(), "type_clock");
		mCbNotify.setChecked(notify);
		mCbQuick.setChecked(quick);
		
		String strPhoto = "", strAudio = "", strVideo = "" ;
		// Only a stored type_photo of 7 is shown as JPEG; every other value, including an unset
		// one, is shown as PNG. Likewise only a type_clock of 15 shows the 24-hour label.
		strPhoto = (formatPhoto == 7) ? "JPEG" : "PNG";
		strAudio = "WAV";
		strVideo = "MP4";
		String s = (formatClock == 15) ? getString(R.string.format_24h) : getString(R.string.format_12h);
		((TextView) findViewById(R.id.tv_format_photo)).setText(strPhoto + " "
				+ getString(R.string.format));
		((TextView) findViewById(R.id.tv_format_audio)).setText(strAudio + " "
				+ getString(R.string.format));
		((TextView) findViewById(R.id.tv_format_video)).setText(strVideo + " "
				+ getString(R.string.format));
		((TextView) findViewById(R.id.tv_format_clock)).setText(s);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.row_notication:
			// Tapping the whole row flips the checkbox; the new state is stored only in onPause.
			mCbNotify.setChecked(!mCbNotify.isChecked() ? true : false);
			break;
		case R.id.row_audio:
			Intent intent = new Intent(this, AudioSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.row_video:
			Intent intent1 = new Intent(this, VideoSettingsActivity.class);
			startActivity(intent1);
			break;
		case R.id.row_photo:
			Intent intent2 = new Intent(this, ImageSettingsActivity.class);
			startActivity(intent2);
			break;
		case R.id.row_clock:
			Intent intent4 = new Intent(this, SpyClockSettingsActivity.class);
			startActivity(intent4);
			break;
		case R.id.row_assign_num:
			Intent intent5 = new Intent(this, AssignNumberActivity.class);
			startActivity(intent5);
			break;
		case R.id.row_quicklaunch:
			mCbQuick.setChecked(!mCbQuick.isChecked() ? true : false);
			break;
		case R.id.row_purchase:
			Intent intent3 = new Intent(this, InAppActivity.class);
			startActivity(intent3);
			break;
		case R.id.row_redeem_code:
			// A stored code blocks a second entry; the request chain below runs only while none is
			// set.
			if(mRedeemCode.length() > 0){
				Toast.makeText(SettingActivity.this, getString(R.string.txt_partner_code_set_only), Toast.LENGTH_SHORT).show();
			}else{
				if(!Utilities.isNetworkAvailable(SettingActivity.this)){
					Toast.makeText(SettingActivity.this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
				}else{
					// With no customer_program_id stored, the server is asked first;
					// onConnectionDone then picks the account or code dialog.
					if(SpyToolsPref.getLongData(SettingActivity.this, "customer_program_id") == 0){
						new SpyUpdateVersionWSControl(SettingActivity.this, SettingActivity.this).execute();
					}else if((SpyToolsPref.getLongData(SettingActivity.this, "customer_id") == 0)){
						new PartnerCodeDialog(SettingActivity.this).show();
					}else{
						new PartnerCodeDialog(SettingActivity.this).show();
					}
				}
			}
			break;
		case R.id.row_language:
			showLanguageWheelDialog();
			break;
		case R.id.row_rateapp:
			// The market scheme is handled by an installed store app; starting it throws
			// ActivityNotFoundException when none is present.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				// No market app installed, fall back to the browser
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			break;
		case R.id.row_help:
			Intent intent6 = new Intent(this, HelpActivity.class);
			startActivity(intent6);
			break;
		case R.id.row_about:
			Intent intent7 = new Intent(this, AboutActivity.class);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		// Hides the default home icon and title so the inflated custom view below stands in as the
		// whole bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.actionbar_secondary, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));

		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText(getString(R.string.txt_setting));
		// The icon in the custom bar closes this screen when tapped.
		ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
		ic.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_setting_nav));
		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	private void showLanguageWheelDialog() {
		// Wheel positions index arr_language and are matched against the Statics language
		// constants below.
		String[] arrText = getResources().getStringArray(R.array.arr_language);
		WheelDialog dialog = new WheelDialog(this,
				getString(R.string.txt_setting_language), arrText, null);
		dialog.setOnClickOk(new WheelDialog.OnClickOk() {

			@Override
			public void click(int position) {
				String strLocale = "";
				// English, at 0, leaves strLocale empty: the default resources.
				switch (position) {
				case Statics.ENGLISH:
					break;
				case Statics.VIETNAME:
					strLocale = "vi";
					break;
				case Statics.CROATIAN:
					strLocale = "cr";
					break;
				case Statics.GREEK:
					strLocale = "gr";
					break;
				case Statics.MACEDONIAN:
					strLocale = "ma";
					break;
				case Statics.BRAZIALIAN:
					strLocale = "br";
					break;
				case Statics.INDONESIA:
					strLocale = "in";
					break;
				case Statics.RUSSIAN:
					strLocale = "ru";
					break;
				case Statics.SPANISH:
					strLocale = "sp";
					break;
				case Statics.UKRAINIAN:
					strLocale = "uk";
					break;
				case Statics.THAI:
					strLocale = "th";
					break;
				case Statics.JAPANESE:
					strLocale = "ja";
					break;
				case Statics.FRENCH:
					strLocale = "fr";
					break;
				case 13:
					strLocale = "zh";
					break;
				case Statics.GERMAN:
					strLocale = "gm";
					break;
				case Statics.ITALIAN:
					strLocale = "it";
					break;
				case Statics.SLOVAK:
					strLocale = "sk";
					break;
				case Statics.LATVIAN:
					strLocale = "lv";
					break;
				case Statics.CHINESE_TRADITIONAL:
					strLocale = "tw";
					break;
				case Statics.CHINESE_SIMPLIFIED:
					strLocale = "cn";
					break;
				case Statics.ROMANIAN:
					strLocale = "ro";
					break;
				case Statics.AFRIKAANS:
					strLocale = "af";
					break;

				// An unmatched position keeps an empty locale string, which is still stored if the
				// position differs.
				default:
					break;
				}
				// Only a change of language is stored. The screen then finishes; choosing the
				// already stored language leaves everything as it is.
				StoreLanguage store = StoreLanguage.getInstance(SettingActivity.this);
				if (position != store.getStore()) {
					store.setStore(position);
					store.setLocale(strLocale);
					finish();
				}
			}
		});
		dialog.show();
		// Preselects the stored language index in the wheel once it is shown.
		StoreLanguage store = StoreLanguage.getInstance(SettingActivity.this);
		dialog.setCurItem(store.getStore());

	}

	/**
	 * Collects a partner code and sends it with AddRedeemCodeWSControl; the outcome arrives in
	 * onConnectionDone under ADD_PROMOTECODE.
	 */
	private class PartnerCodeDialog extends Dialog{

		private Context mContext;
		private EditText mEdtCode;
		
		public PartnerCodeDialog(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_partnercode);

			Window w = getWindow();
			WindowManager.LayoutParams wlp = w.getAttributes();
			// Centres the dialog and stretches it to the full window width.
			wlp.gravity = Gravity.CENTER;
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			w.setAttributes(wlp);

			initView();
		}

		private void initView() {
			mEdtCode = (EditText) findViewById(R.id.et_code);
			findViewById(R.id.btn_yes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(validInput()){
								// An empty field only shows a toast; no request is sent.
								if(mEdtCode.length() == 0){
									Toast.makeText(mContext, mContext.getString(R.string.txt_please_input_redeemcode), Toast.LENGTH_SHORT).show();
								}else{
									if(Utilities.isNetworkAvailable(mContext)){
										// Recorded before the request starts so the success
										// callback can close this dialog.
										mDialogTmp = PartnerCodeDialog.this;
										new AddRedeemCodeWSControl(mContext, SettingActivity.this, mEdtCode.getText().toString()).execute();
									}else{
										Toast.makeText(mContext, mContext.getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
			findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing here leaves the redeem code unset, so the next tap on the row starts
					// the chain again.
					PartnerCodeDialog.this.dismiss();
				}
			});
		}

		private boolean validInput() {
		
			return true;
		}

	}

	
	/**
	 * Collects name, email and password for CreateAccountWSControl. It is shown from the
	 * SPY_UPDATE_VERSION callback when no customer id is stored.
	 */
	private class AccountDialog extends Dialog {

		private Context mContext;
		private EditText etName, etMail, etPass, etConfirm;

		public AccountDialog(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_account_wizard);

			Window w = getWindow();
			WindowManager.LayoutParams wlp = w.getAttributes();
			wlp.gravity = Gravity.CENTER;
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			w.setAttributes(wlp);

			initView();
		}

		private void initView() {
			etName = (EditText) findViewById(R.id.et_name);
			etMail = (EditText) findViewById(R.id.et_mail);
			etPass = (EditText) findViewById(R.id.et_pass);
			etConfirm = (EditText) findViewById(R.id.et_confirm);

			findViewById(R.id.btn_yes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (validInput()) {
								if(Utilities.isNetworkAvailable(mContext)){
									// Recorded so the CREATE_ACCOUNT callback can dismiss this
									// dialog and open the code dialog in its place.
									mDialogTmp = AccountDialog.this;
									// The password is sent as typed, while validInput compares the
									// trimmed texts.
									new CreateAccountWSControl(mContext, SettingActivity.this, etName.getText().toString(), etMail.getText().toString(), etPass.getText().toString()).execute();
								}
								else
									Toast.makeText(mContext, mContext.getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
							}
						}
					});
			findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AccountDialog.this.dismiss();
				}
			});
		}

		/**
		 * Checks run in order and only the first failure is toasted. All fields blank gives
		 * txt_no_data; a name with mail "x" gives txt_email_invalid.
		 */
		private boolean validInput() {
			boolean flag = false;
			if (etName.length() == 0 && etMail.length() == 0
					&& etPass.length() == 0 && etConfirm.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_no_data),
						Toast.LENGTH_SHORT).show();
			} else if (etName.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_name_blank),
						Toast.LENGTH_SHORT).show();
			} else if (etMail.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_email_blank),
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isEmailValid(etMail.getText().toString())) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_email_invalid),
						Toast.LENGTH_SHORT).show();
			} else if (etPass.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_password_blank),
						Toast.LENGTH_SHORT).show();
			} else if (etConfirm.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_password_blank),
						Toast.LENGTH_SHORT).show();
			} else if (!etPass.getText().toString().trim()
					.equals(etConfirm.getText().toString().trim())) {
				Toast.makeText(mContext, mContext.getString(R.string.txt_password_not_match),
						Toast.LENGTH_SHORT).show();
			}else{
				flag = true;
			}
			return flag;
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Alternative language picker built on a single-choice AlertDialog. Unlike the wheel, it maps
	 * English and any unmatched index to "en".
	 */
	public void showDialogLanguage() {
		StoreLanguage store = StoreLanguage.getInstance(this);
		from = store.getStore();
		CharSequence[] choice = getResources().getStringArray(
				R.array.arr_language);
		AlertDialog.Builder alert = new AlertDialog.Builder(
				SettingActivity.this);
		alert.setTitle(getString(R.string.txt_setting_language));
		// Preselects the stored index; each tap only updates from, and the mapping runs on OK.
		alert.setSingleChoiceItems(choice, from,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						from = which;
					}
				});
		alert.setPositiveButton(getString(R.string.txt_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strLocale = "";
						switch (from) {
						case Statics.ENGLISH:
							strLocale = "en";
							break;
						case Statics.VIETNAME:
							strLocale = "vi";
							break;
						case Statics.CROATIAN:
							strLocale = "cr";
							break;
						case Statics.GREEK:
							strLocale = "gr";
							break;
						case Statics.MACEDONIAN:
							strLocale = "ma";
							break;
						case Statics.BRAZIALIAN:
							strLocale = "br";
							break;
						case Statics.INDONESIA:
							strLocale = "in";
							break;
						case Statics.RUSSIAN:
							strLocale = "ru";
							break;
						case Statics.SPANISH:
							strLocale = "sp";
							break;
						case Statics.UKRAINIAN:
							strLocale = "uk";
							break;
						case Statics.THAI:
							strLocale = "th";
							break;
						case Statics.JAPANESE:
							strLocale = "ja";
							break;
						case Statics.FRENCH:
							strLocale = "fr";
							break;

						case Statics.GERMAN:
							strLocale = "gm";
							break;
						case Statics.ITALIAN:
							strLocale = "it";
							break;
						case Statics.SLOVAK:
							strLocale = "sl";
							break;
						case Statics.LATVIAN:
							strLocale = "la";
							break;
						case Statics.CHINESE_TRADITIONAL:
							strLocale = "ct";
							break;
						case Statics.CHINESE_SIMPLIFIED:
							strLocale = "cs";
							break;
						case Statics.ROMANIAN:
							strLocale = "ro";
							break;
						case Statics.AFRIKAANS:
							strLocale = "af";
							break;

						default:
							strLocale = "en";
							break;
						}
						StoreLanguage store = StoreLanguage.getInstance(SettingActivity.this);
						// On a change it stores the index and locale, sets result code 100 for the
						// caller and finishes.
						if (from != store.getStore()) {
							store.setStore(from);
							store.setLocale(strLocale);
							setResult(100);
							finish();
						}
					}
				});

		alert.show();
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag) {
		// Each request type shows the shared spinner; only the version check uses its own message.
		if(flag == BaseWSControl.WebServiceFlag.CREATE_ACCOUNT){
			myProgressDialog.setMessage(getString(R.string.txt_progressing));
			myProgressDialog.show();
		}else if(flag == BaseWSControl.WebServiceFlag.ADD_PROMOTECODE){
			myProgressDialog.setMessage(getString(R.string.txt_progressing));
			myProgressDialog.show();
		}else if(flag == BaseWSControl.WebServiceFlag.SPY_UPDATE_VERSION){
			myProgressDialog.setMessage(getString(R.string.txt_checking_partner_code));
			myProgressDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag,
			String error) {
		if(flag == BaseWSControl.WebServiceFlag.CREATE_ACCOUNT){
			myProgressDialog.dismiss();
		}else if(flag == BaseWSControl.WebServiceFlag.ADD_PROMOTECODE){
			myProgressDialog.dismiss();
		}else if(flag == BaseWSControl.WebServiceFlag.SPY_UPDATE_VERSION){
			myProgressDialog.dismiss();
		}
		// The error toast appears for any flag, while the spinner is dismissed only for the three
		// known flags.
		showToast(R.string.txt_error);
	}

	@Override 
	public void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag,
			Object result) {
		if(flag == BaseWSControl.WebServiceFlag.CREATE_ACCOUNT){
			myProgressDialog.dismiss();
			// The account result is read as a Long: -1 is a general error and -2 and -3 share one
			// message. Any other value, such as 57, counts as success.
			if((Long)result == -1){
				Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
			}else if((Long)result == -2){
				Toast.makeText(this, getString(R.string.txt_email_pass_not_validate), Toast.LENGTH_SHORT).show();
			}else if((Long)result == -3){
				Toast.makeText(this, getString(R.string.txt_email_pass_not_validate), Toast.LENGTH_SHORT).show();
			}else{
				// If a code is already stored, account creation just closes its dialog. Otherwise
				// the code dialog follows so the user can enter one straight away.
				if(SpyToolsPref.getStringData(SettingActivity.this, "redeem_code").length() > 0)
					mDialogTmp.dismiss();
				else{
					if(mDialogTmp != null){
						mDialogTmp.dismiss();
						new PartnerCodeDialog(SettingActivity.this).show();
					}
				}
			}
		}else if(flag == BaseWSControl.WebServiceFlag.ADD_PROMOTECODE){
			myProgressDialog.dismiss();
			// Only a Boolean result is acted on; any other type just closes the spinner with no
			// message.
			if(result instanceof Boolean){
				if((Boolean)result){
					Toast.makeText(SettingActivity.this, getString(R.string.txt_partnercode_success), Toast.LENGTH_SHORT).show();
					mDialogTmp.dismiss();
					// The label is taken from the stored redeem_code preference rather than the
					// typed text, and it changes only if that key is non-empty.
					mRedeemCode = SpyToolsPref.getStringData(SettingActivity.this, "redeem_code");
					if(mRedeemCode.length() > 0){
						mTvRedeemCode.setText(mRedeemCode);
					}
				}else
					Toast.makeText(SettingActivity.this, getString(R.string.txt_partner_code_incorrect), Toast.LENGTH_SHORT).show();
			}
		}else if(flag == BaseWSControl.WebServiceFlag.SPY_UPDATE_VERSION){
			myProgressDialog.dismiss();
			// Re-reads the stored code after the version check so the screen reflects whatever the
			// server round trip left in preferences.
			mRedeemCode = SpyToolsPref.getStringData(SettingActivity.this, "redeem_code");
			if(mRedeemCode.length() == 0){
				// A known customer goes straight to code entry; otherwise an account must be
				// created first.
				if(SpyToolsPref.getLongData(SettingActivity.this, "customer_id") > 0)
					new PartnerCodeDialog(SettingActivity.this).show();
				else
					new AccountDialog(SettingActivity.this).show();
			}else{
				// A code already present is shown in place of the placeholder, and no dialog
				// opens.
				mTvRedeemCode.setText(mRedeemCode); 
			}
		}
	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag,
			Object data) {
		
	}
}
