/*
 * Exercises the audio and video trim screens on real files: a generated WAV whose samples record
 * their own playing time, and an MP4 copied from test resources. Each test opens a screen with the
 * file path, name and media id as extras, drags the range bar with synthetic touches and presses
 * Done in the action bar. It then reads the rewritten file, its stored duration in the media
 * provider, the bar's new maximum and the duration returned to the caller. The players are given
 * the file lengths from the file headers, and await polls for the done toast.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.daltezo.spytools.R;
import com.daltezo.spytools.database.MediaContentProviderDB;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.views.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
	private Context context;
	private File dir;

	@Before
	public void setUp() {
		// Marks external storage as mounted so getExternalFilesDir gives a directory for the test
		// files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		dir = context.getExternalFilesDir(null);
	}

	/** 8000 Hz mono 16-bit PCM whose sample i holds i / 8, the millisecond it plays at. */
	private File wav(int millis) throws Exception {
		// 44 header bytes plus 16 bytes per millisecond, since 8000 samples/s × 2 bytes = 16,000
		// bytes/s; wav(4000) is 64,044 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + millis * 16).order(ByteOrder.LITTLE_ENDIAN);
		// Standard WAV header: RIFF size 36 + data, a 16-byte fmt chunk, PCM, one channel, 8000
		// Hz, 16,000 bytes/s, block align 2, 16 bits, then the data size.
		b.put("RIFF".getBytes()).putInt(36 + millis * 16).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(millis * 16);
		for (int i = 0; i < millis * 8; i++) {
			// Eight samples per millisecond, so sample 8003 holds 1000. After a cut, the first and
			// last samples tell which milliseconds were kept.
			b.putShort((short) (i / 8));
		}
		// The name is fixed, so a second call in one test would overwrite the file.
		File file = new File(dir, "rec.wav");
		Files.write(file.toPath(), b.array());
		return file;
	}

	private static int wavMillis(File file) {
		// The inverse of wav, for its 44-byte header: (64,044 − 44) / 16 = 4000 ms.
		return (int) ((file.length() - 44) / 16);
	}

	private static int mp4Millis(File file) throws Exception {
		try (IsoFile iso = new IsoFile(file.getPath())) {
			MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
			// The movie header's duration is in timescale units: 12,000 at a timescale of 3000
			// gives 4000 ms. Multiplying before dividing keeps the milliseconds.
			return (int) (header.getDuration() * 1000 / header.getTimescale());
		}
	}

	private int storedDuration(long id) {
		Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(MediaContentProviderDB.CONTENT_URI, MediaTableAdapter.TABLE_NAME),
				new String[] { MediaTableAdapter.COL_DURATION }, MediaTableAdapter.COL_ID + "=?",
				new String[] { String.valueOf(id) }, null);
		// Reads the first row, and the id is expected to be present.
		c.moveToFirst();
		int duration = c.getInt(0);
		c.close();
		return duration;
	}

	/** Drags on the range bar from one fraction of its width to another. */
	private static void drag(View bar, float from, float to) {
		long t = SystemClock.uptimeMillis();
		int w = bar.getWidth();
		// The bar must have been laid out, or every touch would land at x 0.
		assertTrue(w > 0);
		// DOWN at the start fraction grabs a thumb, one MOVE jumps to the target and UP releases
		// there. All three events use the bar's vertical middle and the same event time.
		int[][] steps = { { MotionEvent.ACTION_DOWN, (int) (from * w) }, { MotionEvent.ACTION_MOVE, (int) (to * w) },
				{ MotionEvent.ACTION_UP, (int) (to * w) } };
		for (int[] step : steps) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1], bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	private static void await(String toast) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
		// posted toasts appear. On timeout, the final assert reports the last toast.
		for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static View actionBarView(AppCompatActivity activity, int id) {
		return activity.getSupportActionBar().getCustomView().findViewById(id);
	}

	private static int backDuration(AppCompatActivity activity) {
		actionBarView(activity, R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Returns -1 if the result carries no back_duration.
		return shadowOf(activity).getResultIntent().getIntExtra("back_duration", -1);
	}

	/**
	 * Supplies every media player with the WAV's length and a zero preparation delay. It then
	 * opens the trim screen on the file, with its name and media id, and drains the main looper.
	 */
	private TrimAudioActivity openAudio(final File file, long id) {
		// the host's player takes the file's real length from its header
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavMillis(file), 0));
		Intent intent = new Intent(context, TrimAudioActivity.class).putExtra("audio_path", file.getPath())
				.putExtra("audio_name", "rec").putExtra("audio_id", id);
		TrimAudioActivity activity = Robolectric.buildActivity(TrimAudioActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void trimAudioPlaysPausesAndKeepsTheChosenRange() throws Exception {
		File file = wav(4000);
		// Adds a media row of type 3 with 4000 ms, whose stored duration the cut is expected to
		// update.
		long id = MediaTableAdapter.getInstance(context).add(file.getPath(), 3, "rec", "wav", null, 4000, null);
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every MediaPlayer created, so the screen's player can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		TrimAudioActivity activity = openAudio(file, id);
		RangeSeekBar<Integer> bar = activity.findViewById(R.id.ranger_seekbar);
		// The bar's upper end starts at the whole 4000 ms length.
		assertEquals(4000, (int) bar.getSelectedMaxValue());
		assertFalse(players.get(0).isPlaying());// until Play is pressed

		CheckBox play = activity.findViewById(R.id.cb_play);
		View disk = activity.findViewById(R.id.imageView1);
		// Play starts the player and animates the disk image, and a second tap pauses it and
		// clears the animation.
		play.performClick();
		assertTrue(players.get(0).isPlaying());
		assertNotNull(disk.getAnimation());
		play.performClick();
		assertFalse(players.get(0).isPlaying());
		assertNull(disk.getAnimation());

		// Moves the lower end in to a quarter and the upper end in to three quarters, about 1000
		// and 3000 ms. The check only needs both ends past 500 and below 3500.
		drag(bar, 0, 0.25f);
		drag(bar, 1, 0.75f);
		int min = bar.getSelectedMinValue(), max = bar.getSelectedMaxValue();
		assertTrue(min > 500 && max < 3500);
		actionBarView(activity, R.id.btn_done).performClick();
		await(activity.getString(R.string.toast_cut_done));

		// cut at whole frames of 1024 samples (128 ms): the file keeps the range to half a frame
		byte[] bytes = Files.readAllBytes(file.toPath());
		ByteBuffer samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 44 is the first sample after the header and bytes.length − 2 the last. Each still
		// holds the millisecond it played at before the cut.
		assertEquals(min, samples.getShort(44), 64);
		assertEquals(max, samples.getShort(bytes.length - 2), 65);
		int millis = wavMillis(file);
		assertEquals(max - min, millis, 128);
		// The new length must also reach the media table, the bar and the result returned by back.
		assertEquals(millis, storedDuration(id));
		assertEquals(millis, (int) bar.getSelectedMaxValue());
		assertEquals(millis, backDuration(activity));
	}

	@Test
	public void anAudioRangeUnderOneSecondOrACutThatCannotBeWrittenIsNotCut() throws Exception {
		File file = wav(4000);
		byte[] before = Files.readAllBytes(file.toPath());
		TrimAudioActivity activity = openAudio(file, 1);
		// Dragging the upper end from the right edge to 0.2 leaves about 800 ms, under one second,
		// so Done toasts and leaves the bytes untouched.
		drag(activity.findViewById(R.id.ranger_seekbar), 1, 0.2f);
		actionBarView(activity, R.id.btn_done).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.cant_trim_shortaudio), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));

		assertTrue(new File(dir, "tmp").mkdir());// the cut's working file cannot be written
		// Dragging from 0.2, where the upper end now sits, to 0.9 gives a range above one second,
		// so this Done attempts the cut.
		drag(activity.findViewById(R.id.ranger_seekbar), 0.2f, 0.9f);
		actionBarView(activity, R.id.btn_done).performClick();
		// Waits up to ten seconds for the progress dialog to close, then idles once more after 100
		// ms so any toast posted after it is shown.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed cut reports the same toast as a too-short range, and the original bytes
		// remain.
		assertEquals(activity.getString(R.string.cant_trim_shortaudio), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}

	private File clip() throws Exception {
		File file = new File(dir, "clip.mp4");
		// Copies the clip from the test resources into the external files directory.
		try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	private TrimVideoActivity openVideo(File file, long id) throws Exception {
		Intent intent = new Intent(context, TrimVideoActivity.class).putExtra("video_path", file.getPath())
				.putExtra("video_name", "clip").putExtra("video_id", id);
		TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
		prepare(activity, file);
		return activity;
	}

	/** The host's video view plays nothing: it is told the file's real length and made ready. */
	private static void prepare(Activity activity, File file) throws Exception {
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView1));
		// The screen must have given the video view the file's absolute path.
		assertEquals(file.getAbsolutePath(), video.getVideoPath());
		video.setDuration(mp4Millis(file));
		// Calls the prepared listener by hand with a null player, so the screen runs its ready
		// step with the duration set above.
		video.getOnPreparedListener().onPrepared(null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void trimVideoPlaysPausesAndKeepsTheChosenRange() throws Exception {
		File file = clip();
		// Adds a media row of type 2 with 4000 ms, whose stored duration the cut is expected to
		// update.
		long id = MediaTableAdapter.getInstance(context).add(file.getPath(), 2, "clip", "mp4", null, 4000, null);
		TrimVideoActivity activity = openVideo(file, id);
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView1));
		View playIcon = activity.findViewById(R.id.cb_play);
		// Tapping the video area starts playback and hides the play icon, and a second tap pauses
		// and shows it again.
		activity.findViewById(R.id.view_video).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, playIcon.getVisibility());
		activity.findViewById(R.id.view_video).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(View.VISIBLE, playIcon.getVisibility());

		RangeSeekBar<Integer> bar = activity.findViewById(R.id.ranger_seekbar);
		// Moves the lower end to 0.4 and the upper end to 0.9.
		drag(bar, 0, 0.4f);
		drag(bar, 1, 0.9f);
		int min = bar.getSelectedMinValue(), max = bar.getSelectedMaxValue();
		actionBarView(activity, R.id.btn_done).performClick();
		await(activity.getString(R.string.toast_cut_done));

		// key frames come each second: the cut may start up to a second early
		int millis = mp4Millis(file);
		// The new length may fall 100 ms short of the chosen range or run up to 1100 ms over it.
		// For a range of 1600..3600, that allows 1900 to 3100 ms.
		assertTrue(millis + " for " + min + ".." + max, millis >= max - min - 100 && millis <= max - min + 1100);
		// The stored duration may differ from the header's by 1 ms.
		assertEquals(millis, storedDuration(id), 1);
		// The view is prepared again with the new file's length before the bar and the back result
		// are checked.
		prepare(activity, file);
		assertEquals(millis, (int) bar.getSelectedMaxValue());
		assertEquals(millis, backDuration(activity));
	}

	@Test
	public void videoRangesUnderOneSecondOrOfTheWholeLengthCutNothing() throws Exception {
		File file = clip();
		byte[] before = Files.readAllBytes(file.toPath());
		TrimVideoActivity activity = openVideo(file, 1);
		View bar = activity.findViewById(R.id.ranger_seekbar);
		// About 800 ms is left, so the too-short toast comes at once, without idling.
		drag(bar, 1, 0.2f);
		actionBarView(activity, R.id.btn_done).performClick();
		assertEquals(activity.getString(R.string.cant_trim_shortvideo), ShadowToast.getTextOfLatestToast());

		// Dragging from 0.2 back to the right edge restores the whole length. Done reports
		// success, yet the file is byte for byte the same.
		drag(bar, 0.2f, 1);
		actionBarView(activity, R.id.btn_done).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.toast_cut_done), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}
}
