/*
 * Shows the rows of type 1 from MediaTableAdapter as a grid of hidden photos, and lets the user
 * open, inspect, rename, delete and share them, or import more through PickMediaActivity. Edit
 * mode exists only as the visibility of myViewBottom. While it is shown, taps toggle selections
 * and the delete button acts on them; otherwise taps open ViewPhotosActivity and long-presses open
 * an action list. Picked photos come back in onActivityResult and go to HideFile. The encrypt,
 * decrypt and reload broadcasts then call reload, which also removes the picked originals from
 * MediaStore when the DELETE extra was set. Viewing and sharing work on copies in two directories
 * from Preferences, which onResume and onDestroy empty, and several steps start a new EncryptBack
 * that viewImage and getImageResolution wait on before reading a file.
 */
package com.daltezo.spytools.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.EncryptMediaAdapter;
import com.daltezo.spytools.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.spytools.controls.thread.EncryptBack;
import com.daltezo.spytools.controls.thread.HideFile;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaItem;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.FileUtils;
import com.daltezo.spytools.utils.InAppUtils;
import com.daltezo.spytools.utils.Preferences;
import com.daltezo.spytools.utils.Statics;
import com.daltezo.spytools.utils.StoreLanguage;
import com.daltezo.spytools.utils.StringUtils;
import com.daltezo.spytools.views.CustomDialog;
import com.daltezo.spytools.views.CustomDialogUNW;
import com.daltezo.spytools.views.CustomEditTextDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every handler that behaves differently in edit mode asks myViewBottom.isShown() rather than a
 * flag, so showing or hiding that view is what switches the mode; the title text and the adapter's
 * multiple-pick setting are changed alongside it each time.
 */
