/*
 * Shows the locked videos recorded by MediaTableAdapter under type 2, and lets the user play,
 * trim, rename, share, inspect and delete them, one at a time or by multi-selection. A stored
 * video may sit on disk either at its bare path or at that path plus its extension; opening or
 * trimming renames the bare form to the extended one first, while details, sharing and deletion
 * check both forms. The list is rebuilt by reload, which runs at start, on import and encrypt
 * broadcasts, and on the reload broadcast once the shared pending-save counter is zero. Imports go
 * through PickMediaActivity and HideFile, and a later broadcast carrying the DELETE flag makes
 * reload remove the picked originals from the MediaStore. onDestroy starts an EncryptBack task and
 * keeps it in mTask; the file-access paths loop until that task reports FINISHED.
 */
package com.daltezo.spytools.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.VideoAdapter;
import com.daltezo.spytools.controls.thread.EncryptBack;
import com.daltezo.spytools.controls.thread.HideFile;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaItem;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.DateTimeUtils;
import com.daltezo.spytools.utils.FileUtils;
import com.daltezo.spytools.utils.InAppUtils;
import com.daltezo.spytools.utils.Preferences;
import com.daltezo.spytools.utils.Statics;
import com.daltezo.spytools.utils.StoreLanguage;
import com.daltezo.spytools.utils.StringUtils;
import com.daltezo.spytools.views.CustomDialog;
import com.daltezo.spytools.views.CustomDialogUNW;
import com.daltezo.spytools.views.CustomEditTextDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoLockActivity extends BaseActivity implements View.OnClickListener, VideoAdapter.OnActionListener {
	
	/**
	 * Broadcast action that mBroadcastReload listens for, registered in initComponents.
	 */
	public static final String ACTION_RELOAD = "com.daltezo.spytools.ReloadVideo";
	/**
	 * Request code for TrimVideoActivity; its result rewrites the duration of the item at
	 * myPositionPhoto.
	 */
	public static final int UPDATE_DUR_CODE = 5;
	/**
	 * Shared across instances. While it is above zero, reload broadcasts keep the saving dialog up
	 * instead of reloading.
	 */
	public static AtomicInteger sCountSaving = new AtomicInteger(0);
	private ListView mListVideo;
	private TextView mTvMessage;
	private VideoAdapter mAdapter;
	private View myBtnCancel;
	private View myBtnDelete;
	private TextView myTvTitle;
	private View myViewBottom;
	private AlertDialog.Builder myDialogAction;
	/**
	 * Index of the item last long-pressed; the action dialog and the trim result both read it, so
	 * it must be set before either runs.
	 */
	private int myPositionPhoto;
	private LinearLayout myViewAdmob;
	private CountDownTimer myCDT;
	/**
	 * Set from the DELETE extra of an encrypt or decrypt broadcast, and consumed and cleared by
	 * the next reload.
	 */
	private boolean mIsShowDeleteImported;
	/**
	 * The items picked on the last import, kept so AsynDeleteDataImported can delete them from the
	 * MediaStore after hiding.
	 */
	private List<MediaItem> mListItemsDeleteImported;
	/**
	 * Created only when InAppUtils.isExpire is true at start; onResume shows it again and onPause
	 * dismisses it.
	 */
	private CustomDialogUNW mDialogUNW;

	/**
	 * Replaces the action bar title with a custom view. myTvTitle is assigned only here, and the
	 * selection-mode code elsewhere writes the title through it; the back icon in the custom view
	 * closes the activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.imagelock_menu, menu);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.actionbar_secondary, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));

		myTvTitle = (TextView) view.findViewById(R.id.tv_title);
		myTvTitle.setText(getString(R.string.txt_video));
		ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_nav));

		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		return true;
	}

	/**
	 * Edit toggles selection mode, using the visibility of myViewBottom as the current state, and
	 * refuses with a toast when the list is empty. Import opens PickMediaActivity with type 2
	 * under request code 1000.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_edit) {
			if (mAdapter.getCount() > 0) {
				if (myViewBottom.isShown()) {
					myTvTitle.setText(getString(R.string.txt_video));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setSelectable(false);
				} else {
					myTvTitle.setText(getString(R.string.txt_manage_videos));
					myViewBottom.setVisibility(View.VISIBLE);
					mAdapter.setSelectable(true);
				}
			} else {
				Toast.makeText(this, getString(R.string.txt_no_video_manage), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.action_import) {
			startActivityForResult(new Intent(this, PickMediaActivity.class).putExtra("type", 2), 1000);
		} else if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code 1212 is the share chooser started by SharePhoto; it is handled whatever the
	 * result code, because the copies in the view-video directory must be cleared once sharing
	 * returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1212) 
		{
			// The outer task only carries the context into ct. The deletion itself runs in the
			// nested task's doInBackground, which is started from onPostExecute on the main
			// thread.
			new AsyncTask<Context, Void, Void>() {

				private Context ct;

				@Override
				protected void onPreExecute() 
				{

				}

				@Override
				protected Void doInBackground(Context... params) {
					ct = params[0];
					return null;
				}

				@Override
				protected void onPostExecute(Void result) 
				{
					new AsyncTask<Void, Void, Void>() 
					{

						@Override
						protected Void doInBackground(Void... params) 
						{
							deleteDirectory(new File(Preferences.getInstance(ct).getViewVideoRootPath()));
							return null;
						}

					}.execute();
				}

			}.execute(this);
		}
		else if(resultCode == RESULT_OK)
		{
			// Leaves selection mode, reads the picked items from the "all_path" extra and hands
			// them to HideFile with type 2. The list is kept in the field so a later DELETE
			// broadcast can remove the originals.
			if(requestCode == 1000 && data != null)
			{
				try
				{
					myTvTitle.setText(getString(R.string.txt_video));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setSelectable(false);
					
					mListItemsDeleteImported = (List<MediaItem>) data.getSerializableExtra("all_path");
					if(mListItemsDeleteImported != null)
						new HideFile(this, mListItemsDeleteImported, 2).execute();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();			
				}
			}
			// The trimmed duration comes back in milliseconds under "back_duration" (0 when
			// missing) and is formatted before being stored on the adapter item, after which its
			// thumbnail is refreshed.
			if(requestCode == UPDATE_DUR_CODE)
			{	
				mAdapter.getItem(myPositionPhoto).setDuration(DateTimeUtils.parseTimeFromMilisec(data.getIntExtra("back_duration", 0)));
				mAdapter.updateThumbnail(myPositionPhoto);
				mAdapter.notifyDataSetChanged();	
			}
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_lock_video;
	}

	/**
	 * Receivers are registered before the list is built, so a broadcast arriving later reloads it.
	 * The encrypted and decrypted actions share one receiver. If saves counted in the static
	 * counter are still pending, perhaps from another instance, the saving dialog opens at once
	 * and the ten-second fallback timer starts. The views must be found before reload, which
	 * writes to them.
	 */
	@Override
	public void initComponents() {
		registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Encrypted"));
		registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Decypted"));
		registerReceiver(mBroadcastReload, new IntentFilter(ACTION_RELOAD));
		if (sCountSaving.get() > 0) {
			showProgressDialog(getString(R.string.title_saving_video), getString(R.string.msg_wait), null, false);
			mCountDownDismissDialog.start();
		}
		
		mListVideo = (ListView) findViewById(R.id.list_video);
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
		myBtnCancel.setOnClickListener(this);
		myBtnDelete.setOnClickListener(this);
	}

	@Override
	public void preLoadData() {
	}

	/**
	 * Set only in onDestroy. viewVideo, showActivityEdit, SharePhoto and AsynCut loop while it is
	 * non-null until its status is FINISHED.
	 */
	private EncryptBack mTask;
	/**
	 * Fallback that dismisses the saving dialog 10 seconds after start() if no reload broadcast
	 * does it first.
	 */
	private CountDownTimer mCountDownDismissDialog = new CountDownTimer(10000, 10000) {
		
		@Override
		public void onTick(long millisUntilFinished) {		
			
		}
		
		@Override
		public void onFinish() {
			dismissProgressDialog();
		}
	};

	private BroadcastReceiver fileEncryptDecryted = new BroadcastReceiver() {
		// Any exception from reload is swallowed here, so a failed refresh leaves the old list on
		// screen.
		public void onReceive(android.content.Context context, Intent intent) {
			if (intent != null) {
				try {
					// A missing DELETE extra counts as false. reload deletes the imported originals from the
					// MediaStore when it is set, and clears the flag.
					mIsShowDeleteImported = intent.getBooleanExtra("DELETE", false);
					reload();
				} catch (Exception e) {
				}
			}
		}
	};

	private BroadcastReceiver mBroadcastReload = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reloads only once no save is pending. Otherwise the timer is restarted, and the
			// progress dialog stays until a later broadcast arrives with the count at zero or the
			// timer runs out.
			if (intent != null && sCountSaving.get() == 0) {
				// A visible bottom bar means selection mode; it is closed before reload because
				// reload replaces the adapter and its selection.
				if(myViewBottom.isShown())
				{
					myTvTitle.setText(getString(R.string.txt_video));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setSelectable(false);
					mAdapter.notifyDataSetChanged();
				}
				reload();
				dismissProgressDialog();
				if (mCountDownDismissDialog != null) {
					mCountDownDismissDialog.cancel();
				}
			} else if (mCountDownDismissDialog != null) {
				mCountDownDismissDialog.cancel();
				mCountDownDismissDialog.start();
			}
		};
	};

	/**
	 * Opens the video in an external player through a chooser. If the bare file exists it is
	 * renamed to path plus extension (for example ".../abc" with "mp4" becomes ".../abc.mp4") and
	 * its access changed; otherwise the extended form is used if present. When neither exists
	 * nothing happens.
	 */
	private void viewVideo(MediaStorageItem item) {

		File f = new File(item.getPath());
		// Loops on the calling thread while mTask is set and not yet FINISHED; with mTask null the
		// loop is skipped.
		while (mTask != null) {
			if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
				break;
			}
		}
		if (f.exists()) {
			final File dFile = new File(f.getAbsolutePath() + "." + item.getExtention());

			f.renameTo(dFile);
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			try {
				// The player is launched from the scan callback, after the media scanner has
				// processed the file. The catch covers only exceptions thrown by scanFile itself,
				// not ones raised later inside the callback.
				MediaScannerConnection.scanFile(VideoLockActivity.this, new String[] { dFile.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri videoUri = Uri.fromFile(dFile);
						intent.setDataAndType(videoUri, "video/*");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent, getString(R.string.txt_choose_application)));			
					}
				});

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			}

		} else {
			final File dFile = new File(item.getPath() + "." + item.getExtention());
			if (dFile.exists()) {
				try {
					MediaScannerConnection.scanFile(VideoLockActivity.this, new String[] { dFile.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri videoUri = Uri.fromFile(dFile);
							intent.setDataAndType(videoUri, "video/*");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(intent, getString(R.string.txt_choose_application)));

						}
					});
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Rebuilds the list from the database whenever external storage is mounted. A new VideoAdapter
	 * replaces the old one each time, so selection state is dropped. When storage is not mounted
	 * the activity finishes with a toast. Any exception in the body is swallowed.
	 */
	public void reload() {

		try {
			boolean isSdcardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (isSdcardAvailable) {
				mListVideo.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
				List<MediaStorageItem> listItem = MediaTableAdapter.getInstance(this.getApplicationContext()).getDataByType(2);

				// Video file repair
				try {
					for(MediaStorageItem item: listItem)
					{
						// A stored duration of "00:00:00.1" marks a video whose length still has
						// to be measured. The file is brought to its extended form, measured with
						// MediaPlayer, and the new length is written to the item and the database.
						// If MediaPlayer.create returns null the item is left unchanged.
						if(item.getDuration().equals("00:00:00.1"))
						{
							File f = new File(item.getPath());
							File dFile;
							if (f.exists()) 
							{
								dFile = new File(f.getAbsolutePath() + "." + item.getExtention());
								f.renameTo(dFile);
								FileUtils.changeAcessFile(dFile.getAbsolutePath());
							} 
							else
								dFile = new File(item.getPath() + "." + item.getExtention());
							
							MediaPlayer mp =  MediaPlayer.create(this, Uri.fromFile(dFile));
							if(mp != null)
							{
								item.setDuration(DateTimeUtils.parseTimeFromMilisec(Math.round(mp.getDuration())));	
								MediaTableAdapter.getInstance(this).updateDuration(mp.getDuration(), item.getId());
								mp.release();
							}
						}
					}
				}
				catch (Exception e) {
				}
				
				mAdapter = new VideoAdapter(this, listItem, this);
				mListVideo.setAdapter(mAdapter);

				if (mAdapter.getCount() > 0) {
					mListVideo.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);

				} else {
					mListVideo.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
				}

				// The flag is cleared before the task starts, so a later reload does not delete
				// the imported originals a second time.
				if (mIsShowDeleteImported) {
					mIsShowDeleteImported = false;
					new AsynDeleteDataImported().execute();
				}
			} else {
				mTvMessage.setVisibility(View.VISIBLE);
				mListVideo.setVisibility(View.GONE);
				finish();
				showToast(R.string.txt_not_sdcard);
			}
		} catch (Exception ex) {
		}
	}

	private ArrayList<MediaStorageItem> getEncryptedVideos(int type) {
		ArrayList<MediaStorageItem> arrs = new ArrayList<MediaStorageItem>();
		for (int i = 0; i < 10; i++) {
			MediaStorageItem item = new MediaStorageItem();
			item.setName("I love you " + i + ".3gp");
			arrs.add(item);
		}
		return arrs;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDialogUNW != null)
			mDialogUNW.show();
	}
	
	@Override
	protected void onPause() {
		if(mDialogUNW != null && mDialogUNW.isShowing())
		{
			mDialogUNW.dismiss();
		}
		super.onPause();
	}
	
	/**
	 * Walks the tree depth-first and deletes every file. Subdirectories are entered but not
	 * deleted, nor is the root itself. A missing path or a null listing does nothing, and the
	 * result is true in every case.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Receivers are unregistered before anything else, since they touch this activity's views. The
	 * EncryptBack task started here is stored in mTask, which the file-access loops check. Adapter
	 * bitmaps are released last.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(fileEncryptDecryted);
		unregisterReceiver(mBroadcastReload);
		mTask = new EncryptBack(this, 2, null);
		mTask.execute();
		if (mAdapter != null)
			mAdapter.clearBitmap();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			myTvTitle.setText(getString(R.string.txt_video));
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setSelectable(false);
			break;
		// The confirmation dialog opens only when at least one item is selected.
		case R.id.btn_delete:
			if (mAdapter.getSelectedItem().size() > 0)
				showDiaLogDeleteItems();
			else
				Toast.makeText(this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void showDiaLogRestore() {
	}

	/**
	 * The message shows the number selected now. AsynDeleteData reads the selection again when it
	 * runs after confirmation.
	 */
	public void showDiaLogDeleteItems() {
		CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_video), getString(R.string.txt_delete_videos_ms, mAdapter.getSelectedItem().size()));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				new AsynDeleteData().execute();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the long-press action menu. The icon array must have at least as many entries as the
	 * title array, and each icon string is a drawable resource name resolved at draw time with
	 * getIdentifier; an unknown name resolves to 0 and shows no icon. The click handler maps
	 * positions by index: 0 play, 1 details, 2 rename, 3 trim, 4 delete, 5 share.
	 */
	public void initDialogAction() {
		String[] title = getResources().getStringArray(R.array.arr_spy_audio_action);
		String[] icon = getResources().getStringArray(R.array.arr_spy_audio_icon);

		final Item[] items = new Item[title.length];
		for (int i = 0; i < title.length; i++)
			items[i] = new Item(title[i], icon[i]);

		ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Use super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				int resId = getResources().getIdentifier(items[position].icon, "drawable", getPackageName());
				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
				Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.otf");
				tv.setTypeface(t);
				tv.setTextSize(20);
				// Converts 8 dp to pixels, rounding to nearest: at density 1.5 this is (int) 12.5
				// = 12, and at density 2.0 it is (int) 16.5 = 16.
				int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp8);

				return v;
			}
		};

		myDialogAction = new AlertDialog.Builder(this).setTitle(getString(R.string.txt_actions)).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The item is looked up by myPositionPhoto, which onLongClickItem set just before
				// showing this dialog.
				MediaStorageItem item = mAdapter.getItem(myPositionPhoto);

				switch (which) {
				case 0:
					onClickItem(item, myPositionPhoto);
					break;
				case 1:
					showDialogDetail(item);
					break;
				case 2:
					showDialogRenameItem(item);
					break;
				case 3:
					showActivityEdit(item);
					break;
				case 4:
					showDiaLogDeleteItem(item);
					break;
				case 5:
					// Sharing is limited to under 25 MB. formatSize gives megabytes with up to two
					// decimals, and a locale comma is turned into a dot before parsing. For
					// example, 26,214,400 bytes gives "25", which is not below 25, so the
					// large-file dialog shows instead. The file is measured in whichever form
					// exists, as in showDialogDetail.
					File f = new File(item.getPath());
					if (!f.exists())
						f = new File(item.getPath() + "." + item.getExtention());
					long fileSize = f.length();
					String size = formatSize(fileSize);
					size = size.replace(",", ".");
					if (Double.parseDouble(size) < 25)
						share(item);
					else
						showDialogLargeFile();
					break;
				}
			}
		});
	}

	/**
	 * Resolves the file form as viewVideo does, then opens TrimVideoActivity with the path, name
	 * and id under UPDATE_DUR_CODE. When neither form exists nothing is started.
	 */
	public void showActivityEdit(MediaStorageItem item) {
		File f = new File(item.getPath());
		while (mTask != null) {
			if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
				break;
			}
		}
		if (f.exists()) {
			final File dFile = new File(f.getAbsolutePath() + "." + item.getExtention());

			f.renameTo(dFile);
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			Intent intent = new Intent(VideoLockActivity.this, TrimVideoActivity.class);
			intent.putExtra("video_path", dFile.getPath());
			intent.putExtra("video_name", item.getName());
			intent.putExtra("video_id", item.getId());
			startActivityForResult(intent, UPDATE_DUR_CODE);
		}
		else
		{
			final File dFile = new File(item.getPath() + "." + item.getExtention());
			if(dFile.exists())
			{
				Intent intent = new Intent(VideoLockActivity.this, TrimVideoActivity.class);
				intent.putExtra("video_path", dFile.getPath());
				intent.putExtra("video_name", item.getName());
				intent.putExtra("video_id", item.getId());
				startActivityForResult(intent, UPDATE_DUR_CODE);
			}
		}
	}

	/**
	 * The edit box is prefilled without the extension: "clip.mp4" gives "clip", and a name with no
	 * dot is used whole.
	 */
	public void showDialogRenameItem(final MediaStorageItem item) {
		String name = "";

		int indx = item.getName().lastIndexOf(".");

		if (indx > -1)
			name = item.getName().substring(0, indx);
		else
			name = item.getName();

		final CustomEditTextDialog dialog = new CustomEditTextDialog(this, getString(R.string.txt_rename_video), name);
		dialog.setOnClickYes(new CustomEditTextDialog.OnClickYes() {

			@Override
			public void Click() {
				String newName = dialog.getTextInEditText();
				newName = newName.trim();
				// The dialog is dismissed only after a valid name, so an invalid one keeps it open
				// for another try.
				if (validNameFile(newName, item)) {
					String fileOrg = item.getPath();
					String[] splitFile = fileOrg.split("/");
					// Swaps the last path segment for the new name: "/x/vault/abc" renamed to
					// "holiday" gives "/x/vault/holiday". The stored path carries no extension, so
					// whichever file form exists is renamed to the matching new form.
					String newPath = fileOrg.substring(0, fileOrg.length() - splitFile[splitFile.length - 1].length()) + newName;

					// Change name in sdcard
					item.setPath(newPath);
					File oldFile = new File(fileOrg);
					if (oldFile.exists()) {
						final File newFileExtention = new File(newPath);
						oldFile.renameTo(newFileExtention);
					} else {
						File oldFileExtention = new File(fileOrg + "." + item.getExtention());
						if (oldFileExtention.exists()) {
							final File newFileExtention = new File(newPath + "." + item.getExtention());
							oldFileExtention.renameTo(newFileExtention);
						}
					}

					MediaTableAdapter.getInstance(getApplicationContext()).renameFile(item.getId(), newName + "." + item.getExtention(), newPath);

					item.setName(newName + "." + item.getExtention());
					mAdapter.notifyDataSetChanged();
					Toast.makeText(VideoLockActivity.this, getString(R.string.txt_rename_success), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Rejects an empty name with a rename-failure toast. Otherwise compares against each other
	 * item's name without extension, ignoring case, so "Clip" clashes with an existing "clip.mp4".
	 * Items are compared by identity, so keeping the item's own name passes. The special-character
	 * check after the loop covers a list where no other item exists.
	 */
	private boolean validNameFile(String name, MediaStorageItem item) {
		if (!TextUtils.isEmpty(name)) {
			String name1 = "";

			for (int i = 0; i < mAdapter.getCount(); ++i) {
				if (item != mAdapter.getItem(i)) {
					int indx = mAdapter.getItem(i).getName().lastIndexOf(".");
					if (indx > -1)
						name1 = mAdapter.getItem(i).getName().substring(0, indx);
					else
						name1 = mAdapter.getItem(i).getName();
					if (name.equalsIgnoreCase(name1)) {
						showToast(R.string.txt_duplicate_name);
						return false;
					} else if (StringUtils.isStringContainSpecialChar(name)) {
						showToast(R.string.txt_dont_contain_spec_char);
						return false;
					}
				}
			}
			if (StringUtils.isStringContainSpecialChar(name)) {
				showToast(R.string.txt_dont_contain_spec_char);
				return false;
			}
			return true;
		} else {
			showToast(R.string.txt_rename_fail);
			return false;
		}
	}

	/**
	 * An information dialog with only its first button visible; the OK handler adds no action of
	 * its own.
	 */
	public void showDialogLargeFile() {
		CustomDialog dialog = new CustomDialog(VideoLockActivity.this, getString(R.string.txt_alert), getString(R.string.txt_large_file));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {
			@Override
			public void Click() {

			}
		});
		dialog.show();
		dialog.setTextBtn(getString(R.string.txt_ok), getString(R.string.txt_cancel));
		dialog.goneBtn2();
	}

	/**
	 * Measures whichever file form exists; when neither does, File.length gives 0 and the size
	 * reads "0". For a language other than English, a dot in the size becomes a comma: 1,572,864
	 * bytes gives "1.5", shown as "1,5".
	 */
	public void showDialogDetail(MediaStorageItem item) {
		String name = item.getName();
		final File dFile;
		File f = new File(item.getPath());
		if (f.exists())
			dFile = f;
		else
			dFile = new File(item.getPath() + "." + item.getExtention());

		String size = formatSize(dFile.length());
		if (StoreLanguage.getInstance(this).getStore() != Statics.ENGLISH)
			size = size.replace(".", ",");

		final CustomDialog dialog = new CustomDialog(VideoLockActivity.this, getString(R.string.txt_video_detail1), getString(R.string.txt_video_detail, name, item.getResolution(), size, item.getDuration()));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {
			@Override
			public void Click() {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.showImage(item, 2);
		dialog.setTextBtn1(getString(R.string.txt_ok));
		dialog.goneBtn2();
	}

	/**
	 * Divides by 1,048,576 and keeps up to two decimals without trailing zeros or grouping:
	 * 1,310,720 bytes gives "1.25", and 157,286,400 bytes gives "150". The decimal separator
	 * follows the default locale.
	 */
	private String formatSize(long fileSizeInByte) {
		DecimalFormat fileSizeFormater = new DecimalFormat("##.##");
		return fileSizeFormater.format(fileSizeInByte * 1d / (1024 * 1024));
	}

	public void share(MediaStorageItem item) {
		new SharePhoto(item).execute();

	}

	/**
	 * Copies the locked video into the view-video root directory and offers it through an
	 * ACTION_SEND chooser under request code 1212; onActivityResult then empties that directory.
	 * The non-cancelable progress dialog stays up until the copy ends.
	 */
	public class SharePhoto extends AsyncTask<Void, Void, Uri> {
		private ProgressDialog dialog;
		private MediaStorageItem mItem;

		public SharePhoto(MediaStorageItem item) {
			super();
			mItem = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(VideoLockActivity.this);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Uri doInBackground(Void... params) {
			Uri uri = null;
			File f = new File(mItem.getPath());
			while (mTask != null) {
				if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
					break;
				}
			}
			if (f.exists()) {

				// The bare file is copied under the item name as it stands, while the branch below
				// appends the extension to both the source path and the copy name.
				final File dFile = new File(Preferences.getInstance(VideoLockActivity.this).getViewVideoRootPath() + "/" + mItem.getName());

				copyFile(f, dFile);
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				uri = Uri.fromFile(dFile);
			} else {
				f = new File(mItem.getPath() + "." + mItem.getExtention());

				if (f.exists()) {
					try {
						final File dFile = new File(Preferences.getInstance(VideoLockActivity.this).getViewVideoRootPath() + "/" + mItem.getName() + "." + mItem.getExtention());

						copyFile(f, dFile);
						FileUtils.changeAcessFile(dFile.getAbsolutePath());
						uri = Uri.fromFile(dFile);
					} catch (Exception ex) {
					}
				}
			}
			return uri;
		}

		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			}
			// A null Uri means neither file form was found, or copying the extended form threw.
			if (result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			} else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// Intent.setType clears the data set just before it, so the file reaches the
				// receiving app through EXTRA_STREAM.
				shareIntent.setData(result);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, result);
				startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.txt_share_via)), 1212);
			}
		}
	}

	/**
	 * The output is overwritten, so a copy left from an earlier share does not keep its bytes in
	 * front of the new ones. IOException is only logged.
	 */
	public void copyFile(File afile, File bfile) {

		try {
			InputStream inStream = new FileInputStream(afile);
			OutputStream outStream = new FileOutputStream(bfile);

			// Copies in 1024-byte chunks. The loop ends when read returns -1 at end of stream.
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
	 * One row of the action menu. ArrayAdapter shows toString, the text, and icon holds a drawable
	 * resource name.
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

	public void showDiaLogRestoreItem(final MediaStorageItem item) {
	}

	/**
	 * Reuses the multi-delete message with a count of 1.
	 */
	public void showDiaLogDeleteItem(final MediaStorageItem item) {
		CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_video), getString(R.string.txt_delete_videos_ms, 1));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				new AsynDeleteVideo(item).execute();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes one video: the database row first, then both possible file forms, since a delete of
	 * a missing file just returns false. On the main thread it removes the item from the adapter
	 * and, when the list becomes empty, shows the empty message and leaves selection mode.
	 */
	public class AsynDeleteVideo extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;
		private MediaStorageItem item;

		public AsynDeleteVideo(MediaStorageItem item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			MediaTableAdapter.getInstance(getApplicationContext()).remove(item.getId());
			try {
				// Create a File pointing to the original file
				File fileToDelete = new File(item.getPath());

				fileToDelete.delete();
				new File(item.getPath() + "." + item.getExtention()).delete();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (final Exception e) {
			}

			mAdapter.remove(item);
			mAdapter.notifyDataSetChanged();

			Toast.makeText(VideoLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();

			if (mAdapter.getCount() > 0) {
				mListVideo.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			} else {
				mListVideo.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);

				myTvTitle.setText(getString(R.string.txt_video));
				myViewBottom.setVisibility(View.GONE);
				mAdapter.setSelectable(false);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Deletes every selected video in the background, removing each database row and both file
	 * forms. On the main thread the same selection is removed from the adapter, selection mode is
	 * closed and the empty message is shown if nothing remains.
	 */
	public class AsynDeleteData extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for (MediaStorageItem video : mAdapter.getSelectedItem()) {
				MediaTableAdapter.getInstance(getApplicationContext()).remove(video.getId());
				try {
					// Create a File pointing to the original file
					File fileToDelete = new File(video.getPath());

					fileToDelete.delete();
					new File(video.getPath() + "." + video.getExtention()).delete();

				} catch (Exception e) {
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Toast.makeText(VideoLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
			// The selection is read again here on the main thread, so adapter rows are removed
			// only after the database and files are done.
			List<MediaStorageItem> videos = mAdapter.getSelectedItem();
			for (MediaStorageItem video : videos) {
				mAdapter.remove(video);
			}
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (final Exception e) {
			}
			myTvTitle.setText(getString(R.string.txt_video));
			mAdapter.setSelectable(false);
			mAdapter.notifyDataSetChanged();
			myViewBottom.setVisibility(View.GONE);

			if (mAdapter.getCount() > 0) {
				mListVideo.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			} else {
				mListVideo.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Removes the imported originals from the MediaStore video table. Each MediaItem id is
	 * appended to the external video content URI, so id 42 gives that base URI followed by "/42".
	 * The success toast shows even when the list is null and nothing is deleted.
	 */
	public class AsynDeleteDataImported extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (mListItemsDeleteImported != null) {
				for (MediaItem video : mListItemsDeleteImported) {
					Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					Uri uriPhoto = Uri.withAppendedPath(base, String.valueOf(video.id));
					getContentResolver().delete(uriPhoto, null, null);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Toast.makeText(VideoLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();

			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (final Exception e) {
			}
		}

	}

	@Override
	public void onClickItem(MediaStorageItem item, int position) {
		viewVideo(item);
	}

	/**
	 * The position is recorded even in selection mode, but the action menu opens only outside it.
	 */
	@Override
	public void onLongClickItem(MediaStorageItem item, int position) {
		myPositionPhoto = position;
		if (!myViewBottom.isShown())
			myDialogAction.show();
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back only leaves that mode and sets the title to the literal
		// "Videos"; otherwise the activity closes as usual.
		if (mAdapter != null && mAdapter.isSelectable()) {
			myTvTitle.setText("Videos");
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setSelectable(false);
		} else
			super.onBackPressed();
	}

	/**
	 * Resolves the file form as showActivityEdit does, but off the main thread so the wait on
	 * mTask does not block the UI. It then scans the result and opens TrimVideoActivity from the
	 * scan callback with the path the scanner reports.
	 */
	public class AsynCut extends AsyncTask<Void, Void, String> {

		private MediaStorageItem mMediaItem;

		public AsynCut(MediaStorageItem item) {
			super();
			mMediaItem = item;
		}

		@Override
		protected String doInBackground(Void... params) {
			File f = new File(mMediaItem.getPath());
			String path = null;
			while (mTask != null) {
				if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
					break;
				}
			}
			if (f.exists()) {
				final File dFile = new File(f.getAbsolutePath() + "." + mMediaItem.getExtention());

				f.renameTo(dFile);
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				path = dFile.getPath();
			} else {
				File dFile = new File(mMediaItem.getPath() + "." + mMediaItem.getExtention());
				if (dFile.exists())
					path = dFile.getPath();
			}
			return path;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			MediaScannerConnection.scanFile(VideoLockActivity.this, new String[] { result }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					Intent intent = new Intent(VideoLockActivity.this, TrimVideoActivity.class);
					intent.putExtra("video_path", path);
					intent.putExtra("video_name", mMediaItem.getName());
					intent.putExtra("video_id", mMediaItem.getId());
					startActivityForResult(intent, UPDATE_DUR_CODE);
				}
			});
		}
	}
}
