/*
 * Edits and stores the spy clock settings: camera choice, the hour option, motion detection, the
 * no-motion timeout and the video resolution. preLoadData runs on every resume and copies stored
 * values into the views, and saveSettingsInfo writes the views back on pause and on Done. Camera
 * radios are disabled to match the device's camera hardware. changeLayoutByResolution relabels the
 * resolution radios from stored "-"-separated lists, so it must run before the stored resolution
 * text is matched against those labels.
 */
package com.daltezo.spytools.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.DateTimeUtils;
import com.daltezo.spytools.utils.ResolutionUtils;
import com.daltezo.spytools.views.WheelDialog;
import com.daltezo.spytools.views.WheelDialog.OnClickOk;

public class SpyClockSettingsActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
  /**
   * Intent extra key. When it is true, leaving by back or by the back icon opens
   * LockScreenActivity before this screen closes.
   */
  public static final String BACK_LOCKSCREEN = "back";

  private TextView mTvTimeNoMotion;
  private CheckBox mCbMotion;
  private CheckBox mCbHour;
  /**
   * Seconds, normally one of the wheel values in showWheelDialogNoMotion. It is kept here between
   * the dialog and saveSettingsInfo.
   */
  private int mTimeNoMotion;// Store time in second
  private boolean isBack2LockScreen = false;
  private RadioButton radioLow;
  private RadioButton radioMedium;
  private RadioButton radioHigh;

  @Override
  public void initComponents() {
    mTvTimeNoMotion = (TextView) findViewById(R.id.tv_time_nomotion);
    mCbMotion = (CheckBox) findViewById(R.id.cb_motion_onoff);
    mCbHour = (CheckBox) findViewById(R.id.hour_on_off);
    Intent intent = getIntent();
    if (intent != null) {
      isBack2LockScreen = intent.getBooleanExtra(BACK_LOCKSCREEN, false);
    }
    // If neither camera exists, both camera radios are disabled. If only the front camera is
    // missing, radio5 is disabled and 10 is stored. If only the back camera is missing, radio6 is
    // disabled and 9 is stored. preLoadData then checks radio5 only for the value 9.
    PackageManager packageManager = getPackageManager();
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
        && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
      findViewById(R.id.radio5).setEnabled(false);
      findViewById(R.id.radio6).setEnabled(false);
    } else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
      findViewById(R.id.radio5).setEnabled(false);
      SpyToolsPref.putData(getApplicationContext(), "camera_spyclock", 10);
    } else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      findViewById(R.id.radio6).setEnabled(false);
      SpyToolsPref.putData(getApplicationContext(), "camera_spyclock", 9);
    }
    ((RadioGroup) findViewById(R.id.radios2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        changeLayoutByResolution();
      }
    });
    radioLow = (RadioButton) findViewById(R.id.radio2);
    radioMedium = (RadioButton) findViewById(R.id.radio3);
    radioHigh = (RadioButton) findViewById(R.id.radio4);
  }

  @Override
  public void addListeners() {
    findViewById(R.id.row_time_nomotion).setOnClickListener(this);
    findViewById(R.id.row_motion).setOnClickListener(this);
    findViewById(R.id.row_time_nomotion).setOnClickListener(this);
    findViewById(R.id.row_notication).setOnClickListener(this);

    // Direct taps on the checkbox also enable or disable the timeout row, the same as tapping the
    // row.
    mCbMotion.setOnCheckedChangeListener(this);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.row_notication:
      mCbHour.setChecked(!mCbHour.isChecked() ? true : false);
      break;
    case R.id.row_motion:
      // setChecked also fires onCheckedChanged when the state changes, so the row is updated by
      // both paths.
      mCbMotion.setChecked(mCbMotion.isChecked() ? false : true);
      if (mCbMotion.isChecked()) {
        enableRowNoMotion(true);
      } else {
        enableRowNoMotion(false);
      }
      break;
    case R.id.row_time_nomotion:
      showWheelDialogNoMotion();
      break;
    default:
      break;
    }

  }

  @Override
  public void preLoadData() {
    int typeCamera = SpyToolsPref.getData(getApplicationContext(), "camera_spyclock");
    mTimeNoMotion = SpyToolsPref.getData(getApplicationContext(), "no_motion_time_spyclock");
    boolean motionOnOff = SpyToolsPref.getFlag(getApplicationContext(), 256);
    int typeClock = SpyToolsPref.getData(getApplicationContext(), "type_clock");

    ((RadioButton) findViewById(R.id.radio5)).setChecked(typeCamera == 9);
    mCbMotion.setChecked(motionOnOff);
    mTvTimeNoMotion.setText(DateTimeUtils.parseTimeInSecond(getApplicationContext(), mTimeNoMotion));

    if (mCbMotion.isChecked()) {
      enableRowNoMotion(true);
    } else {
      enableRowNoMotion(false);
    }
    // The stored value 15 means the hour option is on. saveSettingsInfo writes 15 or 16.
    mCbHour.setChecked((typeClock == 15) ? true : false);
    // The labels must be refreshed first, because the stored resolution is compared as text
    // against the current labels. A stored value that matches neither the low nor the medium
    // label, including an empty one, checks the high radio.
    changeLayoutByResolution();
    String resolution = SpyToolsPref.getStringData(getApplicationContext(), "resolution_spyclock");
    if(resolution.equals(radioLow.getText())) {
      radioLow.setChecked(true);
    } else if(resolution.equals(radioMedium.getText())) {
      radioMedium.setChecked(true);
    } else {
      radioHigh.setChecked(true);
    }
  }

  @Override
  public int setLayout() {
    return R.layout.activity_spyclock_settings;
  }

  @Override
  protected void onResume() {
    // Reloading on each resume shows the stored values after returning from another screen.
    // onPause has already saved any edits.
    preLoadData();
    super.onResume();
  }

  @Override
  protected void onPause() {
    // Saving here keeps the edits whichever way the user leaves the screen.
    saveSettingsInfo();
    super.onPause();
  }

  @SuppressLint("InflateParams")
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings_menu, menu);

    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.actionbar_settings_level2, null);
    getSupportActionBar().setCustomView(view, layout);
    TextView tv = (TextView) view.findViewById(R.id.tv_title);
    tv.setText(getString(R.string.txt_spyclock_settings));

    ImageView ic = (ImageView) view.findViewById(R.id.btn_back);

    ic.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isBack2LockScreen) {
          startActivity(new Intent(SpyClockSettingsActivity.this, LockScreenActivity.class));
          finish();
        } else {
          finish();
        }
      }
    });

    view.findViewById(R.id.btn_done).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        saveSettingsInfo();
        finish();
      }
    });

    return true;
  }

  @Override
  public void onBackPressed() {
    if (isBack2LockScreen) {
      startActivity(new Intent(this, LockScreenActivity.class));
      finish();
    } else {
      finish();
    }
    super.onBackPressed();
  }

  private void saveSettingsInfo() {
    // radio5 stores 9; anything else, including no camera radio checked, stores 10.
    if (((RadioButton) findViewById(R.id.radio5)).isChecked()) {
      SpyToolsPref.putData(getApplicationContext(), "camera_spyclock", 9);
    } else {
      SpyToolsPref.putData(getApplicationContext(), "camera_spyclock", 10);
    }
    SpyToolsPref.putData(getApplicationContext(), "type_clock",
        (mCbHour.isChecked()) ? 15 : 16);
    SpyToolsPref.updateFlag(getApplicationContext(), 256, mCbMotion.isChecked());
    SpyToolsPref.putData(getApplicationContext(), "no_motion_time_spyclock", mTimeNoMotion);
    // radios1 is the resolution group. The saved value is the checked radio's label text, not its
    // index. Any id other than radio2 or radio3, including -1 when nothing is checked, stores the
    // high radio's text.
    int idChecking = ((RadioGroup) findViewById(R.id.radios1)).getCheckedRadioButtonId();
    if(idChecking == R.id.radio2) {
      SpyToolsPref.putData(getApplicationContext(), "resolution_spyclock", radioLow.getText());
    } else if(idChecking == R.id.radio3) {
      SpyToolsPref.putData(getApplicationContext(), "resolution_spyclock", radioMedium.getText());
    } else {
      SpyToolsPref.putData(getApplicationContext(), "resolution_spyclock", radioHigh.getText());
    }
  }

  /**
   * The wheel offers fixed timeouts from 5 to 300 seconds. curPosition is the index of the current
   * value, or 0 (5 seconds) if the value is not in the list. For example, a stored 60 gives
   * position 4.
   */
  private void showWheelDialogNoMotion() {
    int curPosition = 0;
    final int[] arrInt = { 5, 10, 15, 30, 60, 120, 300 };
    String[] arrText = new String[arrInt.length];
    for (int i = 0; i < arrInt.length; i++) {
      arrText[i] = DateTimeUtils.parseTimeInSecond(getApplicationContext(), arrInt[i]);
      if (arrInt[i] == mTimeNoMotion) {
        curPosition = i;
      }
    }
    WheelDialog dialog = new WheelDialog(this, getString(R.string.txt_select_time), arrText,
        getString(R.string.camera_keep_recording));
    dialog.setOnClickOk(new OnClickOk() {

      @Override
      public void click(int position) {
        // The position maps back into arrInt. Only the field and the label change here, and the
        // value is stored later by saveSettingsInfo.
        mTimeNoMotion = arrInt[position];
        mTvTimeNoMotion.setText(DateTimeUtils.parseTimeInSecond(getApplicationContext(), mTimeNoMotion));

      }
    });
    dialog.show();
    // The current item is set after show, so the wheel opens on the stored timeout.
    dialog.setCurItem(curPosition);
  }

  /**
   * Disabling the row stops its clicks, so the timeout wheel cannot be opened while motion
   * detection is off.
   */
  private void enableRowNoMotion(boolean isEnable) {
    if (isEnable) {
      findViewById(R.id.tv_nomotion).setEnabled(true);
      mTvTimeNoMotion.setEnabled(true);
      findViewById(R.id.tv_time_nomotion).setEnabled(true);
      findViewById(R.id.row_time_nomotion).setEnabled(true);
    } else {
      findViewById(R.id.tv_nomotion).setEnabled(false);
      mTvTimeNoMotion.setEnabled(false);
      findViewById(R.id.tv_time_nomotion).setEnabled(false);
      findViewById(R.id.row_time_nomotion).setEnabled(false);
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only mCbMotion is registered with this listener in addListeners.
    if (buttonView == mCbMotion) {
      if (isChecked) {
        enableRowNoMotion(true);
      } else {
        enableRowNoMotion(false);
      }
    }
  }
  
  /**
   * Reads the stored back and front resolution lists, which are separated by "-". If both are
   * empty, ResolutionUtils.firstTimeCheckVideoResolution runs and the labels stay as they are.
   * With no camera, the whole group is hidden.
   */
  private void changeLayoutByResolution() {
    String backRes = SpyToolsPref.getStringData(this, "back_resolution_video");
    String frontRes = SpyToolsPref.getStringData(this, "front_resolution_video");
    if (!backRes.isEmpty() || !frontRes.isEmpty()) {
      PackageManager packageManager = getPackageManager();
      if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && 
          !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
        findViewById(R.id.group_reso).setVisibility(View.GONE);
      } else if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && 
          packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        // With both cameras, the list for the checked camera radio is used. For a list "A-B",
        // radio2 shows A and radio3 shows B, and radio4 raises ArrayIndexOutOfBoundsException and
        // is hidden.
        Boolean isBackCam = ((RadioButton) findViewById(R.id.radio6)).isChecked();
        String strSize = isBackCam ? backRes : frontRes;
        String[] arrStr = strSize.split("-");
        int[] arrId = {R.id.radio2, R.id.radio3, R.id.radio4};
        for (int i = 0; i < 3; i++) {
          try {
            ((RadioButton) findViewById(arrId[i])).setText(arrStr[i]);
            findViewById(arrId[i]).setVisibility(View.VISIBLE);
          } catch (ArrayIndexOutOfBoundsException e) {
            findViewById(arrId[i]).setVisibility(View.GONE);
          }
        }
      } else {
        // With only one camera, the back list is used. Radios are hidden for missing entries but
        // are not made visible here.
        String[] arrStr = backRes.split("-");
        int[] arrId = {R.id.radio2, R.id.radio3, R.id.radio4};
        for (int i = 0; i < 3; i++) {
          try {
            ((RadioButton) findViewById(arrId[i])).setText(arrStr[i]);
          } catch (ArrayIndexOutOfBoundsException e) {
            findViewById(arrId[i]).setVisibility(View.GONE);
          }
        }
      }
    } else {
      ResolutionUtils.firstTimeCheckVideoResolution(this);
    }
  }
}
