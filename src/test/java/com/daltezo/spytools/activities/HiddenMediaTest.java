/*
 * Drives the hidden audio, photo and video screens under Robolectric as a user would. Tests write
 * dummy files into the hidden root and rows into MediaTableAdapter, open a screen, then tap,
 * long-press, pick menu items or hand back activity results. In store, type 1 goes with photos, 2
 * with videos and 3 with audio, as each screen's listing shows. Lists are checked newest first, so
 * the row added last sits at position 0.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.EncryptMediaAdapter;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.encryption.EncryptAndSaveFile;
import com.daltezo.spytools.objects.MediaItem;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Preferences;
import com.daltezo.spytools.views.CustomDialogUNW;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The three hidden media screens, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HiddenMediaTest.Scanner.class)
public class HiddenMediaTest {

	/** The device's media scanner: reports each file scanned. */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		/**
		 * Calls the listener at once, on the same thread, for each path with a null Uri, so code
		 * waiting for a scan goes on without delay; the mime types are ignored.
		 */
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			for (String path : paths) {
				callback.onScanCompleted(path, null);
			}
		}
	}

	private Context ctx;
	/**
	 * Rows added here are what the screens list, and the tests read the table back to check
	 * renames, deletes and imports.
	 */
	private MediaTableAdapter table;
	/**
	 * Hidden files live directly in this directory; renamed, imported and saved files are all
	 * checked against it.
	 */
	private String root;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runnable::run makes each AsyncTask's background work run inline on the calling thread,
		// so its result is already posted once the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ctx = RuntimeEnvironment.getApplication();
		SpyToolsPref.updateFlag(ctx, 512, true);// paid: no expiry dialog
		// These counters are static, so they would carry over between tests without this reset.
		AudioActivity.sCountSaving.set(0);
		ImageLockActivity.sCountSaving.set(0);
		VideoLockActivity.sCountSaving.set(0);
		table = MediaTableAdapter.getInstance(ctx);
		root = Preferences.getInstance(ctx).getHideMediaRootPath();
	}

	/**
	 * Writes size zero bytes; the content never matters, only the length the tests check.
	 */
	private static File make(File file, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	/** A stored file of the given size under the hidden root, and its row. */
	private long store(String name, int type, int size, int duration) throws Exception {
		// The file loses its extension on disk, e.g. "old.wav" becomes root/old, while the row
		// keeps "old.wav" as name and "wav" as extension; the name must contain a dot or substring
		// throws. The null is the thumbnail bytes, and the resolution is always "640x480".
		File file = make(new File(root, name.substring(0, name.indexOf('.'))), size);
		return table.add(file.getPath(), type, name, name.substring(name.indexOf('.') + 1), null, duration, "640x480");
	}

	private <T extends Activity> T open(Class<T> screen) {
		// setup runs create, start and resume; idling afterwards lets work posted during start
		// finish before the test reads views.
		T activity = Robolectric.buildActivity(screen).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(Activity activity, int position) {
		// The audio and video screens both use the list_video id.
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.list_video);
		// getChildAt counts on-screen children, which equals the data position here because the
		// lists are short and never scrolled.
		return list.getChildAt(position);
	}

	@Test
	public void eachScreenListsItsTypeNewestFirstWithSizeAndDuration() throws Exception {
		// old.wav is 1 MiB and 61.5 s; new.wav is 3*1024*1024/2 = 1572864 bytes, shown as "1.5
		// MB", and 2000 ms, shown as "00:00:02.0". Being added last, new.wav is row 0.
		store("old.wav", 3, 1024 * 1024, 61500);
		store("new.wav", 3, 3 * 1024 * 1024 / 2, 2000);
		store("pic.jpg", 1, 10, 0);
		AudioActivity audio = open(AudioActivity.class);
		assertEquals("new.wav", text(row(audio, 0), R.id.tv_title));
		assertEquals("1.5 MB", text(row(audio, 0), R.id.tv_size));
		assertEquals("00:00:02.0", text(row(audio, 0), R.id.tv_duration));
		assertEquals("old.wav", text(row(audio, 1), R.id.tv_title));
		assertEquals(View.GONE, audio.findViewById(R.id.tv_message).getVisibility());

		VideoLockActivity video = open(VideoLockActivity.class);
		assertEquals(View.VISIBLE, video.findViewById(R.id.tv_message).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.list_video).getVisibility());

		ImageLockActivity image = open(ImageLockActivity.class);
		// Only the type-1 row reaches the photo grid; the video screen has none, so it shows its
		// message and hides the list.
		assertEquals(1, ((AdapterView<?>) image.findViewById(R.id.grid_image)).getCount());
	}

	@Test
	public void tapOpensThePhotoViewerOrAChooserForTheFile() throws Exception {
		store("a.jpg", 1, 10, 0);
		store("b.jpg", 1, 10, 0);
		ImageLockActivity image = open(ImageLockActivity.class);
		AdapterView<?> grid = (AdapterView<?>) image.findViewById(R.id.grid_image);
		// Position 1 of two photos is a.jpg, the older one; the viewer receives the whole list
		// plus that position.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(image).getNextStartedActivity();
		assertEquals(ViewPhotosActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("Position", -1));
		assertEquals("a.jpg", ((List<MediaStorageItem>) viewer.getSerializableExtra("MediaStore")).get(1).getName());

		store("song.wav", 3, 10, 1000);
		AudioActivity audio = open(AudioActivity.class);
		row(audio, 0).performClick();
		Intent chooser = shadowOf(audio).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("audio/*", view.getType());
		assertEquals(new File(root, "song.wav").getPath(), view.getData().getPath());
		assertTrue(new File(root, "song.wav").exists());
	}

	@Test
	public void renameRefusesBadNamesThenRenamesFileAndRow() throws Exception {
		long id = store("a.jpg", 1, 10, 0);
		store("b.jpg", 1, 10, 0);
		ImageLockActivity image = open(ImageLockActivity.class);
		AdapterView<?> grid = (AdapterView<?>) image.findViewById(R.id.grid_image);
		// Long-press on position 1, the older photo a.jpg; item 2 of the menu is rename, and the
		// field starts with the name without its extension.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(R.id.et_text);
		assertEquals("a", name.getText().toString());
		// Each bad name pairs by index with its toast: empty fails, "B" clashes with b.jpg
		// although the case differs, and "x*y" has a special character; the dialog stays open each
		// time.
		String[] bad = { "", "B", "x*y" };
		int[] toasts = { R.string.txt_rename_fail, R.string.txt_duplicate_name, R.string.txt_dont_contain_spec_char };
		for (int i = 0; i < bad.length; i++) {
			name.setText(bad[i]);
			dialog.findViewById(R.id.btn_yes).performClick();
			assertEquals(ctx.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		// The spaces are trimmed: the file becomes root/holiday and the row "holiday.jpg", keeping
		// its id and its position 1.
		name.setText(" holiday ");
		dialog.findViewById(R.id.btn_yes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(ctx.getString(R.string.txt_rename_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "holiday").exists());
		assertFalse(new File(root, "a").exists());
		MediaStorageItem row = table.getDataByType(1).get(1);
		assertEquals(id, row.getId());
		assertEquals("holiday.jpg", row.getName());
		assertEquals(new File(root, "holiday").getPath(), row.getPath());
	}

	/** Long-presses the row and picks the action (0 view, 1 details, 2 rename, ...). */
	private static void act(Activity activity, int position, int action) {
		// In the list screens, 3 opens trimming, 4 deletes and 5 shares; in the photo menu share
		// is 4.
		row(activity, position).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void photoDetailsOpenAgainRightAfterClosing() throws Exception {
		store("pic.jpg", 1, 10, 0);
		ImageLockActivity image = open(ImageLockActivity.class);
		AdapterView<?> grid = (AdapterView<?>) image.findViewById(R.id.grid_image);
		// The second pass checks that details open again after the first dialog was closed.
		for (int i = 0; i < 2; i++) {
			grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Dialog details = ShadowDialog.getLatestDialog();
			assertTrue(details.isShowing());
			details.findViewById(R.id.btn_yes).performClick();// closing starts the background task again
		}
	}

	@Test
	public void withoutStorageThePhotoScreenClosesWithAMessage() {
		// With storage unmounted the screen finishes during setup with a toast; the controller is
		// still taken down so its teardown runs on a finishing activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<ImageLockActivity> controller = Robolectric.buildActivity(ImageLockActivity.class).setup();
		assertTrue(controller.get().isFinishing());
		assertEquals(ctx.getString(R.string.no_storage_card), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	@Test
	public void detailsShowNameResolutionSizeAndDuration() throws Exception {
		// 1 MiB is shown as "1" in the details text and 3000 ms as "00:00:03.0"; "640x480" comes
		// from store.
		store("clip.mp4", 2, 1024 * 1024, 3000);
		VideoLockActivity video = open(VideoLockActivity.class);
		act(video, 0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.txt_video_detail, "clip.mp4", "640x480", "1", "00:00:03.0"),
				text(dialog.getWindow().getDecorView(), R.id.tv_message));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_image).getVisibility());
		// The details dialog shows the image and only the yes button.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_no).getVisibility());
	}

	@Test
	public void editOpensTheTrimScreenWhoseDurationUpdatesTheRow() throws Exception {
		long id = store("song.wav", 3, 10, 9000);
		AudioActivity audio = open(AudioActivity.class);
		// Action 3 starts TrimAudioActivity with the stored path and the row id.
		act(audio, 0, 3);
		Intent trim = shadowOf(audio).getNextStartedActivity();
		assertEquals(TrimAudioActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals(new File(root, "song.wav").getPath(), trim.getStringExtra("audio_path"));
		assertEquals(id, trim.getLongExtra("audio_id", 0));
		// The result's back_duration of 4500 ms reaches the row as "00:00:04.5".
		shadowOf(audio).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("back_duration", 4500));
		ShadowLooper.idleMainLooper();
		assertEquals("00:00:04.5", text(row(audio, 0), R.id.tv_duration));
	}

	@Test
	public void deleteRemovesRowsAndFilesEvenOncePlayed() throws Exception {
		// Two rows per screen; each is tapped first, so delete must find files under their
		// extended names.
		store("clip.mp4", 2, 10, 1000);
		store("clip2.mp4", 2, 10, 1000);
		store("song.wav", 3, 10, 1000);
		store("song2.wav", 3, 10, 1000);
		for (Activity screen : new Activity[] { open(VideoLockActivity.class), open(AudioActivity.class) }) {
			row(screen, 0).performClick();// played: the file now carries its extension
			row(screen, 1).performClick();
			// Row 0 is deleted from the long-press menu; the one left is then deleted through edit
			// mode, after which the empty message shows.
			act(screen, 0, 4);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(ctx.getString(R.string.txt_deleted_success), ShadowToast.getTextOfLatestToast());
			shadowOf(screen).clickMenuItem(R.id.action_edit);// then the other in edit mode
			row(screen, 0).performClick();
			screen.findViewById(R.id.btn_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_message).getVisibility());
		}
		// Both types end with no rows, and the hidden directory holds no files at all.
		assertTrue(table.getDataByType(2).isEmpty() && table.getDataByType(3).isEmpty());
		assertEquals(0, new File(root).list().length);
	}

	@Test
	public void shareSendsACopyButLargeFilesGetTheLargeFileDialog() throws Exception {
		// Sharing a 1000-byte file sends a copy under the view-audio root with its full name,
		// while the hidden file root/song stays where it is.
		store("song.wav", 3, 1000, 1000);
		AudioActivity audio = open(AudioActivity.class);
		act(audio, 0, 5);
		Intent chooser = shadowOf(audio).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File copy = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Preferences.getInstance(ctx).getViewAudioRootPath(), "song.wav"), copy);
		assertEquals(1000, copy.length());
		assertTrue(new File(root, "song").exists());

		// 25 MiB files get the large-file dialog instead of a chooser; big.mp4 and long.wav are
		// each row 0 of their screen.
		store("big.mp4", 2, 25 * 1024 * 1024, 1000);
		store("long.wav", 3, 25 * 1024 * 1024, 1000);
		for (Activity screen : new Activity[] { open(VideoLockActivity.class), open(AudioActivity.class) }) {
			row(screen, 0).performClick();// played: the file now carries its extension
			// Throws away the viewer intent from the tap, so the null check below sees only what
			// share started.
			shadowOf(screen).getNextStartedActivity();
			act(screen, 0, 5);
			assertEquals(ctx.getString(R.string.txt_large_file),
					text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
			assertEquals(null, shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void sharingAPhotoTwiceSendsItOnce() throws Exception {
		// After two shares the last attachment must still hold all 7634 bytes; an odd size makes a
		// partial or doubled copy fail the length check.
		store("pic.jpg", 1, 7634, 0);
		ImageLockActivity image = open(ImageLockActivity.class);
		AdapterView<?> grid = (AdapterView<?>) image.findViewById(R.id.grid_image);
		Intent chooser = null;
		for (int i = 0; i < 2; i++) {
			grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
			ShadowLooper.idleMainLooper();
			chooser = shadowOf(image).getNextStartedActivity();
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(7634, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
	}

	/**
	 * Counts live threads whose name starts with "pool-", the names Executors' default thread
	 * factory gives.
	 */
	private static int poolThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			count += thread.getName().startsWith("pool-") ? 1 : 0;
		}
		return count;
	}

	/**
	 * Polls every 10 ms, at most 500 times (about 5 s), for the cache entry keyed by the row id as
	 * text; it gives up quietly and always waits 100 ms more.
	 */
	private static void awaitCached(EncryptMediaAdapter adapter, long id) throws InterruptedException {
		for (int i = 0; i < 500 && adapter.getBitmapFromMemCache("" + id) == null; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);// the load hands the thumbnail to the UI thread right after caching it
	}

	@Test
	public void gridThumbnailsLoadOnSharedThreadsIntoTheCellsOfTheirOwnItems() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Both photos carry an 8x8 PNG as thumbnail bytes, so their loads have a bitmap to cache.
		long a = table.add(make(new File(root, "a"), 10).getPath(), 1, "a.jpg", "jpg", png.toByteArray(), 0, null);
		long b = table.add(make(new File(root, "b"), 10).getPath(), 1, "b.jpg", "jpg", png.toByteArray(), 0, null);
		int threads = poolThreads();
		// Twelve open-and-destroy cycles may add at most 10 pool threads, which fails if every
		// screen instance leaves a new pool thread of its own alive.
		for (int i = 0; i < 12; i++) {
			Robolectric.buildActivity(ImageLockActivity.class).setup().pause().stop().destroy();
		}
		assertTrue(poolThreads() - threads <= 10);

		ImageLockActivity image = open(ImageLockActivity.class);
		AdapterView<?> grid = (AdapterView<?>) image.findViewById(R.id.grid_image);
		EncryptMediaAdapter adapter = (EncryptMediaAdapter) grid.getAdapter();
		// An empty cache sends both loads through the background path.
		adapter.clearCache();
		adapter.getView(0, null, grid);// b, the newest
		awaitCached(adapter, b);
		ShadowLooper.idleMainLooper();
		// A new cell bound to position 1, the older photo a.
		View cell = adapter.getView(1, null, grid);
		awaitCached(adapter, a);
		adapter.getView(0, cell, grid);// scrolled: the cell now shows b while a's load is late
		ShadowLooper.idleMainLooper();
		ImageView thumbnail = (ImageView) cell.findViewById(R.id.imgQueue);
		// The cell rebinds to b after a's load has cached its bitmap, so the late result for a
		// must not replace b; assertSame compares identity with b's cached bitmap.
		assertSame(adapter.getBitmapFromMemCache("" + b), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
	}

	@Test
	public void editModeDeletesTheSelectedItems() throws Exception {
		AudioActivity audio = open(AudioActivity.class);
		shadowOf(audio).clickMenuItem(R.id.action_edit);
		// With no audio rows, edit mode is refused with a toast.
		assertEquals(ctx.getString(R.string.txt_no_audio_manage), ShadowToast.getTextOfLatestToast());

		store("a.jpg", 1, 10, 0);
		store("b.jpg", 1, 10, 0);
		store("c.jpg", 1, 10, 0);
		ImageLockActivity image = open(ImageLockActivity.class);
		// c now carries its extension, and delete must still remove it.
		new File(root, "c").renameTo(new File(root, "c.jpg"));// as a played or edited file
		shadowOf(image).clickMenuItem(R.id.action_edit);
		assertEquals(View.VISIBLE, image.findViewById(R.id.ll_bottom).getVisibility());
		image.findViewById(R.id.btn_delete).performClick();
		assertEquals(ctx.getString(R.string.txt_no_item_selected), ShadowToast.getTextOfLatestToast());
		AdapterView<?> grid = (AdapterView<?>) image.findViewById(R.id.grid_image);
		// Positions 0 and 2 are c and a, newest first, so b is the one left.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		image.findViewById(R.id.btn_delete).performClick();
		List<Runnable> background = new ArrayList<Runnable>();
		// Background work is collected instead of run, so the test can run it and see that the
		// adapter stays unchanged until the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		background.get(0).run();
		assertEquals(3, grid.getAdapter().getCount());// the grid's data changes on the UI thread only
		ShadowLooper.idleMainLooper();
		assertEquals(1, grid.getCount());
		assertEquals("b.jpg", table.getDataByType(1).get(0).getName());
		assertFalse(new File(root, "a").exists() || new File(root, "c.jpg").exists());
		// The bottom bar is hidden again once the deletion is done.
		assertEquals(View.GONE, image.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void importHidesThePickedFiles() throws Exception {
		File picked = make(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), 100);
		// The shadow metadata gives the picked file 7000 ms and 320x240, which the stored row and
		// list must show as "320x240" and "00:00:07.0".
		ShadowMediaMetadataRetriever.addMetadata(picked.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
		ShadowMediaMetadataRetriever.addMetadata(picked.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(picked.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		MediaItem item = new MediaItem();
		item.sdcardPath = picked.getPath();
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		items.add(item);
		VideoLockActivity video = open(VideoLockActivity.class);
		Intent picker = new Intent(Intent.ACTION_PICK);
		// Request code 1000 routes the result, whose all_path extra carries the picked items, to
		// the screen's import handling.
		video.startActivityForResult(picker, 1000);
		shadowOf(video).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("all_path", items));
		ShadowLooper.idleMainLooper();
		// The source file is moved away from external storage into the hidden root.
		assertFalse(picked.exists());
		MediaStorageItem stored = table.getDataByType(2).get(0);
		assertTrue(new File(stored.getPath()).exists());
		assertEquals(root, new File(stored.getPath()).getParent());
		assertEquals("320x240", stored.getResolution());
		assertEquals("clip.mp4", text(row(video, 0), R.id.tv_title));
		assertEquals("00:00:07.0", text(row(video, 0), R.id.tv_duration));
	}

	/** The device's photos as MediaStore serves them: _ID, DATA, DATE_ADDED. */
	private File[] devicePhotos(final List<String> deleted) throws Exception {
		// Three 10-byte files p0 to p2; the provider answers image queries with ids 7, 8, 9 and
		// date_added 1000, 999, 998, so p0 is newest. Other paths get an empty cursor, and each
		// delete records its URI path.
		final File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			files[i] = make(new File(Environment.getExternalStorageDirectory(), "p" + i + ".jpg"), 10);
		}
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data", "date_added" });
				for (int i = 0; uri.getPath().startsWith("/external/images/") && i < 3; i++) {
					rows.addRow(new Object[] { 7 + i, files[i].getPath(), 1000 - i });
				}
				return rows;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { deleted.add(uri.getPath()); return 1; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		return files;
	}

	/** Photo screen -> Import -> picker: ticks the rows, confirms, and hands the result back. */
	private ImageLockActivity importPhotos(int... ticks) {
		ImageLockActivity image = open(ImageLockActivity.class);
		shadowOf(image).clickMenuItem(R.id.action_import);
		// The screen must start the picker for result with request code 1000.
		ShadowActivity.IntentForResult started = shadowOf(image).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		PickMediaActivity picker = Robolectric.buildActivity(PickMediaActivity.class, started.intent).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
		// Rows are ticked by list position.
		for (int tick : ticks) {
			list.performItemClick(list.getChildAt(tick), tick, tick);
		}
		shadowOf(picker).clickMenuItem(R.id.action_hide_picked);
		assertTrue(picker.isFinishing());
		// The picker sets a result intent only when at least one row was ticked.
		assertEquals(ticks.length > 0, shadowOf(picker).getResultIntent() != null);
		// The picker's code and intent are handed back by hand, since the two activities are not
		// linked.
		shadowOf(image).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ShadowLooper.idleMainLooper();
		return image;
	}

	@Test
	public void importPicksDevicePhotosIntoTheHiddenList() throws Exception {
		List<String> deleted = new ArrayList<String>();
		File[] files = devicePhotos(deleted);
		// Ticks 0 and 2 hide p0 and p2 and delete their media rows 7 and 9 in that order; p1
		// stays.
		ImageLockActivity image = importPhotos(0, 2);
		assertEquals(2, ((AdapterView<?>) image.findViewById(R.id.grid_image)).getCount());
		assertFalse(files[0].exists() || files[2].exists());
		assertTrue(files[1].exists());
		List<MediaStorageItem> stored = table.getDataByType(1);
		assertEquals(2, stored.size());
		assertTrue(new File(stored.get(0).getPath()).exists());
		assertEquals("[/external/images/media/7, /external/images/media/9]", deleted.toString());

		// Confirming with nothing ticked leaves the grid at two and p1 untouched.
		image = importPhotos();
		assertEquals(2, ((AdapterView<?>) image.findViewById(R.id.grid_image)).getCount());
		assertTrue(files[1].exists());
	}

	@Test
	public void savedFileLandsInTheStoreAndTheSavingDialogCloses() throws Exception {
		// A raised counter stands for a save still running; a screen created and destroyed
		// meanwhile must not lose it, so the next one shows the saving ProgressDialog.
		AudioActivity.sCountSaving.incrementAndGet();
		Robolectric.buildActivity(AudioActivity.class).setup().destroy();// left during the save
		AudioActivity audio = open(AudioActivity.class);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(saving instanceof ProgressDialog && saving.isShowing());
		File recorded = make(new File(ctx.getCacheDir(), "rec.wav"), 100);
		// The media player shadow reports 5000 ms for the recording, the duration the row must
		// show.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.fromFile(recorded)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Type 3 saves as audio; the thread is joined so the save is done before the looper idles.
		Thread save = EncryptAndSaveFile.getInstance(ctx, Pair.create(recorded, (byte[]) null), 3);
		save.start();
		save.join();
		ShadowLooper.idleMainLooper();
		// After the save the counter is back to 0, the recording is gone and the dialog is closed.
		assertEquals(0, AudioActivity.sCountSaving.get());
		assertFalse(recorded.exists());
		assertFalse(saving.isShowing());
		assertTrue(new File(table.getDataByType(3).get(0).getPath()).exists());
		assertEquals("00:00:05.0", text(row(audio, 0), R.id.tv_duration));
	}

	@Test
	public void savingDialogClosesAfterTenSecondsWithoutTheLastReload() {
		// Two saves pending; one finishes and sends a reload, but the second never does.
		VideoLockActivity.sCountSaving.set(2);
		VideoLockActivity video = open(VideoLockActivity.class);
		Dialog saving = ShadowDialog.getLatestDialog();
		VideoLockActivity.sCountSaving.decrementAndGet();
		video.sendBroadcast(new Intent(VideoLockActivity.ACTION_RELOAD));
		// The dialog is still open at 9 s and closes by 10 s without the last reload.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertTrue(saving.isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(saving.isShowing());
	}

	@Test
	public void expiredPurchaseShowsTheUpgradeDialogOnEachScreen() {
		// With flag 512 cleared each screen shows CustomDialogUNW, which stays open across pause
		// and resume; yes starts InAppActivity and finishes the screen.
		SpyToolsPref.updateFlag(ctx, 512, false);
		for (Class<? extends Activity> screen : new Class[] { AudioActivity.class, ImageLockActivity.class, VideoLockActivity.class }) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			Activity activity = controller.get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof CustomDialogUNW && dialog.isShowing());
			controller.pause().resume();// Home, then back to the screen
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.btn_yes).performClick();
			assertEquals(InAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
		Activity audio = open(AudioActivity.class);
		// No also finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(audio.isFinishing());
	}
}
