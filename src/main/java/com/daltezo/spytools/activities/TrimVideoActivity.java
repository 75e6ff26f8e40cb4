/*
 * Plays a video file named by the launching intent and lets the user pick a start and end point on
 * a range slider, play only inside that window, and trim the file to it. initComponents finds the
 * views and reads the extras that addListeners and preLoadData rely on, so it has to run before
 * them. The range slider's selected min and max, in milliseconds, are the state that the play seek
 * bar, the tap handler, the completion handler and the trim step all read. A self-reposting
 * Runnable on mHandler keeps the time label and play bar moving during playback. Leaving the
 * screen returns mDurationVideo as the result.
 */
package com.daltezo.spytools.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.featuretasks.TrimVideoTask;
import com.daltezo.spytools.utils.DateTimeUtils;
import com.daltezo.spytools.views.RangeSeekBar;

import java.io.File;

public class TrimVideoActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Intent extra keys: VIDEO_ID and VIDEO_PATH are read at start, VIDEO_NAME becomes the action
	 * bar title, and BACK_DUR carries mDurationVideo back in the result.
	 */
	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_NAME = "video_name";
	public static final String BACK_DUR = "back_duration";
	public static final String VIDEO_PATH = "video_path";

	private TextView mTvCurTime, mTvMaxTime, mTvStartTime, mTvEndTime, mTvDuration, mTvTitle;
	private SeekBar mPlaySeekBar;
	private RangeSeekBar<Integer> mCutSeekBar;
	private ImageView mBtnPlayPause, mImageView, mBtnSave;
	private VideoView mVideoView;
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	private View mViewVideo;
	private String mPath;
	private long mId;
	/**
	 * Set only in preLoadData's prepared callback; it stays 0 if the video never prepares, and
	 * that 0 is then what both exit paths return.
	 */
	private int mDurationVideo;
	/**
	 * Reposts itself every 100 ms until removeCallbacks runs. Its setProgress calls reach
	 * onProgressChanged with fromUser false, which is how playback is stopped at the end of the
	 * selected range.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			int currentDuration = mVideoView.getCurrentPosition();
			mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(currentDuration));
			mPlaySeekBar.setProgress(currentDuration);
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void initComponents() {
		mPlaySeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mCutSeekBar = (RangeSeekBar<Integer>) findViewById(R.id.ranger_seekbar);
		mTvCurTime = (TextView) findViewById(R.id.cur_time);
		mTvMaxTime = (TextView) findViewById(R.id.max_time);
		mTvStartTime = (TextView) findViewById(R.id.start_time);
		mTvEndTime = (TextView) findViewById(R.id.end_time);
		mTvDuration = (TextView) findViewById(R.id.duration);
		mBtnPlayPause = (ImageView) findViewById(R.id.cb_play);
		mImageView = (ImageView) findViewById(R.id.imageView1);
		mVideoView = (VideoView) findViewById(R.id.videoView1);
		// Process intent data
		Intent intent = getIntent();
		mPath = intent.getStringExtra(VIDEO_PATH);
		mId = intent.getLongExtra(VIDEO_ID, -1);
		// A missing id extra falls back to the default of -1, which closes the screen.
		if (mId == -1) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the polling loop would keep posting after the views are gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void addListeners() {
		mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
		mPlaySeekBar.setOnSeekBarChangeListener(this);
		mCutSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue,
					com.daltezo.spytools.views.RangeSeekBar.Thumb thumb) {
				// The play icon's visibility doubles as the play state: VISIBLE means paused,
				// hidden means playing.
				if (mBtnPlayPause.getVisibility() != View.VISIBLE) {
					mVideoView.pause();
					mBtnPlayPause.setVisibility(View.VISIBLE);
				}
				mVideoView.seekTo(minValue);
				mPlaySeekBar.setProgress(minValue);
				mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(minValue));
				mTvStartTime.setText(DateTimeUtils.parseTimeFromSecondUneven(minValue));
				mTvEndTime.setText(DateTimeUtils.parseTimeFromSecondUneven(maxValue));
				// Removing max's last two digits and adding min's shows the span truncated to
				// hundreds: min 1234, max 5678 gives 4444 - 78 + 34 = 4400, the same as 5600 -
				// 1200.
				mTvDuration.setText(DateTimeUtils
						.parseTimeFromSecondUneven((maxValue - minValue) - maxValue % 1000 % 100 + minValue % 1000
								% 100));
			}
		});

		findViewById(R.id.view_video).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the video toggles between playing and paused.
				if (mBtnPlayPause.getVisibility() == View.VISIBLE) {
					int curMiliSec = mVideoView.getCurrentPosition();
					int minMiliSec = mCutSeekBar.getSelectedMinValue();
					int maxMiliSec = mCutSeekBar.getSelectedMaxValue();
					// When the position lies outside the window, playback restarts from its start;
					// the end is excluded, so a video paused at the end also restarts.
					if (curMiliSec < minMiliSec || curMiliSec >= maxMiliSec) {
						mVideoView.seekTo(minMiliSec);
					}
					mVideoView.start();
					mHandler.postDelayed(mUpdateTimeTask, 100);
					mBtnPlayPause.setVisibility(View.GONE);
				} else {
					mVideoView.pause();
					mBtnPlayPause.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void preLoadData() {
		File file = new File(mPath);
		// When the file is missing no source is set, the prepared callback never fires, and the
		// sliders keep their defaults.
		if (file.exists()) {
			mVideoView.setVideoPath(file.getAbsolutePath());
			mVideoView.requestFocus();
		}
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mBtnPlayPause.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mUpdateTimeTask);
				// On completion the player rewinds to the range start and polling stops until the
				// next tap.
				mPlaySeekBar.setProgress(mCutSeekBar.getSelectedMinValue());
				mVideoView.seekTo(mCutSeekBar.getSelectedMinValue());
				mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// A divisor of 1 leaves the millisecond duration unchanged, only rounded through a
				// float.
				mDurationVideo = divideAndRound(mVideoView.getDuration(), 1);
				int durInMiliSec = mVideoView.getDuration();
				// The whole video starts out selected, so the first save with no changes takes the
				// no-trim branch in trimVideo.
				mCutSeekBar.setRangeValues(0, durInMiliSec);
				mCutSeekBar.setSelectedMaxValue(durInMiliSec);
				mCutSeekBar.setSelectedMinValue(0);
				mPlaySeekBar.setMax(durInMiliSec);
				mPlaySeekBar.setProgress(mCutSeekBar.getSelectedMinValue());
				mTvMaxTime.setText(DateTimeUtils.parseTimeFromSecondUneven(durInMiliSec));
				mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
				mTvStartTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
				mTvEndTime.setText(DateTimeUtils.parseTimeFromSecondUneven(durInMiliSec));
				mTvDuration.setText(DateTimeUtils.parseTimeFromSecondUneven(durInMiliSec));
				mBtnPlayPause.setVisibility(View.VISIBLE);
			}
		});

		// Asked for before preparation; VideoView keeps a pending seek and applies it once
		// prepared, so an early frame is shown.
		mVideoView.seekTo(10);

	}

	/**
	 * Re-registers the same completion and prepared handlers after a save that needed no trim,
	 * reloading slider bounds; this prepared handler does not update mDurationVideo.
	 */
	public void resetSeekBar() {
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mBtnPlayPause.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mUpdateTimeTask);
				mPlaySeekBar.setProgress(mCutSeekBar.getSelectedMinValue());
				mVideoView.seekTo(mCutSeekBar.getSelectedMinValue());
				mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				int durInMiliSec = mVideoView.getDuration();
				mCutSeekBar.setRangeValues(0, durInMiliSec);
				mCutSeekBar.setSelectedMaxValue(durInMiliSec);
				mCutSeekBar.setSelectedMinValue(0);
				mPlaySeekBar.setMax(durInMiliSec);
				mPlaySeekBar.setProgress(mCutSeekBar.getSelectedMinValue());
				mTvMaxTime.setText(DateTimeUtils.parseTimeFromSecondUneven(durInMiliSec));
				mTvCurTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
				mTvStartTime.setText(DateTimeUtils.parseTimeFromSecondUneven(0));
				mTvEndTime.setText(DateTimeUtils.parseTimeFromSecondUneven(durInMiliSec));
				mTvDuration.setText(DateTimeUtils.parseTimeFromSecondUneven(durInMiliSec));
				mBtnPlayPause.setVisibility(View.VISIBLE);
			}
		});

		mVideoView.seekTo(10);

	}

	@Override
	public int setLayout() {
		return R.layout.activity_trimvideo;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int min = mCutSeekBar.getSelectedMinValue();
		int max = mCutSeekBar.getSelectedMaxValue();
		if (progress < min && fromUser) {
			mVideoView.seekTo(min);
			mPlaySeekBar.setProgress(min);
		}
		if (progress > max) {
			mVideoView.seekTo(max);
			mPlaySeekBar.setProgress(max);
			// Only the polling path, while playing, pauses and rewinds to min. The nested
			// setProgress calls re-enter this method with in-range values, so the recursion ends
			// there.
			if (!fromUser) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					mBtnPlayPause.setVisibility(View.VISIBLE);
					mVideoView.seekTo(min);
					mPlaySeekBar.setProgress(min);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses polling while the thumb is dragged so the runnable doesn't move it back.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Seeks to where the thumb was released and resumes polling, even when the video is
		// paused.
		mVideoView.seekTo(mPlaySeekBar.getProgress());
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Builds a custom action bar with the video name, a back button and a save button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		// Setup actionbar
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.actionbar_settings_level2, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		// Set title
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(getIntent().getStringExtra(VIDEO_NAME));
		// Set nav
		ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_nav));
		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideoView.setVisibility(View.GONE);
				// Same result as onBackPressed, so both ways out report the duration.
				setResult(RESULT_OK, new Intent().putExtra(BACK_DUR, mDurationVideo));
				finish();
			}
		});
		// Set action button
		mBtnSave = (ImageView) view.findViewById(R.id.btn_done);
		mBtnSave.setVisibility(View.VISIBLE);
		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing first keeps playback from running on while the trim starts.
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}
				trimVideo(mPath, mId);
			}
		});
		return true;
	};

	private void trimVideo(String path, long id) {
		int minMiliSec = mCutSeekBar.getSelectedMinValue();
		int maxMiliSec = mCutSeekBar.getSelectedMaxValue();
		// Same hundreds truncation as the duration label: min 0 and max 950 give 950 - 50 + 0 =
		// 900, which is refused as too short.
		int durationMili = (maxMiliSec - minMiliSec) - maxMiliSec % 1000 % 100 + minMiliSec % 1000 % 100;
		if (durationMili >= 1000) {
			// A range narrower than the whole video is trimmed, with bounds passed in seconds
			// (1234 ms becomes 1.234). A full-length range needs no cut, so the file is only
			// rescanned and the sliders reloaded.
			if (mVideoView.getDuration() > maxMiliSec - minMiliSec) {
				new TrimVideoTask(this, path, minMiliSec / 1000.0, maxMiliSec / 1000.0, id).execute();
			} else {
				showToast(R.string.toast_cut_done);
				MediaScannerConnection.scanFile(this, new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								resetSeekBar();
							}
						});
			}
		} else {
			showToast(R.string.cant_trim_shortvideo);
		}
	}

	private int divideAndRound(int dividend, int divisor) {
		// Float division then rounding to the nearest int: 7 / 2 gives 3.5, which rounds to 4.
		return Math.round((float) dividend / (float) divisor);
	}

	@Override
	public void onBackPressed() {
		// Hides the video view before finishing and returns the same duration as the action bar
		// back button.
		mVideoView.setVisibility(View.GONE);
		setResult(RESULT_OK, new Intent().putExtra(BACK_DUR, mDurationVideo));
		super.onBackPressed();
	}
}
