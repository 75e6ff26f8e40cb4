/*
 * Shows a cyclic wheel of settings entries and opens the matching settings screen when an item is
 * tapped. The tapped position from the wheel adapter picks the activity, and each one is started
 * on top of this screen. The options menu step also replaces the action bar with a custom bar that
 * has a title and a back icon that closes this screen.
 */
package com.daltezo.spytools.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.WheelAdapter;

public class SettingWheelActivity extends BaseActivity {

  @Override
  public int setLayout() {
    return R.layout.activity_setting_wheel_spy;
  }

  @Override
  public void initComponents() {
    AbstractWheel settingsWheel = (AbstractWheel) findViewById(R.id.wheel_settings);

    // The adapter supplies the item views, and cyclic mode wraps the wheel so the last item is
    // followed by the first.
    settingsWheel.setViewAdapter(new WheelAdapter(this));
    settingsWheel.setCyclic(true);
    settingsWheel.setAllItemsVisible(true);

    settingsWheel.addClickingListener(new OnWheelClickedListener() {

      // itemIndex is the adapter position of the tapped item. Each case starts a new activity and
      // leaves this screen in the back stack.
      @Override
      public void onItemClicked(AbstractWheel wheel, int itemIndex) {
        // Indices 3, 4 and 6 have no case, so tapping those items does nothing. Reordering adapter
        // items requires renumbering these cases.
        switch (itemIndex) {
        case 0:
          startActivity(new Intent(SettingWheelActivity.this, AudioSettingsActivity.class));
          break;

        case 1:
          startActivity(new Intent(SettingWheelActivity.this, ImageSettingsActivity.class));
          break;

        case 2:// VIDEO
          startActivity(new Intent(SettingWheelActivity.this, VideoSettingsActivity.class));
          break;
        case 5:// In-app
          startActivity(new Intent(SettingWheelActivity.this, InAppActivity.class));
          break;
        case 7:// HELP
          startActivity(new Intent(SettingWheelActivity.this, HelpActivity.class));
          break;
        case 8:// ABOUT
          startActivity(new Intent(SettingWheelActivity.this, AboutActivity.class));
          break;
        }
      }
    });
  }

  @Override
  public void addListeners() {
  }

  @Override
  public void preLoadData() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();
    // The only branch is default, so every menu item is passed to the superclass handler.
    switch (id) {

    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @SuppressLint("InflateParams")
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings_menu, menu);

    // The home icon and title are hidden so that only the custom view shows in the bar.
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    // The layout is inflated with no parent, which is why the InflateParams lint warning is
    // suppressed. Its sizing comes from the layout params passed to setCustomView instead.
    View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_secondary,
        null);
    getSupportActionBar().setCustomView(view, layout);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
    TextView tv = (TextView) view.findViewById(R.id.tv_title);
    tv.setText(getString(R.string.txt_setting));
    ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
    ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_nav));
    ic.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Closing this screen returns to whatever screen started it.
        finish();
      }
    });

    // Returning true makes the inflated menu show.
    return true;
  }
}
