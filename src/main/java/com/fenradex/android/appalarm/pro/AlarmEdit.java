/*
 * Edits one alarm inside a fragment. On load it either builds a new alarm item, preset to the
 * current time and a default label, or fetches a stored one by id, then mirrors its fields into
 * checkboxes and text rows. Row clicks open pickers, dialogs and chooser screens; their callbacks
 * write into the shared mAlarmItem by string key and call the matching vUpdate method to redraw
 * that row. OK writes the item to the database adapter and, when the alarm is enabled, starts
 * AalService; Cancel goes back without writing anything to the database.
 */
package com.fenradex.android.appalarm.pro;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.LockScreenActivity;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.fragments.BaseFragment;
import com.daltezo.spytools.views.MaterialDialog;

import java.util.Calendar;

public class AlarmEdit extends BaseFragment {

	/**
	 * An id of -1 asks loadAlarmFromIntent for a fresh alarm; any other value is looked up in the
	 * database adapter.
	 */
	public AlarmEdit(long idAlarm) {
		mIdAlarm = idAlarm;
	}

	/**
	 * Leaves mIdAlarm at 0, so setIdAlarm must be called before preLoadData if another id is
	 * wanted.
	 */
	public AlarmEdit() {
	};

	public static final int DIALOG_PICK_TIME = 1;
	public static final int DIALOG_PICK_APP_TYPE = 3;
	public static final int DIALOG_PICK_BACKUP_OPTION = 2;

	public static final int DIALOG_PICK_WIFI_FAILED_ACTION = 4;
	public static final int DIALOG_WARN_STOP_APP = 5;
	public static final int DIALOG_BITLY = 6;

	/**
	 * Request codes passed to startActivityForResult or to chooser dialogs so a returned result
	 * can be matched to its request; keep each value unique within this group.
	 */
	public static final int ACTION_CHOOSE_APP = 2;
	public static final int ACTION_CHOOSE_REPEAT = 3;
	public static final int ACTION_CHOOSE_RINGTONE = 4;
	public static final int ACTION_CHOOSE_MEDIA_VOLUME = 5;
	public static final int ACTION_CUSTOM_INTENT = 6;

	public static final int ACTION_CHOOSE_TIMEOUT_BATT = 7;
	public static final int ACTION_CHOOSE_TIMEOUT_PLUG = 8;
	public static final int ACTION_INPUT_NET_TEST_URL = 9;
	public static final int ACTION_CHOOSE_WIFI_WAIT_TIME = 10;
	public static final int ACTION_CHOOSE_FROM_PROVIDER = 11;
	public static final int ACTION_CHOOSE_MUTE_SNOOZE_TIME = 12;
	public static final int ACTION_CREATE_HOME_SCREEN_SHORTCUT = 14;
	public static final int FETCH_HOME_SCREEN_SHORTCUT = 15;

	public static final int ACTION_CHOOSE_APP_CUSTOM = 16;
	public static final int ACTION_INPUT_LABEL = 17;
	public static final int CTX_EDIT_INTENT = 18;
	public static final int CTX_SHARE_INTENT = 19;

	/**
	 * Read only in loadAlarmFromIntent, where -1 means a new alarm.
	 */
	private long mIdAlarm;
	/**
	 * The alarm being edited, shared by every listener; edits stay in memory until OK saves them
	 * through the database adapter.
	 */
	private AlarmItem mAlarmItem;

	private LinearLayout mLlEnabled;
	private LinearLayout mLlTime;
	private LinearLayout mLlAppSelect;
	private LinearLayout mLlRepeat;
	private LinearLayout mLlSetMediaVolume;
	private LinearLayout mLlMediaVolume;
	private LinearLayout mLlDontLaunchOnCall;
	private LinearLayout mLlLabel;
	private ImageView mIvAppIcon;

	private CheckBox mChkEnabled;
	private CheckBox mChkDontLaunchOnCall;
	private CheckBox mChkSetMediaVolume;