public class ImageLockActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action that mBroadcastReload is registered for in initComponents; receiving it leaves edit
	 * mode, reloads the grid and updates the saving dialog from sCountSaving.
	 */
	public static final String ACTION_RELOAD = "com.daltezo.spytools.ReloadImage";
	
	private GridView mImagesGrid;
	private TextView mTvMessage;
	private EncryptMediaAdapter mAdapter;
	private CustomDialogUNW mDialogUNW;
	private View myBtnDelete, myBtnCancel;
	/**
	 * Set from the DELETE extra of an encrypt or decrypt broadcast and consumed by the next
	 * reload, which resets it to false before starting AsynDeleteDataImported.
	 */
	private boolean mIsShowDeleteImported;
	private AlertDialog.Builder myDialogAction;
	/**
	 * Items the picker returned under "all_path"; AsynDeleteDataImported iterates this list
	 * without a null check, so it has to be set before that task runs.
	 */
	private List<MediaItem> mListItemsDeleteImported;

	/**
	 * Number of image saves still in progress, shared by every instance; while it is above zero
	 * the saving dialog stays up.
	 */
	public static AtomicInteger sCountSaving = new AtomicInteger(0);

	/**
	 * Only onFinish does anything: it dismisses the progress dialog 10000 ms after start().
	 * mBroadcastReload cancels and restarts it while saves remain, so the dialog closes 10 s after
	 * the last such broadcast if the count never reaches zero.
	 */
	private CountDownTimer mCountDownDismissDialog = new CountDownTimer(10000, 15000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			dismissProgressDialog();
		}
	};

	/**
	 * Grid position recorded by the long-press listener and read by the action dialog's click
	 * handler to pick the item the actions apply to.
	 */
	private int myPositionPhoto;
	private TextView myTvTitle;
	private View myViewBottom;
	/**
	 * Latest EncryptBack started here; each restart replaces the reference, and waitForTask blocks
	 * only on the one stored now.
	 */
	private EncryptBack mTask;
	private LinearLayout myViewAdmob;
	private ActionMode mChoiceActionMode;
	/**
	 * Written by ShareAsynTask with the path of the file it prepared, or of the
	 * path-plus-extension file in its second branch even when that file does not exist.
	 */
	private String mPathShare;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.imagelock_menu, menu);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.actionbar_secondary, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		myTvTitle = (TextView) view.findViewById(R.id.tv_title);
		myTvTitle.setText(getString(R.string.txt_photo));
		((TextView) view.findViewById(R.id.tv_title)).setSelected(true);
		ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_nav));
		ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_edit) {
			if (mAdapter.getCount() > 0)
				if (myViewBottom.isShown()) {

					myTvTitle.setText(getString(R.string.txt_photo));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setMultiplePick(false);
					mAdapter.notifyDataSetChanged();

				} else {
					myTvTitle.setText(getString(R.string.txt_manage_photos));
					myViewBottom.setVisibility(View.VISIBLE);
					mAdapter.setMultiplePick(true);
					mAdapter.notifyDataSetChanged();

				}
			else {
				Toast.makeText(this, getString(R.string.txt_no_photo_manage), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.action_import) {
			startActivityForResult(new Intent(this, PickMediaActivity.class).putExtra("type", 1), 1000);
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registered for two actions with separate filters; both paths store the DELETE flag and
	 * reload, and any exception from either step is swallowed.
	 */
	private BroadcastReceiver fileEncryptDecryted = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					// The flag has to be stored before reload, because reload is the step that
					// reads and clears it.
					mIsShowDeleteImported = intent.getBooleanExtra("DELETE", false);
					reload();
				} catch (Exception e) {
				}
			}

		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1212 && resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				if (data != null) {
					try {
						myTvTitle.setText(getString(R.string.txt_photo));
						myViewBottom.setVisibility(View.GONE);
						mAdapter.setMultiplePick(false);
						mAdapter.notifyDataSetChanged();
						mListItemsDeleteImported = (List<MediaItem>) data.getSerializableExtra("all_path");
						if (mListItemsDeleteImported != null) {
							new HideFile(this, mListItemsDeleteImported, 1).execute();
						}
					} catch (Exception e) {
					}
				}
				break;

			}
		}
	}

	/**
	 * A reload can change which item sits at each position, so edit mode and its selection are
	 * dropped before reload runs.
	 */
	private BroadcastReceiver mBroadcastReload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (myViewBottom.isShown()) {

					myTvTitle.setText(getString(R.string.txt_photo));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setMultiplePick(false);
					mAdapter.notifyDataSetChanged();

				}
				reload();
			}
			// At zero saves the dialog closes and the timer stops; otherwise the timer is
			// restarted, giving the remaining saves another 10000 ms before the dialog is
			// dismissed anyway.
			if (sCountSaving.get() == 0) {
				dismissProgressDialog();
				if (mCountDownDismissDialog != null) {
					mCountDownDismissDialog.cancel();
				}
			} else {
				if (mCountDownDismissDialog != null) {
					mCountDownDismissDialog.cancel();
					mCountDownDismissDialog.start();
				}
			}
		}

	};

	@Override
	public int setLayout() {
		return R.layout.activity_lock_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void preLoadData() {

	}

	@Override
	public void initComponents() {

		// One receiver with two filters; the single unregisterReceiver call in onDestroy removes
		// both registrations.
		registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Encrypted"));
		registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Decypted"));
		registerReceiver(mBroadcastReload, new IntentFilter(ACTION_RELOAD));

		// A save started from an earlier instance is counted in the static sCountSaving, so a
		// newly opened screen shows the saving dialog and starts the fallback timer.
		if (sCountSaving.get() > 0) {
			showProgressDialog(getString(R.string.title_saving_image), getString(R.string.msg_wait), null, false);
			mCountDownDismissDialog.start();
		}
		mTask = new EncryptBack(this, 1, null);
		mTask.execute();
		mImagesGrid = (GridView) findViewById(R.id.grid_image);

		mTvMessage = (TextView) findViewById(R.id.tv_message);
		myBtnDelete = findViewById(R.id.btn_delete);
		myBtnCancel = findViewById(R.id.btn_cancel);
		myViewBottom = findViewById(R.id.ll_bottom);
		initDialogAction();
		reload();

		if (InAppUtils.isExpire(this)) {
			mDialogUNW = new CustomDialogUNW(this, false);
			mDialogUNW.show();
		}

	}

	@Override
	public void addListeners() {
		mImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (myViewBottom.isShown()) {
					mAdapter.changeSelection(position);
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(ImageLockActivity.this, ViewPhotosActivity.class);
					intent.putExtra("MediaStore", mAdapter.getAllData());
					intent.putExtra("Position", position);
					startActivity(intent);

				}
			}
		});
		mImagesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				myPositionPhoto = position;
				// The empty statement means a long press in edit mode does nothing; returning true
				// below still consumes it, so no tap follows.
				if (myViewBottom.isShown())
					;
				else
					myDialogAction.show();
				return true;
			}
		});

		myBtnCancel.setOnClickListener(this);

		myBtnDelete.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		if (myViewBottom.isShown()) {
			myTvTitle.setText(getString(R.string.txt_photo));
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setMultiplePick(false);
			mAdapter.notifyDataSetChanged();
		} else
			finish();
	}

	/**
	 * Waits for mTask, then picks the file by which name exists. A plain-path file is copied to
	 * tmp_image.<ext> under the view root and that copy is opened; a path-plus-extension file is
	 * opened in place. If no chooser can start, a toast is shown and EncryptBack is restarted.
	 */
	private void viewImage(MediaStorageItem item) {

		File file = new File(item.getPath());

		waitForTask();
		if (file.exists()) {
			// Every view uses the same temporary name, so each one overwrites the previous copy;
			// onResume empties this directory.
			File dFile = new File(Preferences.getInstance(this).getViewImageRootPath() + "/tmp_image." + item.getExtention());
			copyFile(file, dFile);

			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			try {
				final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.fromFile(dFile), "image/*");
				startActivity(Intent.createChooser(viewIntent, getString(R.string.txt_choose_application)));

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
				mTask = new EncryptBack(this, 1, null);
				mTask.execute();
			}
		} else {

			File file1 = new File(item.getPath() + "." + item.getExtention());

			if (file1.exists()) {
				try {
					final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setDataAndType(Uri.fromFile(file1), "image/*");
					startActivity(Intent.createChooser(viewIntent, getString(R.string.txt_choose_application)));

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
					mTask = new EncryptBack(this, 1, null);
					mTask.execute();
				}
			}

		}
	}

	/**
	 * The target is overwritten, so a copy made again holds the source once. The loop stops when
	 * read returns 0 or -1; an IOException is printed and swallowed.
	 */
	public void copyFile(File sourceFile, File targetFile) {
		InputStream inStream;
		try {
			inStream = new FileInputStream(sourceFile);
			OutputStream outStream = new FileOutputStream(targetFile);

			// Copies in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452
			// bytes, then a read of -1 ends the loop.
			byte[] buffer = new byte[1024];
			int length;
			// copy the file content in bytes
			while ((length = inStream.read(buffer)) > 0) {

				outStream.write(buffer, 0, length);

			}

			inStream.close();
			outStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works only while external storage is mounted; otherwise it finishes the activity and shows a
	 * toast. The first call creates the adapter and attaches it to the grid, and later calls pass
	 * the rows to addAll on the existing adapter. After that the grid or the empty message is
	 * shown depending on the count.
	 */
	public void reload() {

		boolean isSdcardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSdcardAvailable) {
			ArrayList<MediaStorageItem> arrs = MediaTableAdapter.getInstance(getApplicationContext()).getDataByType(1);
			if (mAdapter == null) {
				mAdapter = new EncryptMediaAdapter(this);
				mAdapter.addAll(arrs);
				mImagesGrid.setAdapter(mAdapter);
			} else {
				mAdapter.addAll(arrs);
			}
			if (mAdapter.getCount() > 0) {
				mImagesGrid.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			} else {
				mImagesGrid.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);
			}
			if (mIsShowDeleteImported) {
				// The flag is cleared before the task starts, so a second reload arriving
				// meanwhile does not start another deletion of the same list.
				mIsShowDeleteImported = false;
				new AsynDeleteDataImported().execute();
			}
		} else {
			finish();
			showToast(R.string.no_storage_card);
		}
	}

	private ArrayList<MediaStorageItem> getEncryptedImages(int type) {

		return PhotosTableAdapter.getInstance(this).getAll();

	}

	@Override
	public void onResume() {

		super.onResume();
		if (mDialogUNW != null) {
			mDialogUNW.show();
		}

		try {
			reload();
			mTask = new EncryptBack(getApplicationContext(), 1, null);
			mTask.execute();

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					deleteDirectory(new File(Preferences.getInstance(ImageLockActivity.this).getViewImageRootPath()));
					return null;
				}

			}.execute();

		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		if (mDialogUNW != null && mDialogUNW.isShowing()) {
			mDialogUNW.dismiss();
		}
		super.onPause();
	}

	/**
	 * Deletes files recursively but leaves every directory in place, including path itself. For
	 * root/a.jpg and root/sub/b.jpg both files go while root and sub remain. It returns true in
	 * every case, including when path is missing or listFiles gives null.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(fileEncryptDecryted);
		unregisterReceiver(mBroadcastReload);
		if (mAdapter != null)
			mAdapter.clearCache();
		mTask = new EncryptBack(getApplicationContext(), 1, null);
		mTask.execute();

		// The outer task does no work of its own: doInBackground stores the Context it was given
		// in ct, and onPostExecute starts the inner task that reads ct, so the write happens
		// before the read.
		new AsyncTask<Context, Void, Void>() {
			Context ct;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Context... params) {
				ct = params[0];
				return null;
			}

			protected void onPostExecute(Void result) {

				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						deleteDirectory(new File(Preferences.getInstance(ct).getViewShareImageRootPath()));
						return null;
					}

				}.execute();

			};
		}.execute(this);
		super.onDestroy();
	}

	/**
	 * Copies the item into the share directory. When the EXIF orientation is 90, 180 or 270 it
	 * decodes the copy, rotates it and writes PNG bytes back over the same file, keeping the
	 * original name. It returns that path, or null when no source file is found. onPostExecute
	 * then offers the file through an ACTION_SEND chooser, or shows a toast when the result is
	 * null.
	 */
	public class ShareAsynTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		private MediaStorageItem mItem;

		public ShareAsynTask(MediaStorageItem item) {
			mItem = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ImageLockActivity.this);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... param) {
			File file = new File(mItem.getPath());
			String path = null;
			if (file.exists()) {

				// A plain-path source keeps the item name as the copy's name, while the other
				// branch below appends the extension to it.
				File dFile = new File(Preferences.getInstance(ImageLockActivity.this).getViewShareImageRootPath() + "/" + mItem.getName());

				copyFile(file, dFile);
				mPathShare = dFile.getAbsolutePath();
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				try {
					ExifInterface exif = new ExifInterface(dFile.getAbsolutePath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					// Handle the orientation
					Matrix matrix = new Matrix();
					// Each case rotates by the EXIF angle with filtering on. A 4000 x 3000 image
					// tagged ROTATE_90 becomes 3000 x 4000. Any other orientation leaves the copy
					// untouched.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270: {
						matrix.postRotate(270);
						Bitmap bm = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
						byte[] bitmapdata = bos.toByteArray();
						bm.recycle();
						FileOutputStream fos = new FileOutputStream(dFile);
						fos.write(bitmapdata);
						fos.flush();
						fos.close();
						break;
					}
					case ExifInterface.ORIENTATION_ROTATE_180: {
						matrix.postRotate(180);
						Bitmap bm = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
						byte[] bitmapdata = bos.toByteArray();
						bm.recycle();
						FileOutputStream fos = new FileOutputStream(dFile);
						fos.write(bitmapdata);
						fos.flush();
						fos.close();
						break;
					}
					case ExifInterface.ORIENTATION_ROTATE_90: {
						matrix.postRotate(90);
						Bitmap bm = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
						byte[] bitmapdata = bos.toByteArray();
						bm.recycle();
						FileOutputStream fos = new FileOutputStream(dFile);
						fos.write(bitmapdata);
						fos.flush();
						fos.close();
						break;
					}

					}
				} catch (IOException e) {
					// An EXIF or write failure leaves the copy as it is, unrotated or partly
					// written, and its path is still returned below.
					e.printStackTrace();
				}

				path = dFile.getAbsolutePath();
			} else {
				File file1 = new File(mItem.getPath() + "." + mItem.getExtention());
				mPathShare = file1.getAbsolutePath();

				try {
					// Only when this file exists is path set; otherwise path stays null and
					// onPostExecute shows the no-application toast.
					if (file1.exists()) {
						File dFile = new File(Preferences.getInstance(ImageLockActivity.this).getViewShareImageRootPath() + "/" + mItem.getName() + "." + mItem.getExtention());

						copyFile(file1, dFile);

						FileUtils.changeAcessFile(dFile.getAbsolutePath());
						try {
							ExifInterface exif = new ExifInterface(dFile.getAbsolutePath());
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							// Handle the orientation
							Matrix matrix = new Matrix();
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_270: {
								matrix.postRotate(270);
								Bitmap bm = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
								byte[] bitmapdata = bos.toByteArray();
								bm.recycle();
								FileOutputStream fos = new FileOutputStream(dFile);
								fos.write(bitmapdata);
								fos.flush();
								fos.close();
								break;
							}
							case ExifInterface.ORIENTATION_ROTATE_180: {
								matrix.postRotate(180);
								Bitmap bm = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
								byte[] bitmapdata = bos.toByteArray();
								bm.recycle();
								FileOutputStream fos = new FileOutputStream(dFile);
								fos.write(bitmapdata);
								fos.flush();
								fos.close();
								break;
							}
							case ExifInterface.ORIENTATION_ROTATE_90: {
								matrix.postRotate(90);
								Bitmap bm = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
								byte[] bitmapdata = bos.toByteArray();
								bm.recycle();
								FileOutputStream fos = new FileOutputStream(dFile);
								fos.write(bitmapdata);
								fos.flush();
								fos.close();
								break;
							}

							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						path = dFile.getAbsolutePath();

					}
				} catch (Exception e) {
				}

			}
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			} else {
				File f = new File(result);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
				startActivity(Intent.createChooser(share, getString(R.string.txt_share_via)));

			}

		}
	}

	public class AsynReload extends AsyncTask<Void, Void, ArrayList<MediaStorageItem>> {
		private boolean isSdCard;

		@Override
		protected ArrayList<MediaStorageItem> doInBackground(Void... params) {
			isSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (isSdCard) {

				ArrayList<MediaStorageItem> arrs = new ArrayList<MediaStorageItem>();
				return arrs;
			} else {
				return null;
			}

		}

		@Override
		protected void onPostExecute(ArrayList<MediaStorageItem> result) {
			try {
				if (isSdCard && result != null) {
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
					mAdapter = new EncryptMediaAdapter(ImageLockActivity.this);
					ArrayList<MediaStorageItem> arrs = new ArrayList<MediaStorageItem>();
					for (int i = 1; i < 20; i++) {
						MediaStorageItem item = new MediaStorageItem();
						item.setId((i % 10 + 1));
						arrs.add(item);
					}
					mAdapter.addAll(arrs);
					mImagesGrid.setAdapter(mAdapter);
					if (mAdapter.getCount() > 0) {
						mImagesGrid.setVisibility(View.VISIBLE);
						mTvMessage.setVisibility(View.GONE);
					} else {
						mImagesGrid.setVisibility(View.GONE);
						mTvMessage.setVisibility(View.VISIBLE);
					}
					if (mIsShowDeleteImported) {
						mIsShowDeleteImported = false;
					}
				} else {
					mTvMessage.setVisibility(View.VISIBLE);
					mImagesGrid.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes the one file at mPath if it is non-null and exists; any exception is swallowed.
	 */
	public class AsynDeleteFileShare extends AsyncTask<Void, Void, Void> {
		private String mPath;

		public AsynDeleteFileShare(String path) {
			mPath = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (mPath != null) {
					File f = new File(mPath);
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			if (mAdapter.getSelected().size() > 0)
				showDiaLogDeleteItems();
			else
				Toast.makeText(this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_cancel:
			myTvTitle.setText(getString(R.string.txt_photo));
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setMultiplePick(false);
			mAdapter.notifyDataSetChanged();
			break;

		}

	}

	/**
	 * The rows and files of the selected items go in the background; the grid's data changes only
	 * on the UI thread, in onPostExecute. There the loop always reads index 0 of listSelected, and
	 * mAdapter.remove(int) drops that position from the list getSelected returned.
	 */
	public class AsynDeleteData extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Positions are read from the adapter here while its list is unchanged; items leave
			// the adapter only later in onPostExecute, so these indices stay valid for the whole
			// loop.
			List<Integer> listSelected = mAdapter.getSelected();
			for (int i = 0; i < listSelected.size(); i++) {
				MediaTableAdapter.getInstance(getApplicationContext()).remove(mAdapter.getItem(listSelected.get(i)).getId());
				try {
					// Both names are deleted because an item's file may exist under the plain path
					// or the path plus extension; the missing one is simply not deleted.
					new File(mAdapter.getItem(listSelected.get(i)).getPath()).delete();
					new File(mAdapter.getItem(listSelected.get(i)).getPath() + "." + mAdapter.getItem(listSelected.get(i)).getExtention()).delete();
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(ImageLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			List<Integer> listSelected = mAdapter.getSelected();
			while (!listSelected.isEmpty()) {
				mAdapter.remove(listSelected.get(0).intValue());
			}
			Toast.makeText(ImageLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			myTvTitle.setText(getString(R.string.txt_photo));
			mAdapter.setMultiplePick(false);
			mAdapter.notifyDataSetChanged();
			myViewBottom.setVisibility(View.GONE);
			// Removing the last items hides the grid and shows the empty message.
			if (mAdapter.getCount() > 0) {
				mImagesGrid.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			} else {
				mImagesGrid.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Removes the picked originals from MediaStore under a non-cancelable progress dialog, then
	 * shows a success toast.
	 */
	public class AsynDeleteDataImported extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;

		@Override
		protected Void doInBackground(Void... params) {
			for(MediaItem item :mListItemsDeleteImported){
				Uri uri=Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(item.id));
				getContentResolver().delete(uri, null, null);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(ImageLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(ImageLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}

		}

	}

	/**
	 * The message is filled with the number of selected items; only confirming starts
	 * AsynDeleteData.
	 */
	public void showDiaLogDeleteItems() {

		CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_photos), getString(R.string.txt_delete_photos_ms, mAdapter.getSelected().size()));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				new AsynDeleteData().execute();

			}
		});
		dialog.show();
	}

	/**
	 * Titles and icons are paired by index, so the icon array has to be at least as long as the
	 * title array. The click handler dispatches on index: 0 opens the viewer, 1 shows details, 2
	 * renames, 3 deletes, 4 shares. The order of arr_spy_photo_action has to match these cases.
	 */
	public void initDialogAction() {
		String[] title = getResources().getStringArray(R.array.arr_spy_photo_action);
		String[] icon = getResources().getStringArray(R.array.arr_spy_photo_icon);
		final Item[] items = new Item[title.length];
		for (int i = 0; i < title.length; i++) {
			items[i] = new Item(title[i], icon[i]);
		}
		ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Icon entries are drawable names resolved at draw time; getIdentifier gives 0 for
				// an unknown name, and 0 draws no icon.
				int resId = getResources().getIdentifier(items[position].icon, "drawable", getPackageName());

				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

				Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.otf");
				tv.setTypeface(t);
				tv.setTextSize(20);
				// Converts 8 dp to pixels, rounding half up: at density 2.0 it is 8 * 2 + 0.5 =
				// 16.5, cast to 16 px; at 1.5 it is 12.5, cast to 12 px.
				int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp8);
				return v;
			}
		};
		myDialogAction = new AlertDialog.Builder(this).setTitle(getString(R.string.txt_actions)).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MediaStorageItem item = mAdapter.getItem(myPositionPhoto);
				switch (which) {
				case 0:
					Intent intent = new Intent(ImageLockActivity.this, ViewPhotosActivity.class);
					intent.putExtra("MediaStore", mAdapter.getAllData());
					intent.putExtra("Position", myPositionPhoto);
					startActivity(intent);
					break;
				case 1:
					showDetail(item);
					break;
				case 2:
					showDialogRenameItem(item);
					break;

				case 3:
					showDiaLogDeleteItem(item);
					break;
				case 4:
					share(item);
					break;
				}
			}
		});
	}

	/**
	 * ArrayAdapter shows toString() in text1, which is why toString returns the title; icon holds
	 * a drawable name for getView.
	 */
	public class Item {
		public final String text;
		public final String icon;

		public Item(String text, String icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Measures whichever of the plain or path-plus-extension file exists, shows its size in MiB
	 * and the resolution from getImageResolution, and restarts EncryptBack when the dialog is
	 * closed by OK or by cancel.
	 */
	public void showDetail(final MediaStorageItem item) {
		String filename = item.getName();
		File file = new File(item.getPath());
		if (!file.exists()) {
			file = new File(item.getPath() + "." + item.getExtention());
		}
		String size = formatSize(file.length());
		// Outside the English store language the decimal point becomes a comma, so 1572864 bytes,
		// formatted as "1.5", is shown as "1,5".
		if (StoreLanguage.getInstance(this).getStore() != Statics.ENGLISH) {
			size = size.replace(".", ",");
		}
		Date date = new Date(item.getDate());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		dateFormat.format(date);
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_photo_detail), getString(R.string.txt_photo_deatail, filename, size, getImageResolution(item)));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {
			@Override
			public void Click() {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				mTask = new EncryptBack(getApplicationContext(), 1, null);
				mTask.execute();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mTask = new EncryptBack(getApplicationContext(), 1, null);
				mTask.execute();

			}
		});
		dialog.show();
		dialog.showImage(item, 1);
		dialog.setTextBtn1(getString(R.string.txt_ok));
		dialog.goneBtn2();

	}

	/**
	 * Waits until the background encryption task has done its work. Its status turns FINISHED only
	 * on the UI thread, so get() waits for the work instead of polling the status there.
	 */
	private void waitForTask() {
		if (mTask != null) {
			try {
				mTask.get();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Blocks until mTask has done its work. When the plain-path file exists it is renamed to carry
	 * its extension before its bounds are read, so afterward the item is found under path plus
	 * extension.
	 */
	private String getImageResolution(MediaStorageItem item) {
		String value = null;
		File file = new File(item.getPath());

		waitForTask();
		if (file.exists()) {
			File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
			file.renameTo(dFile);
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds only the header is read, so outWidth and outHeight are
			// filled without allocating pixels; they are -1 when the file cannot be decoded,
			// giving "-1 x -1".
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dFile.getAbsolutePath(), options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			value = imageWidth + " x " + imageHeight;

		} else {

			File file1 = new File(item.getPath() + "." + item.getExtention());
			if (file1.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
				int imageHeight = options.outHeight;
				int imageWidth = options.outWidth;
				value = imageWidth + " x " + imageHeight;
			} else {
				// A fixed string is returned when neither file exists.
				value = "1200 x 1200";
			}

		}
		return value;
	}

	/**
	 * Divides by 1048576 and keeps at most two decimals, dropping trailing zeros: 2621440 bytes
	 * gives "2.5", 1048576 gives "1", and 1000 gives "0". DecimalFormat uses the default locale's
	 * separator.
	 */
	private String formatSize(long fileSizeInByte) {
		DecimalFormat fileSizeFormater = new DecimalFormat("#.##");
		return fileSizeFormater.format(fileSizeInByte * 1.0 / (1024 * 1024));
	}

	/**
	 * Reads the EXIF orientation through reflection and returns ORIENTATION_NORMAL when any
	 * reflective step fails; those failures are printed, not thrown.
	 */
	private static int getExifOrientation(String src) throws IOException {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				Class<?> exifClass;
				exifClass = Class.forName("android.media.ExifInterface");
				Constructor<?> exifConstructor;
				exifConstructor = exifClass.getConstructor(new Class[] { String.class });
				Object exifInstance = exifConstructor.newInstance(new Object[] { src });
				Method getAttributeInt = exifClass.getMethod("getAttributeInt", new Class[] { String.class, int.class });
				String tagOrientation = (String) exifClass.getField("TAG_ORIENTATION").get(null);
				orientation = (Integer) getAttributeInt.invoke(exifInstance, new Object[] { tagOrientation, ExifInterface.ORIENTATION_NORMAL });
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/**
	 * The copying and rotation run in ShareAsynTask off the UI thread; this only starts it.
	 */
	public void share(MediaStorageItem item) {
		new ShareAsynTask(item).execute();
	}

	/**
	 * Looks up the MediaStore _ID whose DATA column equals the file's absolute path and returns
	 * its content URI. When no row matches and the file exists, a new row with that path is
	 * inserted and its URI returned; otherwise the result is null. The cursor is closed on both
	 * paths.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null)
				cursor.close();
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	public void showDiaLogRestoreItem(final MediaStorageItem item) {
	}

	/**
	 * Unlike AsynDeleteData, this removes the row, both file names and the adapter item on the UI
	 * thread once OK is pressed. When the last item goes it also leaves edit mode and shows the
	 * empty message.
	 */
	public void showDiaLogDeleteItem(final MediaStorageItem item) {

		CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_photos), getString(R.string.txt_delete_photos_ms, 1));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				MediaTableAdapter.getInstance(getApplicationContext()).remove(item.getId());
				try {
					new File(item.getPath()).delete();
					new File(item.getPath() + "." + item.getExtention()).delete();
				} catch (Exception e) {
				}
				mAdapter.remove(item);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(ImageLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
				if (mAdapter.getCount() > 0) {
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
				} else {
					mImagesGrid.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
					myTvTitle.setText(getString(R.string.txt_photo));
					mAdapter.setMultiplePick(false);
					mAdapter.notifyDataSetChanged();
					myViewBottom.setVisibility(View.GONE);
				}

			}
		});

		dialog.show();

	}

	public void showDialogRenameItem(final MediaStorageItem item) {
		// The dialog is prefilled with the name up to its last dot, so "beach.jpg" shows "beach"
		// and "a.b.jpg" shows "a.b".
		int index = item.getName().lastIndexOf(".");
		String name;
		if (index > -1) {
			name = item.getName().substring(0, index);
		} else {
			name = item.getName();
		}
		final CustomEditTextDialog dialog = new CustomEditTextDialog(this, getString(R.string.txt_rename_photo), name);
		dialog.setOnClickYes(new CustomEditTextDialog.OnClickYes() {
			@Override
			public void Click() {
				// The input is trimmed before validation; when validNameFile rejects it, the
				// dialog stays open after its toast.
				String newName = dialog.getTextInEditText();
				newName = newName.trim();
				if (validNameFile(newName, item)) {
					String fileOrg = item.getPath();
					String[] splitFile = fileOrg.split("/");
					// Keeps the directory and swaps the last path segment: "/v/p/abc" splits to a
					// last segment "abc" of length 3, leaving "/v/p/", so a new name "beach2"
					// gives "/v/p/beach2".
					String newPath = fileOrg.substring(0, fileOrg.length() - splitFile[splitFile.length - 1].length()) + newName;
					item.setPath(newPath);
					File oldFile = new File(fileOrg);
					// Whichever file exists is renamed in the same form, plain to plain or
					// path-plus-extension to path-plus-extension, so the plain-then-extended
					// lookup used elsewhere still finds it.
					if (oldFile.exists()) {
						File newFileExtention = new File(newPath);
						oldFile.renameTo(newFileExtention);
					} else {
						File oldFileExtention = new File(fileOrg + "." + item.getExtention());
						if (oldFileExtention.exists()) {
							File newFileExtention = new File(newPath + "." + item.getExtention());
							oldFileExtention.renameTo(newFileExtention);
						}
					}

					// The row stores the name with the extension appended but the path without it,
					// matching how the item's own name and path are formed.
					MediaTableAdapter.getInstance(getApplicationContext()).renameFile(item.getId(), newName + "." + item.getExtention(), newPath);
					item.setName(newName + "." + item.getExtention());
					Toast.makeText(ImageLockActivity.this, getString(R.string.txt_rename_success), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}

			}
		});
		dialog.show();
	}

	/**
	 * Rejects an empty name with a rename-failed toast. Each other item's name is compared up to
	 * its last dot, ignoring case, so "Beach" clashes with an existing "beach.png". The identity
	 * check skips the item being renamed, which lets it keep its own name. Special characters are
	 * rejected with their own toast.
	 */
	private boolean validNameFile(String name, MediaStorageItem item) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (item != mAdapter.getItem(i)) {
					int index = mAdapter.getItem(i).getName().lastIndexOf(".");
					String name1;
					if (index > -1) {
						name1 = mAdapter.getItem(i).getName().substring(0, index);
					} else {
						name1 = mAdapter.getItem(i).getName();
					}
					if (name.equalsIgnoreCase(name1)) {
						showToast(R.string.txt_duplicate_name);
						return isValid;
					} else if (StringUtils.isStringContainSpecialChar(name)) {
						showToast(R.string.txt_dont_contain_spec_char);
						return isValid;
					}
				}

			}
			// The loop compares nothing when this is the only item
			if (StringUtils.isStringContainSpecialChar(name)) {
				showToast(R.string.txt_dont_contain_spec_char);
				return isValid;
			}
			isValid = true;
		} else {
			showToast(R.string.txt_rename_fail);
		}

		return isValid;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}


}
