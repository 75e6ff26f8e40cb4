/*
 * Lists the stored audio items of media type 3 from the media table and lets the user play,
 * inspect, rename, trim, delete, share or import them. reload() rebuilds the adapter from the
 * database; initComponents and two broadcast receivers call it. Import results go to HideFile, and
 * a later encrypted or decrypted broadcast carrying a DELETE flag makes the next reload remove the
 * imported originals from the MediaStore. A file may sit on disk at the stored path or with the
 * item's extension appended, so every file action checks both forms. sCountSaving, a dismiss timer
 * and ACTION_RELOAD keep a saving progress dialog in step with saves counted in that shared
 * counter.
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
import com.daltezo.spytools.adapters.AudioAdapter;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.UpdateManager;

public class AudioActivity extends BaseActivity implements View.OnClickListener, AudioAdapter.OnActionListener {

	/**
	 * Bound to a new adapter on every reload. It is hidden when the list is empty or external
	 * storage is not mounted.
	 */
	private ListView mListAudio;
    private TextView mTvMessage;
    /**
     * A new AudioAdapter replaces this one on each reload, so selection mode and selected items
     * reset with it.
     */
    private AudioAdapter mAdapter;
    private CountDownTimer myCDT;

    /**
     * Built once in initDialogAction. Its click handler reads myPositionPhoto when an entry is
     * chosen, not when the dialog is built.
     */
    private AlertDialog.Builder myDialogAction;
    /**
     * Set by onLongClickItem. The action dialog reads it to pick the row, and the trim result
     * writes the new duration back into that same row.
     */
    private int myPositionPhoto;

    private TextView myTvTitle;
    private View myBtnCancel;
    private View myBtnDelete;
    /**
     * Its visibility acts as the selection-mode flag. onOptionsItemSelected toggles it, and the
     * receivers and onLongClickItem test it with isShown().
     */
    private View myViewBottom;
    private LinearLayout myViewAdmob;
    /**
     * Created only when InAppUtils.isExpire is true. Once set, it is shown again on every resume.
     */
    private CustomDialogUNW mDialogUNW;
    /**
     * Assigned only in onDestroy. Play, trim and share spin while it is set and has not reached
     * FINISHED.
     */
    private EncryptBack mTask;

    /**
     * Set from the DELETE extra of an encrypted or decrypted broadcast. The next reload reads it
     * and clears it.
     */
    private boolean mIsShowDeleteImported;
    /**
     * Filled from the import result. The same list feeds HideFile and, later, the MediaStore
     * deletion by id in AsynDeleteDataImported.
     */
    private List<MediaItem> mListItemsDeleteImported;
    /**
     * Shared by every instance of this activity. While it is above zero, reload broadcasts are
     * postponed instead of applied.
     */
    public static AtomicInteger sCountSaving = new AtomicInteger(0);
    /**
     * Request code for the trim screen. Its result carries "back_duration" in milliseconds.
     */
    public static final int UPDATE_DUR_CODE = 5;
    /**
     * Fallback that dismisses the saving dialog 10 seconds after start(). It is restarted on each
     * reload broadcast that arrives while saves are pending, and cancelled once a reload is applied
     * with the count at zero.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.imagelock_menu, menu);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // inflate your customview
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.actionbar_secondary, null);

        getSupportActionBar().setCustomView(view, layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));

        myTvTitle = (TextView) view.findViewById(R.id.tv_title);
        myTvTitle.setText(getString(R.string.txt_audio));

        // The custom back icon finishes the activity rather than going up a level.
        ImageView ic = (ImageView) view.findViewById(R.id.btn_back);
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_audio_nav));

        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return true;
    }

    /**
     * Edit mode is toggled only when the adapter has rows; with no rows, a toast explains why.
     * Every branch still returns the result of super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            if (mAdapter.getCount() > 0) {
                if (myViewBottom.isShown()) {
                    myTvTitle.setText(getString(R.string.txt_audio));
                    myViewBottom.setVisibility(View.GONE);
                    mAdapter.setSelectable(false);
                } else {
                    myTvTitle.setText(getString(R.string.txt_manage_audios));
                    myViewBottom.setVisibility(View.VISIBLE);
                    mAdapter.setSelectable(true);
                }
            } else {
                Toast.makeText(this, getString(R.string.txt_no_audio_manage), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_import) {
            // Opens the picker with type 3 under request 1000. The picked items come back in
            // onActivityResult as "all_path".
            startActivityForResult(new Intent(this, PickMediaActivity.class).putExtra("type", 3), 1000);
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1212) {
            // sharing finished: remove the temporary copies made for it
            new AsyncTask<Context, Void, Void>() {
                private Context ct;

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Void doInBackground(Context... params) {
                    ct = params[0];
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // deleteDirectory removes files in this folder and its subfolders but
                            // keeps the folders themselves.
                            deleteDirectory(new File(Preferences.getInstance(ct).getViewAudioRootPath()));
                            return null;
                        }
                    }.execute();
                }
            }.execute(this);

        } else if (resultCode == RESULT_OK) {
            if (requestCode == 1000 && null != data) {
                try {
                    // Leaves selection mode before hiding the imported items, so a stale selection
                    // is not kept over the list that reload will rebuild.
                    myTvTitle.setText(getString(R.string.txt_audio));
                    myViewBottom.setVisibility(View.GONE);
                    mAdapter.setSelectable(false);

                    // The cast to a List is unchecked. Any failure here, including a wrong extra
                    // type, is swallowed and nothing is imported.
                    mListItemsDeleteImported = ((List<MediaItem>) data.getSerializableExtra("all_path"));
                    if (null != mListItemsDeleteImported) {
                        // The list is kept in the field as well, because AsynDeleteDataImported
                        // reads it after a later reload.
                        new HideFile(this, mListItemsDeleteImported, 3).execute();
                    }
                } catch (Exception e) {
                }

            }
            // A missing "back_duration" extra gives 0, which is formatted like any other duration.
            // The change is written into the current adapter row only, not the database.
            if (requestCode == UPDATE_DUR_CODE) {
                mAdapter.getItem(myPositionPhoto).setDuration(
                        DateTimeUtils.parseTimeFromMilisec(data.getIntExtra("back_duration", 0)));
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_lock_audio;
    }

    /**
     * This receiver is registered for both the encrypted and the decrypted action. The DELETE flag
     * it stores makes reload delete the imported originals from the MediaStore, then clear it.
     */
    private BroadcastReceiver fileEncryptDecryted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                try {
                    // A missing DELETE extra reads as false, so reload then just rebuilds the
                    // list.
                    mIsShowDeleteImported = intent.getBooleanExtra("DELETE", false);
                    reload();
                } catch (Exception e) {
                }

            }

        }
    };
    private BroadcastReceiver mBroadcastReload = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The list is rebuilt only when no save is in progress. Otherwise the dismiss timer
            // restarts, so the progress dialog stays up until the last save reports in or the
            // timer runs out.
            if (null != intent && sCountSaving.get() == 0) {
                // Selection mode is closed first because reload swaps in a new adapter and the old
                // selection would be lost anyway.
                if (myViewBottom.isShown()){
                    myTvTitle.setText(getString(R.string.txt_audio));
                    myViewBottom.setVisibility(View.GONE);
                    mAdapter.setSelectable(false);
                    mAdapter.notifyDataSetChanged();
                }
                reload();
                // Dismisses the saving dialog at once when the count is zero, and cancels the
                // fallback timer so it does not fire later.
                dismissProgressDialog();
                if (null != mCountDownDismissDialog) {
                    mCountDownDismissDialog.cancel();
                }
            } else {
                if (null != mCountDownDismissDialog) {
                    mCountDownDismissDialog.cancel();
                    mCountDownDismissDialog.start();
                }
            }

        }
    };

    @Override
    public void initComponents() {
        registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Encrypted"));
        registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Decypted"));
        registerReceiver(mBroadcastReload, new IntentFilter(ACTION_RELOAD));

        // Saves started before this screen opened still show a progress dialog. The timer
        // dismisses it after 10 seconds if no reload broadcast arrives.
        if (sCountSaving.get() > 0) {
            showProgressDialog(getString(R.string.title_saving_audio), getString(R.string.msg_wait), null, false);
            mCountDownDismissDialog.start();
        }

        // Views must be found before reload(), because reload writes to mListAudio and mTvMessage.
        mListAudio = (ListView) findViewById(R.id.list_video);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		myBtnDelete = findViewById(R.id.btn_delete);
		myBtnCancel = findViewById(R.id.btn_cancel);
		myViewBottom = findViewById(R.id.ll_bottom);
		initDialogAction();
		reload();
		// When isExpire is true, the dialog is created here and shown. onResume then shows it
		// again each time the screen returns.
		if (InAppUtils.isExpire(this)) {
            mDialogUNW = new CustomDialogUNW(this, false);
            mDialogUNW.show();
		}
	}

	@Override
	public void preLoadData() {

	}

    @Override
    public void addListeners() {
        myBtnCancel.setOnClickListener(this);
        myBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mDialogUNW) {
            mDialogUNW.show();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters the update manager that the base activity or another screen may have
        // registered, then dismisses the expiry dialog before the activity pauses.
        UpdateManager.unregister();
        // This dialog is created only in initComponents; onResume shows it again.
        if (null != mDialogUNW && mDialogUNW.isShowing()) {
            mDialogUNW.dismiss();
        }
        super.onPause();
    }

    /**
     * Recursively deletes every regular file under path, leaving the directory tree in place. It
     * returns true in every case, including a missing path or a null listFiles result, so the
     * value says nothing about success.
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
        mTask = new EncryptBack(this, 3, null);
        mTask.execute();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                myTvTitle.setText(getString(R.string.txt_audio));
                myViewBottom.setVisibility(View.GONE);
                mAdapter.setSelectable(false);
                break;
            }
            case R.id.btn_delete: {
                if (mAdapter.getSelectedItem().size() > 0) {
                    showDiaLogDeleteItems();
                } else {
                    Toast.makeText(this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The message is formatted with the number of selected items. OK runs AsynDeleteData, which
     * removes the same selection.
     */
    public void showDiaLogDeleteItems() {
        final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_audio), getString(
                R.string.txt_delete_audios_ms, mAdapter.getSelectedItem().size()));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                new AsynDeleteData().execute();
            }
        });
        dialog.show();

    }

    /**
     * Each call builds a fresh adapter from the database rows of type 3. The list or the empty
     * message is then shown, and any pending deletion of imported originals is run.
     */
    public void reload() {
        try {
            // With no mounted external storage, the list is hidden and the activity finishes with
            // a toast instead of reading the database.
            boolean isSdcardAvailable = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if (isSdcardAvailable) {
                mListAudio.setVisibility(View.VISIBLE);
                mTvMessage.setVisibility(View.GONE);

                List<MediaStorageItem> listItem = MediaTableAdapter.getInstance(getApplicationContext()).getDataByType(
                        3);
                mAdapter = new AudioAdapter(this, listItem, this);
                mListAudio.setAdapter(mAdapter);

                if (mAdapter.getCount() > 0) {
                    mListAudio.setVisibility(View.VISIBLE);
                    mTvMessage.setVisibility(View.GONE);
                } else {
                    mListAudio.setVisibility(View.GONE);
                    mTvMessage.setVisibility(View.VISIBLE);
                }
                // The flag is cleared before the task starts, so a second reload does not delete
                // the same MediaStore entries again.
                if (mIsShowDeleteImported) {
                    mIsShowDeleteImported = false;
                    new AsynDeleteDataImported().execute();
                }
            } else {
                mTvMessage.setVisibility(View.VISIBLE);
                mListAudio.setVisibility(View.GONE);
                finish();
                showToast(R.string.no_storage_card);
            }
        } catch (Exception e) {
        }

    }

    /**
     * For each item whose bare file exists, the file is renamed to the form with the extension
     * appended and its access is changed. The duration is then read, and it replaces the stored
     * one only when the result is longer than one character.
     */
    private void loadAsyncDurationMedia(final List<MediaStorageItem> mList) {
        new AsyncTask<List<MediaStorageItem>, Void, Void>() {

            @Override
            protected Void doInBackground(List<MediaStorageItem>... params) {
                for (MediaStorageItem item : params[0]) {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
                        file.renameTo(dFile);
                        FileUtils.changeAcessFile(dFile.getAbsolutePath());
                        String s = FileUtils.getDurationOfMedia(getApplicationContext(), dFile.getAbsolutePath());
                        if (s.length() > 1) {
                            item.setDuration(s);
                        }

                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter may have been replaced by a reload meanwhile. The current one is
                // refreshed, and the items' new durations show only if it holds the same objects.
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        }.execute(mList);
    }

    /**
     * Removes the imported originals from the MediaStore by their ids after they were hidden. A
     * non-cancelable progress dialog stays up while it runs.
     */
    public class AsynDeleteDataImported extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // With a null list nothing is deleted, but onPostExecute still shows the success
            // toast.
            if (null != mListItemsDeleteImported) {
                for (MediaItem item : mListItemsDeleteImported) {
                    // Each URI is the external audio content URI with the item id appended. For id
                    // 42 it ends in "/42", and the content resolver deletes that entry.
                    Uri deleteUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(item.id));
                    getContentResolver().delete(deleteUri, null, null);
                }
            } else {
                return null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(AudioActivity.this);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.txt_deleting_data));
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast.makeText(AudioActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();

            try {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            }
        }

    }

    /**
     * Deletes the adapter's selected items in the background, then removes them from the adapter
     * and leaves selection mode on the UI thread.
     */
    public class AsynDeleteData extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mDialog;

        @Override
        protected Void doInBackground(Void... params) {

            // The database row is removed before the file, and the file is deleted in whichever
            // form exists, bare or with the extension appended.
            for (MediaStorageItem audio : mAdapter.getSelectedItem()) {

                // The database row goes first, so a file left behind by a failed delete no longer
                // appears after a reload.
                MediaTableAdapter.getInstance(getApplicationContext()).remove(audio.getId());
                try {
                    new File(audio.getPath()).delete();
                    new File(audio.getPath() + "." + audio.getExtention()).delete();
                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(AudioActivity.this);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.txt_deleting_data));
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast.makeText(AudioActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
            // The same selection read in the background is removed from the adapter here, so the
            // list matches the rows just deleted.
            for (MediaStorageItem audio : mAdapter.getSelectedItem()) {
                mAdapter.remove(audio);
            }

            try {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            }

            myTvTitle.setText(getString(R.string.txt_audio));
            mAdapter.setSelectable(false);
            mAdapter.notifyDataSetChanged();
            myViewBottom.setVisibility(View.GONE);

            // With no rows left, the list is swapped for the empty message, and selection mode is
            // reset a second time.
            if (mAdapter.getCount() > 0) {
                mListAudio.setVisibility(View.VISIBLE);
                mTvMessage.setVisibility(View.GONE);
            } else {
                mListAudio.setVisibility(View.GONE);
                mTvMessage.setVisibility(View.VISIBLE);
                myTvTitle.setText(getString(R.string.txt_audio));
                myViewBottom.setVisibility(View.GONE);
                mAdapter.setSelectable(false);
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Pairs each action title with the icon name at the same index. The icon array must therefore
     * be at least as long as the title array.
     */
    public void initDialogAction() {
        String[] title = getResources().getStringArray(R.array.arr_spy_audio_action);
        String[] icon = getResources().getStringArray(R.array.arr_spy_audio_icon);
        final Item[] items = new Item[title.length];
        for (int i = 0; i < title.length; i++) {
            items[i] = new Item(title[i], icon[i]);
        }
        ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1,
                items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Use the super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                // Put the image on the TextView
                int resId = getResources().getIdentifier(items[position].icon, "drawable", getPackageName());
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.otf");
                tv.setTypeface(t);
                tv.setTextSize(20);

                // Add margin between image and text (support various screen densities)
                int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp8);

                return v;
            }
        };
        // The entry index picks the action. The order of arr_spy_audio_action must stay play,
        // details, rename, trim, delete, share for the cases below to match.
        myDialogAction = new AlertDialog.Builder(this).setTitle(getString(R.string.txt_actions)).setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MediaStorageItem item = mAdapter.getItem(myPositionPhoto);
                        switch (which) {
                            case 0:
                                onClickItem(item, myPositionPhoto);
                                break;
                            case 1:
                                showDetail(item);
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
                                // The size is read in MB, and a comma decimal is turned back into
                                // a point so it parses. For example, 26,214,400 bytes gives "25",
                                // which is not below 25, so the large-file dialog appears. The file
                                // is measured in whichever form exists, as in showDetail.
                                File file = new File(item.getPath());
                                if (!file.exists()) {
                                    file = new File(item.getPath() + "." + item.getExtention());
                                }
                                if (Double.parseDouble(formatSize(file.length()).replace(",", ".")) < 25) {
                                    share(item);
                                } else {
                                    showDialogLargeFile();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Informs the user only. OK does nothing beyond closing, and the second button is hidden.
     */
    public void showDialogLargeFile() {
        CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_alert),
                getString(R.string.txt_large_file));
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
     * The trim screen needs the form with the extension, so a bare file is renamed to it first. If
     * neither form exists, nothing happens.
     */
    public void showActivityEdit(MediaStorageItem item) {
        File file = new File(item.getPath());
        // wait until the background encryption task has finished
        while (mTask != null && (mTask.getStatus() != AsyncTask.Status.FINISHED))
            ;
        if (file.exists()) {
            File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
            file.renameTo(dFile);
            FileUtils.changeAcessFile(dFile.getAbsolutePath());

            Intent intent = new Intent(this, TrimAudioActivity.class);
            intent.putExtra("audio_path", dFile.getPath());
            intent.putExtra("audio_name", item.getName());
            intent.putExtra("audio_id", item.getId());
            // The result comes back under UPDATE_DUR_CODE, and onActivityResult writes its
            // duration to the row at myPositionPhoto.
            startActivityForResult(intent, UPDATE_DUR_CODE);

        } else {
            File file1 = new File(item.getPath() + "." + item.getExtention());
            if (file1.exists()) {
                Intent intent = new Intent(this, TrimAudioActivity.class);
                intent.putExtra("audio_path", file1.getPath());
                intent.putExtra("audio_name", item.getName());
                intent.putExtra("audio_id", item.getId());
                startActivityForResult(intent, UPDATE_DUR_CODE);
            }
        }
    }

    /**
     * The edit box is filled with the name minus its last extension. "note.mp3" shows "note", and
     * a name without a dot is shown whole.
     */
    public void showDialogRenameItem(final MediaStorageItem item) {
        String name = "";
        int index = item.getName().lastIndexOf(".");
        if (index > -1) {
            name = item.getName().substring(0, index);
        } else {
            name = item.getName();
        }

        final CustomEditTextDialog dialog = new CustomEditTextDialog(this, getString(R.string.txt_rename_audio), name);
        dialog.setOnClickYes(new CustomEditTextDialog.OnClickYes() {

            @Override
            public void Click() {
                String newName = dialog.getTextInEditText();
                newName = newName.trim();

                if (validNameFile(newName, item)) {
                    String fileOrg = item.getPath();
                    // The new path keeps the old parent part and swaps only the last segment.
                    // "/a/b/x" renamed to "song" becomes "/a/b/song".
                    String[] splitFile = fileOrg.split("/");
                    String newPath = fileOrg.substring(0, fileOrg.length() - splitFile[splitFile.length - 1].length()) + newName;

                    item.setPath(newPath);

                    // The file is renamed in whichever form exists, keeping the extension only
                    // when the file already had it. The database and the item then get the name
                    // plus extension and the bare new path.
                    File oldFile = new File(fileOrg);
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

                    MediaTableAdapter.getInstance(getApplicationContext()).renameFile(item.getId(),
                            newName + "." + item.getExtention(), newPath);

                    item.setName(newName + "." + item.getExtention());

                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(AudioActivity.this, getString(R.string.txt_rename_success), Toast.LENGTH_SHORT)
                            .show();
                    // The dialog closes only after a valid rename. On a failed check it stays open
                    // with the toast showing.
                    dialog.dismiss();

                }
            }
        });
        dialog.show();

    }

    /**
     * Rejects an empty name, a name that matches another item's name minus its extension
     * regardless of case, and a name with special characters. "Song" clashes with an existing
     * "song.mp3".
     */
    private boolean validNameFile(String name, MediaStorageItem item) {
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // The item being renamed is skipped by reference, so keeping its own current name
                // is allowed.
                if (item == mAdapter.getItem(i))
                    continue;
                String name1 = "";
                int index = mAdapter.getItem(i).getName().lastIndexOf(".");
                if (index > -1) {
                    name1 = mAdapter.getItem(i).getName().substring(0, index);
                } else {
                    name1 = mAdapter.getItem(i).getName();
                }
                if (name.equalsIgnoreCase(name1)) {
                    showToast(R.string.txt_duplicate_name);
                    return false;
                } else if (StringUtils.isStringContainSpecialChar(name)) {
                    showToast(R.string.txt_dont_contain_spec_char);
                    return false;
                }
            }
            // The loop compares nothing when this is the only item
            if (StringUtils.isStringContainSpecialChar(name)) {
                showToast(R.string.txt_dont_contain_spec_char);
                return false;
            }
        } else {
            showToast(R.string.txt_rename_fail);
            return false;
        }
        return true;

    }

    /**
     * Measures whichever file form exists and shows its name, size in MB and stored duration.
     */
    public void showDetail(final MediaStorageItem item) {
        String filename = item.getName();
        File file = new File(item.getPath());
        if (!file.exists()) {
            file = new File(item.getPath() + "." + item.getExtention());
        }

        String size = formatSize(file.length());

        // For a store language other than English, a decimal point is shown as a comma. A file of
        // 1,572,864 bytes is 1.5 MB, shown as "1,5" when the formatter produced a point.
        if (StoreLanguage.getInstance(this).getStore() != Statics.ENGLISH) {
            size = size.replace(".", ",");
        }

        final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_audio_detail1), getString(
                R.string.txt_video_deatail, filename, size, item.getDuration()));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Passes the item with type 3 so the dialog can show the matching image.
        dialog.showImage(item, 3);
        dialog.setTextBtn1(getString(R.string.txt_ok));
        dialog.goneBtn2();
    }

    /**
     * Divides the bytes by 1,048,576 and keeps at most two decimals. 3,670,016 bytes gives "3.5",
     * and an exact 2 MB gives "2".
     */
    private String formatSize(long fileSizeInByte) {
        DecimalFormat fileSizeFormater = new DecimalFormat("##.##");
        return fileSizeFormater.format(fileSizeInByte * 1.0 / (1024 * 1024));
    }

    public void share(MediaStorageItem item) {
        new SharePhoto(item).execute();
    }

    /**
     * Copies the audio into the share folder in the background, then opens a send chooser for that
     * copy. The copy is cleared when the chooser returns under 1212.
     */
    public class SharePhoto extends AsyncTask<Void, Void, Uri> {
        private MediaStorageItem mItem;
        private ProgressDialog dialog;

        public SharePhoto(MediaStorageItem item) {
            mItem = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AudioActivity.this);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Uri uri = null;
            File file = new File(mItem.getPath());
            // Waits in the background thread for the EncryptBack task before reading the file.
            while (mTask != null && (mTask.getStatus() != AsyncTask.Status.FINISHED))
                ;
            if (file.exists()) {
                // A bare file is copied under the item name alone. A file found with the extension
                // appended is copied with the extension added to that name.
                File dFile = new File(Preferences.getInstance(AudioActivity.this).getViewAudioRootPath() + "/" + mItem.getName());
                copyFile(file, dFile);

                // change access to file
                FileUtils.changeAcessFile(dFile.getAbsolutePath());

                uri = Uri.fromFile(dFile);
            } else {
                File file1 = new File(mItem.getPath() + "." + mItem.getExtention());
                if (file1.exists()) {
                    try {
                        File dFile = new File(Preferences.getInstance(AudioActivity.this).getViewAudioRootPath() + "/" + mItem.getName() + "."
                                + mItem.getExtention());
                        copyFile(file1, dFile);
                        // change access to file
                        FileUtils.changeAcessFile(dFile.getAbsolutePath());
                        uri = Uri.fromFile(dFile);
                    } catch (Exception e) {
                    }
                }
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {

            super.onPostExecute(result);

            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            }

            // A null URI means neither file form existed, and the toast is shown instead of a
            // chooser.
            if (result == null)
                Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
            else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setData(result);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, result);
                // Started for a result only so that onActivityResult gets request 1212 and deletes
                // the temporary copy.
                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.txt_share_via)), 1212);
            }

        }
    }

    /**
     * Copies in 1 KB chunks. The target is overwritten, so a copy left from an earlier share does
     * not stay in front of the copied data.
     */
    public void copyFile(File afile, File bfile) {
        try {
            InputStream inStream = null;
            OutputStream outStream = null;

            inStream = new FileInputStream(afile);
            outStream = new FileOutputStream(bfile);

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
     * Confirms deleting one item, so the shared plural message is formatted with a count of 1.
     */
    public void showDiaLogDeleteItem(final MediaStorageItem item) {
        final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_audio), getString(
                R.string.txt_delete_audios_ms, 1));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                new AsynDeleteAudio(item).execute();
            }
        });
        dialog.show();
    }

    /**
     * Deletes a single item from the database and disk, then drops it from the adapter. It does
     * not rebuild the list.
     */
    public class AsynDeleteAudio extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mDialog;
        private MediaStorageItem item;

        public AsynDeleteAudio(MediaStorageItem item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(AudioActivity.this);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.txt_deleting_data));
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The database row is removed before the file, which is deleted in whichever form exists.
            MediaTableAdapter.getInstance(getApplicationContext()).remove(item.getId());
            try {
                new File(item.getPath()).delete();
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
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            }
            // Only this row is removed, so other rows and any selection state stay as they were.
            mAdapter.remove(item);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(AudioActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();

            if (mAdapter.getCount() > 0) {
                mListAudio.setVisibility(View.VISIBLE);
                mTvMessage.setVisibility(View.GONE);
            } else {
                mListAudio.setVisibility(View.GONE);
                mTvMessage.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onClickItem(MediaStorageItem item, int position) {
        viewAudio(item);
    }

    @Override
    public void onLongClickItem(MediaStorageItem item, int position) {
        myPositionPhoto = position;
        if (!myViewBottom.isShown()) {
            myDialogAction.show();
        }
    }

    /**
     * toString returns the title, so the ArrayAdapter shows the title as the row text while
     * getView adds the icon.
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
     * The bare file is renamed to the form with the extension appended and made accessible. It is
     * then scanned, and the player chooser opens only when the scan completes.
     */
    private void viewAudio(MediaStorageItem item) {
        File file = new File(item.getPath());
        // wait until the background encryption task has finished
        while (mTask != null && (mTask.getStatus() != AsyncTask.Status.FINISHED))
            ;
        if (file.exists()) {
            final File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
            file.renameTo(dFile);
            FileUtils.changeAcessFile(dFile.getAbsolutePath());
            try {
                // The chooser is started from the scan callback, so it opens once the scanner has
                // reported back for this path.
                MediaScannerConnection.scanFile(this, new String[]{dFile.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(dFile), "audio/*");
                                startActivity(Intent.createChooser(intent, getString(R.string.txt_choose_application)));
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
            }
        } else {
            // When only the extended form exists, it is scanned as is, and the callback opens the
            // path it reports.
            final File file1 = new File(item.getPath() + "." + item.getExtention());
            if (file1.exists()) {
                try {
                    MediaScannerConnection.scanFile(this, new String[]{file1.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
                                    startActivity(Intent
                                            .createChooser(intent, getString(R.string.txt_choose_application)));
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Public so that other components can send it. Each one reaches mBroadcastReload, which either
     * reloads or keeps the saving dialog waiting.
     */
    public static final String ACTION_RELOAD = "com.daltezo.spytools.ReloadAudio";

    /**
     * Back first leaves selection mode, and only a second press finishes the screen. The title
     * here is a fixed literal, not the R.string.txt_audio used elsewhere.
     */
    public void onBackPressed() {
        if (mAdapter != null && mAdapter.isSelectable()) {
            myTvTitle.setText("Audios");
            myViewBottom.setVisibility(View.GONE);
            mAdapter.setSelectable(false);
        } else
            super.onBackPressed();
    }
}
