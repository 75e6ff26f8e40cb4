/*
 * Plays one audio file and lets the user pick a start and an end on a range bar, then cuts the
 * file down to that span. initComponents reads the path and id from the launching intent, and
 * preLoadData needs that path to build mPlayer. Later handlers read mPlayer and the range bar's
 * selected bounds, which are in milliseconds. A task posted on mHandler every 100 ms moves the
 * play bar, and onProgressChanged keeps playback inside the selection. Saving cuts the file on a
 * worker thread, renames the result over the original, stores the new duration through
 * MediaTableAdapter and posts a reload back to mHandler.
 */
package com.daltezo.spytools.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ringdroid.soundfile.CheapSoundFile;
import com.daltezo.spytools.R;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.utils.DateTimeUtils;
import com.daltezo.spytools.views.RangeSeekBar;

import java.io.File;
import java.io.IOException;

/**
 * 
 * this activity supports cutting an audio into a shorter one, saving it over
 * the original file and updating its duration in the database
 * 
 */
public class TrimAudioActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Intent extra keys: the path and id are read in initComponents and the name in
	 * onCreateOptionsMenu, while BACK_DUR carries the player's duration in milliseconds back in
	 * the result.
	 */
	public static final String AUDIO_PATH = "audio_path";
	public static final String AUDIO_ID = "audio_id";
	public static final String AUDIO_NAME = "audio_name";
	public static final String BACK_DUR = "back_duration";
	private TextView mTvCurTime, mTvMaxTime, mTvTitle, mTvStartTime,
			mTvEndTime, mTvDuration;
	private SeekBar mPlaySeekBar;
	/**
	 * Selection bounds are in milliseconds, from 0 to the player's duration once onPrepared has
	 * set the range; playback, the labels and trimming all read them.
	 */
	private RangeSeekBar<Integer> mCutSeekBar;
	private CheckBox mBtnPlayPause;
	private ImageView mImageView, mBtnSave;
	private MediaPlayer mPlayer;
	private Animation mAnimDisk;
	/**
	 * Created with the activity, so it runs posted work on the main thread; the trim thread posts
	 * UI work through it.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	private String mPath;
	/**
	 * Holds -1 when the launching intent has no AUDIO_ID extra.
	 */
	private long mId;

	@Override
	public int setLayout() {
		return R.layout.activity_trimaudio;
	}

	@Override
	public void initComponents() {
		mPlaySeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mCutSeekBar = (RangeSeekBar) findViewById(R.id.ranger_seekbar);
		mTvCurTime = (TextView) findViewById(R.id.cur_time);
		mTvMaxTime = (TextView) findViewById(R.id.max_time);
		mTvStartTime = (TextView) findViewById(R.id.start_time);
		mTvEndTime = (TextView) findViewById(R.id.end_time);
		mTvDuration = (TextView) findViewById(R.id.duration);
		mBtnPlayPause = (CheckBox) findViewById(R.id.cb_play);
		mImageView = (ImageView) findViewById(R.id.imageView1);
		Intent intent = getIntent();
		mPath = intent.getStringExtra(AUDIO_PATH);
		mId = intent.getLongExtra(AUDIO_ID, -1);
		// animation for disk
		mAnimDisk = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		mAnimDisk.setRepeatCount(Animation.INFINITE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.release();
		// Removing the task keeps the 100 ms timer from calling getCurrentPosition on the released
		// player.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	protected void onPause() {
		// The play checkbox stays checked, which is how onResume tells this pause apart from one
		// the user made.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Only playback that onPause paused starts again
		if (mBtnPlayPause.isChecked() && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
		super.onResume();
	}

	@Override
	public void addListeners() {
		mTvCurTime.setText(DateTimeUtils
				.parseTimeFromSecondUneven(0));
		mPlaySeekBar.setOnSeekBarChangeListener(this);
		mBtnPlayPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBtnPlayPause.isChecked()) {
					int curMiliSec = mPlayer.getCurrentPosition();
					int minMiliSec = mCutSeekBar.getSelectedMinValue();
					int maxMiliSec = mCutSeekBar.getSelectedMaxValue();

					// A position before the start or at or after the end restarts from the start;
					// for example, with a selection of 2000 to 8000 and a position of 8000, play
					// seeks to 2000.
					if (curMiliSec < minMiliSec || curMiliSec >= maxMiliSec) {
						mPlayer.seekTo(minMiliSec);
					}
					mPlayer.start();
					// The task reposts itself every 100 ms, and the play bar updates it makes let
					// onProgressChanged stop playback past the selection end.
					mHandler.postDelayed(mUpdateTimeTask, 100);
					mImageView.startAnimation(mAnimDisk);
				} else {
					mPlayer.pause();
					mImageView.setAnimation(null);
				}
			}
		});
		mCutSeekBar
				.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

					@Override
					public void onRangeSeekBarValuesChanged(
							RangeSeekBar<?> bar, Integer minValue,
							Integer maxValue, RangeSeekBar.Thumb thumb) {
						if (mBtnPlayPause.isChecked()) {
							pauseAudio();
						}
						// Moving either thumb moves the play position to the selection start.
						mPlayer.seekTo(minValue);
						mPlaySeekBar.setProgress(minValue);
						mTvCurTime.setText(DateTimeUtils
								.parseTimeFromSecondUneven(minValue));
						mTvStartTime.setText(DateTimeUtils
								.parseTimeFromSecondUneven(minValue));
						mTvEndTime.setText(DateTimeUtils
								.parseTimeFromSecondUneven(maxValue));
						// Subtracts the sub-100 ms part of max and adds that of min, so the span
						// is measured between whole tenths of a second: max 5234 and min 1180 give
						// 4054 - 34 + 80 = 4100.
						mTvDuration.setText(DateTimeUtils
								.parseTimeFromSecondUneven(maxValue - minValue
										- maxValue % 1000 % 100 + minValue
										% 1000 % 100));
						mImageView.setAnimation(null);
					}
				});
	}

	private void pauseAudio() {
		mPlayer.pause();
		mBtnPlayPause.setChecked(false);
		mImageView.setAnimation(null);
	}

	@Override
	public void preLoadData() {
		File file = new File(mPath);
		if (file.exists()) {
			try {
				// A reload after a trim arrives here with the old player, which is released before
				// a new one opens the shortened file.
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(file.getAbsolutePath());
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mBtnPlayPause.setChecked(false);
					mHandler.removeCallbacks(mUpdateTimeTask);
					mPlaySeekBar.setProgress(mCutSeekBar.getSelectedMinValue());
					mPlayer.seekTo(mCutSeekBar.getSelectedMinValue());
					mTvCurTime.setText(DateTimeUtils
							.parseTimeFromSecondUneven(0));
					mImageView.setAnimation(null);
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Resets the selection to the whole file and sizes the play bar to the same
					// millisecond scale, so both bars share one unit.
					int durInMilisec = mPlayer.getDuration();
					mCutSeekBar.setRangeValues(0, durInMilisec);
					mCutSeekBar.setSelectedMaxValue(durInMilisec);
					mCutSeekBar.setSelectedMinValue(0);
					mPlaySeekBar.setMax(durInMilisec);
					mPlaySeekBar.setProgress(mCutSeekBar.getSelectedMinValue());
					mPlayer.seekTo(0);
					mTvCurTime.setText(DateTimeUtils
							.parseTimeFromSecondUneven(0));
					mTvMaxTime.setText(DateTimeUtils
							.parseTimeFromSecondUneven(durInMilisec));
					mTvStartTime.setText(DateTimeUtils
							.parseTimeFromSecondUneven(0));
					mTvEndTime.setText(DateTimeUtils
							.parseTimeFromSecondUneven(durInMilisec));
					mTvDuration.setText(DateTimeUtils
							.parseTimeFromSecondUneven(durInMilisec));
					mBtnPlayPause.setChecked(false);
					mImageView.setAnimation(null);
				}
			});
		}
	}

	private Runnable mUpdateTimeTask = new Runnable() {

		@Override
		public void run() {
			int currentDuration = mPlayer.getCurrentPosition();
			mTvCurTime.setText(DateTimeUtils
					.parseTimeFromSecondUneven(currentDuration));
			mPlaySeekBar.setProgress(currentDuration);
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int min = mCutSeekBar.getSelectedMinValue();
		int max = mCutSeekBar.getSelectedMaxValue();

		// Only a drag below the start is pulled back; positions reported by the timer are not
		// checked against the start.
		if (progress < min && fromUser) {
			mPlayer.seekTo(min);
			mPlaySeekBar.setProgress(min);
		}
		if (progress > max) {
			// Setting the progress calls this method again with fromUser false and progress equal
			// to max, which is not greater than max, so the recursion ends after one step.
			mPlayer.seekTo(max);
			mPlaySeekBar.setProgress(max);
			// Some time onProgressChanged run just one time after overloading
			// seekbar
			// -> case this situation, process data with fromUser = false
			if (!fromUser && mPlayer.isPlaying()) {
				// Reaching the end during playback stops it and rewinds to the selection start, so
				// pressing play again repeats the selected span.
				pauseAudio();
				mPlayer.seekTo(min);
				mPlaySeekBar.setProgress(min);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the timer so it does not move the thumb while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Seeks to where the thumb was dropped, then starts the timer again from that position.
		mPlayer.seekTo(mPlaySeekBar.getProgress());
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_settings_level2, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(getIntent().getStringExtra(AUDIO_NAME));
		ImageView btnBack = (ImageView) view.findViewById(R.id.btn_back);
		btnBack.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_audio_nav));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// divideAndRound with divisor 1 returns the duration in milliseconds, so the
				// caller gets the length of the file as it is now, trimmed or not.
				setResult(RESULT_OK, new Intent().putExtra(BACK_DUR,
						divideAndRound(mPlayer.getDuration(), 1)));
				finish();
			}
		});
		mBtnSave = (ImageView) view.findViewById(R.id.btn_done);
		mBtnSave.setVisibility(View.VISIBLE);
		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback is paused before the worker replaces the file under the player.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				trimAudio(mPath);
			}
		});
		return true;
	}

	private void trimAudio(final String path) {
		int maxMiliSec = mCutSeekBar.getSelectedMaxValue();
		int minMiliSec = mCutSeekBar.getSelectedMinValue();
		// Same rounded span as the duration label; under one second shows a toast instead. For min
		// 1050 and max 2020 the span is 970 - 20 + 50 = 1000, so the trim goes ahead.
		if (maxMiliSec - minMiliSec - maxMiliSec % 1000 % 100 + minMiliSec
				% 1000 % 100 < 1000) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					showToast(R.string.cant_trim_shortaudio);
				}
			});
		} else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle(R.string.trim_audio);
			mProgressDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, and the worker dismisses it on each of its return
			// paths.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			Thread t = new Thread() {
				@Override
				public void run() {
					CheapSoundFile soundFile;
					File file = new File(path);
					try {
						soundFile = CheapSoundFile.create(
								file.getAbsolutePath(), null);
						// A null result ends the thread with the file left unchanged.
						if (soundFile == null) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							return;
						}
					} catch (Exception e1) {
						mProgressDialog.dismiss();
						e1.printStackTrace();
						return;
					}
					double startTime = mCutSeekBar.getSelectedMinValue() / 1000.0;
					double endTime = mCutSeekBar.getSelectedMaxValue() / 1000.0;
					// Converts milliseconds to a frame index rounded to the nearest frame: a start
					// of 1500 ms at 44100 Hz with 1152 samples per frame gives 57.42 + 0.5,
					// truncated to 57.
					int startFrame = (int) (startTime * soundFile.getSampleRate()
							/ soundFile.getSamplesPerFrame() + 0.5);
					int endFrame = (int) (endTime * soundFile.getSampleRate()
							/ soundFile.getSamplesPerFrame() + 0.5);
					double duration = endTime - startTime + 0.5;
					try {
						int dur = (int) duration;
						// The tmp file sits in the same directory as the original, so the rename
						// below moves it within one directory.
						File outfile = new File(file.getParent(), "tmp");
						soundFile.WriteFile(outfile, startFrame, endFrame
								- startFrame);
						CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {

							public boolean reportProgress(double frac) {
								return true;
							}
						};
						// Parses the written tmp file before it replaces the original; if this
						// throws, the catch stops the thread before the rename, so the original
						// stays as it was.
						CheapSoundFile.create(outfile.getAbsolutePath(),
								listener);
						if (!outfile.renameTo(file)) {
							throw new IOException("cannot replace " + file);
						}
						// The stored duration is measured from the rewritten file, and it falls
						// back to 0 when MediaPlayer cannot open it.
						MediaPlayer p = MediaPlayer.create(
								TrimAudioActivity.this, Uri.fromFile(file));
						if (p != null) {
							dur = p.getDuration();
							p.release();
						} else {
							dur = 0;
						}
						MediaTableAdapter.getInstance(TrimAudioActivity.this).updateDuration(dur, mId);
					} catch (Exception e) {
						mProgressDialog.dismiss();
						e.printStackTrace();
						return;
					}
					// Reloading on the main thread builds a fresh player and resets both bars to
					// the new, shorter length.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							preLoadData();
							Toast.makeText(getApplicationContext(),
									getString(R.string.toast_cut_done),
									Toast.LENGTH_SHORT).show();
						}
					});
					mProgressDialog.dismiss();
				}
			};
			t.start();
		}
	}

	/**
	 * Rounds half up after a float division: divideAndRound(2500, 1000) gives 2.5, which rounds to
	 * 3.
	 */
	private int divideAndRound(final int x, final int divisor) {
		return Math.round(x / (float) divisor);
	}

	@Override
	public void onBackPressed() {
		// Returns the same duration result as the action bar's back button.
		setResult(RESULT_OK, new Intent().putExtra(BACK_DUR,
				divideAndRound(mPlayer.getDuration(), 1)));
		super.onBackPressed();
	}
}
