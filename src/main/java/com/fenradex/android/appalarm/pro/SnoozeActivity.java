package com.fenradex.android.appalarm.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daltezo.spytools.R;
import com.daltezo.spytools.utils.AlarmUtils;

/**
 * Rings the backup alarm (URL_RINGTONE) until snooze or dismiss. Opened with ACTION_NO_SNOOZE
 * (from the snoozing notification) it stays silent and only offers the two buttons.
 */
public class SnoozeActivity extends Activity implements View.OnClickListener {
	public static final String ACTION_NO_SNOOZE = "com.fenradex.android.appalarm.pro.NO_SNOOZE";
	public static final String URL_RINGTONE = "url_ringtone";

	private MediaPlayer mPlayer;

	static void ring(Context context, String url) {
		context.startActivity(new Intent(context, SnoozeActivity.class).putExtra(URL_RINGTONE, url)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snooze);
		findViewById(R.id.btn_snooze).setOnClickListener(this);
		findViewById(R.id.btn_dismiss).setOnClickListener(this);
		String url = getIntent().getStringExtra(URL_RINGTONE);
		if (!ACTION_NO_SNOOZE.equals(getIntent().getAction()) && url != null) {
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setDataSource(this, Uri.parse(url));
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				// a ringtone that cannot be played leaves the screen silent
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		AlarmUtils utils = new AlarmUtils(this);
		if (v.getId() == R.id.btn_snooze) {
			utils.snoozeAlarm();
		} else {
			utils.dismissAlarm();
		}
		utils.release();
		finish();
	}

	@Override
	public void onBackPressed() {
		// the next alarm is scheduled again, as on dismiss; a pending snooze stays
		startService(new Intent(this, AalService.class).setAction("set_silent_alarm"));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
}
