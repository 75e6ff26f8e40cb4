/*
 * Drives the photo viewer through Robolectric as a user would. Each test writes PNGs that are half
 * red and half blue into the hidden media folder and registers them as type-1 rows. It then opens
 * the viewer on that list at a position, taps the buttons of the page in sight, swipes, and crops
 * through the real crop screen. The image loader works on its own threads, so every check goes
 * through waitFor, which alternates a short real sleep with advancing the main looper until a
 * condition holds. Results are read from the stored file, the table's thumbnail, the toast text
 * and the bitmap the page shows.
 */
package com.daltezo.spytools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.daltezo.spytools.R;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import eu.janmuller.android.simplecropimage.CropImage;
import uk.co.senab.photoview.PhotoView;

/** The photo viewer run as a user would, on photos stored in the hidden store (left half red, right half blue). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPhotosActivityTest {

	/**
	 * Application context shared by the storage paths, the table and the intents.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Type-1 rows as the table last returned them; the table lists newest first, so with a, b and
	 * c stored, index 1 is b.
	 */
	private ArrayList<MediaStorageItem> items;
	/**
	 * The viewer built by open(); every page lookup goes through it.
	 */
	private ViewPhotosActivity activity;

	/**
	 * Robolectric resets its environment between tests, so mounted storage is declared again
	 * before each one.
	 */
	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The image loader is a process-wide singleton; destroying it after each test keeps one test's
	 * loader from serving the next.
	 */
	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	/**
	 * Position 1 of c, b, a is b (30x50). Rotating b and then swiping to a leaves an unsaved edit,
	 * so a dialog appears once a has loaded. Its positive button saves b, whose 30x50 becomes
	 * 50x30.
	 */
	@Test
	public void opensAtThePositionAndSwipesToTheNextAskingToSaveTheEditsLeft() throws Exception {
		store("a.png", 60, 40);
		store("b.png", 30, 50);
		store("c.png", 20, 20);
		open(1);
		loaded(30);
		assertEquals(50, shownBitmap(photoInSight()).getHeight());

		click(R.id.imv_rotate_right);
		swipeLeft();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_photos)).getCurrentItem());
		loaded(60);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast();
		Bitmap saved = BitmapFactory.decodeFile(items.get(1).getPath());
		assertEquals(50, saved.getWidth());
		assertEquals(30, saved.getHeight());
	}

	/**
	 * A right turn of the 60x40 photo gives 40x60 with the red left half on top, so (20, 5) is red
	 * and (20, 55) is blue. The thumbnail is checked loosely because it is scaled to 200 wide. The
	 * view's rotation goes back to 0 once the turn is saved.
	 */
	@Test
	public void rotatingRightAndSavingTurnsTheStoredPhotoAndItsThumbnail() throws Exception {
		store("a.png", 60, 40);
		open(0);
		loaded(60);
		click(R.id.imv_rotate_right);
		click(R.id.btn_save);
		waitForToast();

		Bitmap saved = BitmapFactory.decodeFile(items.get(0).getPath());
		assertEquals(40, saved.getWidth());
		assertEquals(60, saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(20, 5));
		assertEquals(Color.BLUE, saved.getPixel(20, 55));
		byte[] thumb = MediaTableAdapter.getInstance(context).getThumbnail(items.get(0).getId());
		Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(200, thumbnail.getWidth());
		assertTrue(Color.red(thumbnail.getPixel(100, 20)) > 200 && Color.blue(thumbnail.getPixel(100, 20)) < 50);
		assertTrue(Color.blue(thumbnail.getPixel(100, 180)) > 200 && Color.red(thumbnail.getPixel(100, 180)) < 50);
		assertEquals(0f, photoInSight().getCurRotation(), 0);
	}

	/** The viewer's copy is gone before the crop (it is made again); the photo type 7 saves JPEG. */
	@Test
	public void croppingAndSavingStoresTheThreeByTwoCrop() throws Exception {
		SpyToolsPref.putData(context, "type_photo", 7);
		store("a.png", 80, 40);
		open(0);
		loaded(80);
		assertTrue(new File(Preferences.getInstance(context).getViewImageRootPath(), "a.png").delete());
		crop();
		// The 80x40 picture comes back from the crop 60x40, still red at its left end and blue at
		// its right, as checked below.
		assertEquals(60, shownBitmap(photoInSight()).getWidth());

		click(R.id.btn_save);
		waitForToast();
		byte[] bytes = Files.readAllBytes(new File(items.get(0).getPath()).toPath());
		// A JPEG stream begins with the byte 0xFF, which tells the saved file apart from the
		// stored PNG.
		assertEquals((byte) 0xFF, bytes[0]);
		Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(60, saved.getWidth());
		assertEquals(40, saved.getHeight());
		assertTrue(Color.red(saved.getPixel(5, 20)) > 200 && Color.blue(saved.getPixel(5, 20)) < 50);
		assertTrue(Color.blue(saved.getPixel(55, 20)) > 200 && Color.red(saved.getPixel(55, 20)) < 50);
	}

	/**
	 * Right then left makes no net turn, so saving must leave the bytes exactly as stored. The
	 * second half turns and crops (the 40x60 turn crops to 26 wide) and then backs out. The
	 * activity waits on the dialog, and only its negative button finishes it, restoring the
	 * unturned 60-wide picture, removing the undo file and leaving the stored bytes untouched.
	 */
	@Test
	public void savingNoChangeOrDiscardingARotationAndCropLeavesTheFile() throws Exception {
		store("a.png", 60, 40);
		byte[] before = Files.readAllBytes(new File(items.get(0).getPath()).toPath());
		open(0);
		loaded(60);
		click(R.id.imv_rotate_right);
		click(R.id.imv_rotate_left);
		click(R.id.btn_save);
		waitForToast();
		assertArrayEquals(before, Files.readAllBytes(new File(items.get(0).getPath()).toPath()));

		click(R.id.imv_rotate_right);
		crop();
		assertEquals(26, shownBitmap(photoInSight()).getWidth());
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(0f, photoInSight().getCurRotation(), 0);
		assertEquals(60, shownBitmap(photoInSight()).getWidth());
		assertFalse(new File(Preferences.getInstance(context).getViewImageRootPath(), "tmpUndoImage").exists());
		assertArrayEquals(before, Files.readAllBytes(new File(items.get(0).getPath()).toPath()));
	}

	/** The page's Save button keeps no undo picture for the next photo's crop. */
	@Test
	public void discardingACropAfterSavingAnotherShowsThePhotoAgain() throws Exception {
		// b is newest, so position 0 shows it. After b's crop is saved, swiping to a (80 wide) and
		// discarding a's crop must show a at 80 again.
		store("a.png", 80, 40);
		store("b.png", 30, 50);
		open(0);
		loaded(30);
		crop();
		click(R.id.btn_save);
		waitForToast();
		swipeLeft();
		loaded(80);
		crop();
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(80, shownBitmap(photoInSight()).getWidth());
	}

	@Test
	public void savingAPhotoThatCannotBeReadSaysSo() throws Exception {
		store("a.png", 60, 40);
		// Overwriting the stored file with three bytes leaves a file that no decoder accepts.
		Files.write(new File(items.get(0).getPath()).toPath(), new byte[] { 1, 2, 3 });
		open(0);
		// Waits for the viewer's copy rather than for a loaded bitmap, since no bitmap of this
		// photo can appear.
		waitFor(() -> new File(Preferences.getInstance(context).getViewImageRootPath(), "a.png").exists());
		click(R.id.imv_rotate_right);
		click(R.id.btn_save);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.toast_save_image_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropOfAPhotoWhoseFileIsGoneDoesNothing() throws Exception {
		store("a.png", 60, 40);
		// With the stored file removed, the crop button must start no activity for a result.
		assertTrue(new File(items.get(0).getPath()).delete());
		open(0);
		click(R.id.imv_crop);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	/** Crops on the crop screen and hands its result back, as the system does. */
	private void crop() throws Exception {
		click(R.id.imv_crop);
		// The crop screen is built from the very intent the viewer started. Its confirm button,
		// android.R.id.button1, must end with RESULT_OK before that result is passed back through
		// the viewer's onActivityResult under request code 3.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		Activity crop = Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
		crop.findViewById(android.R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	/**
	 * Draws the whole bitmap blue, clips to the left half and draws red, so a 60-wide photo is red
	 * for x 0 to 29 and blue for 30 to 59. It writes the bitmap as PNG to the hidden media folder,
	 * adds a type-1 row with a one-byte thumbnail, and reloads items so the list matches the
	 * table.
	 */
	private void store(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		File file = new File(Preferences.getInstance(context).getHideMediaRootPath(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaTableAdapter table = MediaTableAdapter.getInstance(context);
		table.add(file.getPath(), 1, name, "png", new byte[] { 1 }, 0, null);
		items = table.getDataByType(1);
	}

	/**
	 * Passes the whole list and the starting index as the extras MediaStore and Position, then
	 * runs the activity through create, start, resume and visible.
	 */
	private void open(int position) {
		Intent intent = new Intent(context, ViewPhotosActivity.class);
		intent.putExtra("MediaStore", items);
		intent.putExtra("Position", position);
		activity = Robolectric.buildActivity(ViewPhotosActivity.class, intent).setup().get();
	}

	/** The page in sight: the one at the pager's scroll. */
	private View page() throws Exception {
		// A page counts as in sight when the pager has been laid out and the child's left edge
		// equals the pager's scroll. While a swipe settles no child matches, so each round idles
		// and advances the scroll, and the lookup fails after 500 rounds.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_photos);
		for (int i = 0; i < 500; i++) {
			for (int c = 0; c < pager.getChildCount(); c++) {
				View child = pager.getChildAt(c);
				if (pager.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
					return child;
				}
			}
			idle();
			pager.computeScroll(); // as a drawn frame does
		}
		throw new AssertionError("no page in sight");
	}

	private PhotoView photoInSight() throws Exception {
		return (PhotoView) page().findViewById(R.id.img_photo);
	}

	/**
	 * Every page carries its own buttons, so ids are looked up inside the page in sight rather
	 * than in the whole activity.
	 */
	private void click(int id) throws Exception {
		page().findViewById(id).performClick();
	}

	/**
	 * Waits until the page in sight shows a bitmap of the given width; the width tells which
	 * stored photo has loaded.
	 */
	private void loaded(int width) throws Exception {
		PhotoView photo = photoInSight();
		waitFor(() -> shownBitmap(photo) != null && shownBitmap(photo).getWidth() == width);
	}

	/**
	 * A 48-wide bitmap counts as nothing shown (null), so waits keep going; no stored, turned or
	 * cropped photo here is 48 wide.
	 */
	private static Bitmap shownBitmap(PhotoView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getWidth() == 48 ? null : bitmap;
	}

	/**
	 * Presses at x 250, moves left 40 px every 10 ms for five steps and lifts at x 50 after 60 ms.
	 * That is 200 px in 60 ms, enough for the pager to go to the next page.
	 */
	private void swipeLeft() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_photos);
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 40, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
		idle();
	}

	/**
	 * Any toast ends the wait, and it must then be the save-success text, so a failure toast fails
	 * here instead of timing out.
	 */
	private void waitForToast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.toast_save_image_ok), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Tries up to 500 rounds, then checks once more, so a condition that is still false fails with
	 * a plain assertion.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
		}
		assertTrue(done.call());
	}

	private static void idle() {
		try {
			// The real sleep gives the loader's threads time to run; advancing the main looper by
			// 20 ms then runs what they posted back.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}
}