	private TextView mTvTime;
	private TextView mTvApp;
	private TextView mTvRepeat;
	private TextView mTvMediaVolume;
	private TextView mTvRingtone;
	private TextView mTvLabel;
	private EditText mEtLabel;
	/**
	 * Kept in a field so the label dialog's button handlers can dismiss the dialog they belong to.
	 */
	private MaterialDialog mMaterialDialog;
	private ScrollView mSvScroller;
	private TextView mTvTitle;
	/**
	 * Writes the picked hour and minute into the item, then redraws the time row from the item
	 * rather than from the picker.
	 */
	private OnTimeSetListener mOnTimeSetListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mAlarmItem.set("alarm_hour", hourOfDay);
			mAlarmItem.set("alarm_minute", minute);
			vUpdateTime();
		}
	};

	@Override
	protected void initComponents() {
		// Must be found here because loadAlarmFromIntent sets the title text during preLoadData,
		// which would fail on a null view.
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);

	}

	@Override
	public int setLayout() {
		return R.layout.alarm_edit;
	}

	@Override
	protected void addListener() {
		getView().findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is saved before going back; doAlarmSet saves it again and
						// starts the service only for an enabled alarm, so a disabled one is just
						// stored.
						LockScreenActivity.mDbAdapter.saveAlarm(mAlarmItem);
						getActivity().onBackPressed();
						if (mAlarmItem.getBool("alarm_enabled")) {
							doAlarmSet();
						}
					}
				});

		getView().findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Discards in-memory edits, since nothing is saved on this path.
						getActivity().onBackPressed();
					}
				});
	}

	@Override
	public void preLoadData() {
		// Views must be found before the alarm is loaded into them, and listeners are attached
		// only after loading, so the initial setChecked calls do not fire change handlers.
		findViews();
		loadAlarmFromIntent();
		assignListeners();
	}

	private void findViews() {
		mSvScroller = (ScrollView) getView().findViewById(
				R.id.ea_sv_full_scroller);
		mLlEnabled = (LinearLayout) getView().findViewById(
				R.id.ea_ll_alarm_enabled);
		mLlTime = (LinearLayout) getView().findViewById(R.id.ea_ll_alarm_time);
		mLlAppSelect = (LinearLayout) getView().findViewById(R.id.ea_ll_app);
		mLlRepeat = (LinearLayout) getView().findViewById(
				R.id.ea_ll_alarm_repeat);
		mLlSetMediaVolume = (LinearLayout) getView().findViewById(
				R.id.ea_ll_set_media_volume);
		mLlMediaVolume = (LinearLayout) getView().findViewById(
				R.id.ea_ll_media_volume);
		mLlDontLaunchOnCall = (LinearLayout) getView().findViewById(
				R.id.ea_ll_dont_launch_on_call);
		mLlLabel = (LinearLayout) getView().findViewById(R.id.ea_ll_label);

		mChkEnabled = (CheckBox) getView().findViewById(
				R.id.ea_chk_alarm_enabled);
		mChkDontLaunchOnCall = (CheckBox) getView().findViewById(
				R.id.ea_chk_dont_launch_on_call);
		mChkSetMediaVolume = (CheckBox) getView().findViewById(
				R.id.ea_chk_set_media_volume);

		mTvTime = (TextView) getView().findViewById(R.id.ea_tv_time);
		mTvApp = (TextView) getView().findViewById(R.id.ea_tv_app_name);
		mTvRepeat = (TextView) getView().findViewById(R.id.ea_tv_alarm_repeat);
		mTvMediaVolume = (TextView) getView().findViewById(
				R.id.ea_tv_media_volume);
		mTvLabel = (TextView) getView().findViewById(R.id.ea_tv_label);

		mIvAppIcon = (ImageView) getView().findViewById(R.id.ea_iv_app_icon);
		mTvRingtone = (TextView) getView().findViewById(R.id.tv_ringtone);
	}

	private void loadAlarmFromIntent() {
		// -1 selects the add path; any other id, including the default 0, goes to getAlarmById.
		if (mIdAlarm == -1) {
			mTvTitle.setText(getActivity().getString(R.string.al_menu_add));
			mAlarmItem = LockScreenActivity.mDbAdapter.getNewAlarm();
			Calendar cal = Calendar.getInstance();
			// Presets the current clock time, so an editor opened at 07:45 starts with hour 7 and
			// minute 45.
			mAlarmItem.set("alarm_hour",
					cal.get(Calendar.HOUR_OF_DAY));
			mAlarmItem.set("alarm_minute",
					cal.get(Calendar.MINUTE));
			mAlarmItem.set("alarm_label", getActivity()
					.getString(R.string.txt_alarm));
		} else {
			mTvTitle.setText(getActivity().getString(R.string.edit_alarm_title));
			mAlarmItem = LockScreenActivity.mDbAdapter.getAlarmById(mIdAlarm);
		}

		loadAlarmFromGlobal();
	}

	private void loadAlarmFromGlobal() {

		// No change listeners are attached yet, so these calls only show stored values and write
		// nothing back to the item.
		mChkEnabled.setChecked(mAlarmItem
				.getBool("alarm_enabled"));
		mChkDontLaunchOnCall.setChecked(mAlarmItem
				.getBool("alarm_dont_launch_call"));

		mChkSetMediaVolume.setChecked(mAlarmItem
				.getBool("alarm_set_media_volume"));

		vUpdateTime();
		vUpdateRepeat();
		vUpdateApp();
		// true reloads the ringtone title; false for media volume means the row is shown or hidden
		// without scrolling.
		vUpdateBackup(true);
		vUpdateMediaVolume(false);
		vUpdateLabel();
	}

	public void vUpdateTime() {
		mTvTime.setText(mAlarmItem.getAlarmText(getActivity()));
	}

	public void vUpdateApp() {
		PackageManager pm = getActivity().getPackageManager();
		mTvApp.setText(mAlarmItem.getAppName(pm, getActivity()));

		// Set it in the icon view
		mAlarmItem.setAppIconInImageView(mIvAppIcon, pm);
		// Every app change rechecks for the stop or restart conflict, so picking a shortcut can
		// pop up the warning dialog.
		checkCustomAppPackage();

	}

	public void vUpdateLabel() {
		String label = mAlarmItem.getString("alarm_label");
		// A null or blank label shows the prompt text instead, for example "  " shows
		// ea_label_msg, while the stored value stays unchanged.
		if (label == null || label.trim().equals("")) {
			label = getString(R.string.ea_label_msg);
		}

		mTvLabel.setText(label);
	}

	public void vUpdateRepeat() {
		mTvRepeat.setText(mAlarmItem.getRepeatText(getActivity()));
	}

	public void vUpdateBackup(boolean reloadBackupName) {
		// With false nothing happens, so the ringtone title keeps whatever was shown before.
		if (reloadBackupName) {
			try {
				Ringtone r = RingtoneManager.getRingtone(getActivity(),
						Uri.parse(mAlarmItem.getString("backup_alarm")));
				mTvRingtone.setText(r.getTitle(getActivity()));
			} catch (Exception e) {
				// The stored URI failed to give a title, so the default ringtone URI is written
				// into the item and tried next.
				try {
					mAlarmItem.set("backup_alarm", RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
							.toString());
					Ringtone r = RingtoneManager
							.getRingtone(getActivity(), Uri.parse(mAlarmItem
									.getString("backup_alarm")));
					mTvRingtone.setText(r.getTitle(getActivity()));
				} catch (Exception e1) {
					// Last fallback, a valid ringtone URI from RingtoneManager; if this fails too,
					// the row text is left unchanged and backup_alarm keeps the last URI written.
					try {
						mAlarmItem
								.set("backup_alarm",
										RingtoneManager
												.getValidRingtoneUri(
														getActivity()
																.getBaseContext())
												.toString());
						Ringtone r = RingtoneManager.getRingtone(
								getActivity(),
								Uri.parse(mAlarmItem
										.getString("backup_alarm")));
						mTvRingtone.setText(r.getTitle(getActivity()));
					} catch (Exception e2) {

					}
				}
			}

		}
	}

	public void vUpdateMediaVolume(boolean doScroll) {
		if (mAlarmItem.getBool("alarm_set_media_volume")) {
			mLlMediaVolume.setVisibility(View.VISIBLE);
			mTvMediaVolume.setText(mAlarmItem.getMediaVolumeText(getActivity()));
			if (doScroll) {
				// Only when the user ticks the box, to bring the newly shown volume row into view
				// by 100 pixels.
				mSvScroller.smoothScrollBy(0, 100);
			}
		} else {

			mLlMediaVolume.setVisibility(View.GONE);
		}
	}

	public void vUpdateWifi() {
		vUpdateBackup(false);
	}

	private void assignListeners() {

		// The enabled, don't-launch-on-call and set-media-volume rows only flip their checkbox;
		// the item is written by the checkbox change listeners.
		mLlEnabled.setOnClickListener(mLlEnabledOnClick);
		mLlTime.setOnClickListener(mLlTimeOnClick);
		mLlAppSelect.setOnClickListener(mLlAppSelectOnClick);
		mLlRepeat.setOnClickListener(mLlRepeatOnClick);
		mLlDontLaunchOnCall.setOnClickListener(mLlDontLaunchOnCallOnClick);
		mLlSetMediaVolume.setOnClickListener(mLlSetMediaVolumeOnClick);
		mLlMediaVolume.setOnClickListener(mLlMediaVolumeOnClick);
		mLlLabel.setOnClickListener(mLlLabelOnClick);

		mChkEnabled.setOnCheckedChangeListener(mChkEnabledOnChange);
		mChkDontLaunchOnCall
				.setOnCheckedChangeListener(mChkDontLaunchOnCallOnChange);
		mChkSetMediaVolume.setOnCheckedChangeListener(mChkSetMediaVolumeOnChange);

		// Opens the system ringtone picker for alarm sounds, with silent hidden and default shown,
		// preselecting the current backup_alarm URI; it is started from the activity, so the
		// result arrives in the activity under ACTION_CHOOSE_RINGTONE.
		getView().findViewById(R.id.row_ringtone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_ringtone));
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
						intent.putExtra(
								RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
								Uri.parse(mAlarmItem
										.getString("backup_alarm")));
						getActivity().startActivityForResult(intent,
								ACTION_CHOOSE_RINGTONE);
					}
				});
	}

	private OnClickListener mLlEnabledOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mChkEnabled.setChecked(!mChkEnabled.isChecked());
		}
	};
	private OnClickListener mLlTimeOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker uses 24-hour mode only when the stored type_clock preference equals 15;
			// any other value gives 12-hour mode.
			boolean is24 = SpyToolsPref.getData(getActivity(), "type_clock") == 15;
			new TimePickerDialog(getActivity(), mOnTimeSetListener,
					mAlarmItem.getInt("alarm_hour"), mAlarmItem
							.getInt("alarm_minute"), is24).show();
		}
	};
	private OnClickListener mLlAppSelectOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Item positions in app_type_option must match the cases in mAppTypeDialogOnClick.
			AlertDialog.Builder adb2 = new AlertDialog.Builder(getActivity());
			adb2.setTitle(R.string.ea_ti_app);
			adb2.setItems(getResources().getStringArray(R.array.app_type_option),
					mAppTypeDialogOnClick);
			adb2.create().show();
		}
	};
	private OnClickListener mLlDontLaunchOnCallOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mChkDontLaunchOnCall.setChecked(!mChkDontLaunchOnCall.isChecked());
		}
	};
	@SuppressWarnings("unused")
	private OnClickListener mLlWifiOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private OnClickListener mLlSetMediaVolumeOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mChkSetMediaVolume.setChecked(!mChkSetMediaVolume.isChecked());
		}
	};
	private OnClickListener mLlMediaVolumeOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chooser gets the current volume and this fragment as its callback target.
			new VolumeChooser(getActivity(), mAlarmItem
					.getInt("alarm_media_volume"), AlarmEdit.this).show();
		}
	};
	@SuppressWarnings("unused")
	private OnClickListener mLlWifiWaitTimeOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new TimeChooser(getActivity(), R.string.tch_ti_wifi_wait,
					R.string.tch_lm_wifi_wait, mAlarmItem
							.getInt("alarm_wifi_wait_time"), AlarmEdit.this).show();
		}
	};
	@SuppressWarnings("unused")
	private OnClickListener mLlWifiFailedActionOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder adb3 = new AlertDialog.Builder(getActivity());
			adb3.setTitle(R.string.ea_ti_wifi_failed);
			adb3.setItems(getResources().getStringArray(R.array.wifi_fail_option),
					mWifiFailedDialogOnClick);
			adb3.create().show();

		}
	};
	@SuppressWarnings("unused")
	private OnClickListener mLlTurnOffWifiOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private OnClickListener mLlLabelOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mMaterialDialog = new MaterialDialog(getActivity())
					.setTitle(getString(R.string.ea_ti_label))
					.setMessage(getString(R.string.ea_label_msg))
					.setPositiveButton("OK", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty field shows a toast and leaves the dialog open; only
							// non-empty text is stored and the dialog closed.
							if (mEtLabel.length() == 0) {
								Toast.makeText(
										getActivity(),
										getActivity().getString(
												R.string.txt_label_not_blank),
										Toast.LENGTH_SHORT).show();
							} else {
								getAlarmItem().set(
										"alarm_label",
										mEtLabel.getText().toString());
								vUpdateLabel();
								mMaterialDialog.dismiss();
							}
						}
					})
					.setNegativeButton("CANCEL", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					});

			mEtLabel = new EditText(getActivity());

			// Prefilled with the default label, then replaced by the stored label when it is
			// non-empty.
			mEtLabel.setText(getActivity().getString(R.string.txt_alarm));
			if (getAlarmItem().getString("alarm_label").length() > 0) {
				mEtLabel.setText(getAlarmItem().getString(
						"alarm_label"));
			}
			mMaterialDialog.setContentView(mEtLabel);
			mMaterialDialog.show();
		}
	};

	private OnCheckedChangeListener mChkEnabledOnChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mAlarmItem.set("alarm_enabled", isChecked);
		}
	};
	@SuppressWarnings("unused")
	private OnCheckedChangeListener mChkTurnOffWifiOnChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mAlarmItem.set("alarm_turn_off_wifi", isChecked);
		}
	};
	private DialogInterface.OnClickListener mAppTypeDialogOnClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			// 0 opens the in-app chooser, 1 the system shortcut picker, 2 the home screen provider
			// list, and 3 clears the app target; any other index does nothing.
			switch (which) {
			case 0:
				new AppChooser(getActivity(), AlarmEdit.this, ACTION_CHOOSE_APP).show();
				break;
			case 1:
				// ACTION_PICK_ACTIVITY wrapping an ACTION_CREATE_SHORTCUT intent lists the apps
				// that can create shortcuts.
				Intent i = new Intent(Intent.ACTION_PICK_ACTIVITY);
				Intent ii = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				i.putExtra(Intent.EXTRA_INTENT, ii);
				i.putExtra(Intent.EXTRA_TITLE,
						getString(R.string.create_shortcut));
				getActivity().startActivityForResult(i,
						ACTION_CREATE_HOME_SCREEN_SHORTCUT);
				break;
			case 2:
				Intent i2 = new Intent(getActivity().getBaseContext(),
						ProviderList.class);
				i2.putExtra(ProviderList.EXTRA_PROVIDER,
						ProviderList.PROVIDER_HOMESCREEN);
				getActivity().startActivityForResult(i2,
						ACTION_CHOOSE_FROM_PROVIDER);
				break;
			// Clears the package and every custom intent field so the alarm has no app target,
			// then redraws the app row.
			case 3:
				mAlarmItem.set("alarm_package_name", "");
				mAlarmItem.set("alarm_custom_action", "");
				mAlarmItem.set("alarm_custom_data", "");
				mAlarmItem.set("alarm_custom_type", "");
				vUpdateApp();
				break;
			default:
				break;
			}
		}
	};
	private DialogInterface.OnClickListener mWifiFailedDialogOnClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mAlarmItem.set("alarm_wifi_failed_action", which);
			vUpdateWifi();
		}
	};

	private OnClickListener mLlRepeatOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The seven day flags go in order Monday through Sunday, followed by this fragment as
			// the callback.
			new RepeatChooser(getActivity(), mAlarmItem.getBool("alarm_rpt_mon"),
					mAlarmItem.getBool("alarm_rpt_tues"), mAlarmItem.getBool("alarm_rpt_wed"),
					mAlarmItem.getBool("alarm_rpt_thurs"), mAlarmItem.getBool("alarm_rpt_fri"),
					mAlarmItem.getBool("alarm_rpt_sat"), mAlarmItem.getBool("alarm_rpt_sun"), AlarmEdit.this).show();
		}
	};
	@SuppressWarnings("unused")
	private OnCheckedChangeListener mChkWifiOnChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mAlarmItem.set("alarm_wifi", isChecked);
			vUpdateWifi();
		}
	};
	private OnCheckedChangeListener mChkSetMediaVolumeOnChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mAlarmItem.set("alarm_set_media_volume", isChecked);
			// Passes true so the volume row, once shown, scrolls into view.
			vUpdateMediaVolume(true);
		}
	};
	private OnCheckedChangeListener mChkDontLaunchOnCallOnChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mAlarmItem.set("alarm_dont_launch_call", isChecked);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	public void processShortcut(Intent data) {

		// The shortcut's launch intent is stored as a URI string in alarm_custom_data.
		Intent i = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		mAlarmItem.set("alarm_custom_data", AalService.getIntentUri(i));

		// Catch Launcher Shortcuts
		if (data.hasExtra(ProviderList.EXTRA_PACKAGE_NAME)) {
			mAlarmItem.set("alarm_package_name", data.getStringExtra(ProviderList.EXTRA_PACKAGE_NAME));
		} else {
			try {
				mAlarmItem.set("alarm_package_name", i.getComponent().getPackageName());
			} catch (Exception e) {
				mAlarmItem.set("alarm_package_name", "");
				e.printStackTrace();
			}
		}

		// An item still without a package name is marked with the literal "custom".
		if (!mAlarmItem.hasPackageName()) {
			mAlarmItem.set("alarm_package_name", "custom");
		}

		// The shortcut name goes into alarm_custom_action and the custom type is cleared, then
		// vUpdateApp redraws the row and rechecks the conflict.
		mAlarmItem.set("alarm_custom_action", data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		mAlarmItem.set("alarm_custom_type", "");
		vUpdateApp();
	}

	private void checkCustomAppPackage() {
		// Warns only when the alarm is set to stop or force-restart its app and the target is a
		// custom intent.
		if ((mAlarmItem.getBool("alarm_stop_app") || mAlarmItem
				.getBool("alarm_force_restart")) && mAlarmItem.isCustomIntent()) {
			AlertDialog.Builder adb4 = new AlertDialog.Builder(getActivity());
			adb4.setTitle(R.string.ae_stop_app_warning_title);
			adb4.setMessage(R.string.ae_stop_app_warning_message);
			// Not cancelable, so the user must pick "Select App", which reopens the chooser under
			// ACTION_CHOOSE_APP_CUSTOM, or "Ignore", which keeps the current target.
			adb4.setCancelable(false);
			adb4.setPositiveButton("Select App",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AppChooser(getActivity(), AlarmEdit.this, ACTION_CHOOSE_APP_CUSTOM).show();				
						}						
					});
			adb4.setNegativeButton("Ignore",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			adb4.create().show();
		}
	}

	private void doAlarmSet() {
		// Saves the item, then asks AalService with action set_silent_alarm to act on the stored
		// alarms.
		LockScreenActivity.mDbAdapter.saveAlarm(mAlarmItem);
		Intent i = new Intent(getActivity(), AalService.class);
		i.setAction("set_silent_alarm");
		getActivity().startService(i);
	}

	public AlarmItem getAlarmItem() {
		return mAlarmItem;
	}

	public long getIdAlarm() {
		return mIdAlarm;
	}

	/**
	 * Only affects loading if called before preLoadData, which is the one place the id is read.
	 */
	public void setIdAlarm(long mIdAlarm) {
		this.mIdAlarm = mIdAlarm;
	}



}
