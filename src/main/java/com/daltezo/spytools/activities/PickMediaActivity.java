package com.daltezo.spytools.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.objects.MediaItem;

import java.util.ArrayList;

/**
 * Lists the device's media of one kind (extra "type": 1 photo, 2 video, 3 audio, as HideFile) and
 * returns the ticked ones as "all_path", the import result of the three hidden media screens.
 */
public class PickMediaActivity extends BaseActivity {

	private static final Uri[] URIS = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
	private static final int[] TITLES = { R.string.txt_pick_photos, R.string.txt_pick_videos, R.string.txt_pick_audio };
	private static final MediaItem.Type[] TYPES = { MediaItem.Type.IMAGE, MediaItem.Type.VIDEO, MediaItem.Type.AUDIO };

	private ListView mList;
	private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

	@Override
	public int setLayout() {
		return android.R.layout.list_content;
	}

	@Override
	public void initComponents() {
		mList = (ListView) findViewById(android.R.id.list);
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void preLoadData() {
		int kind = getIntent().getIntExtra("type", 1) - 1;
		setTitle(TITLES[kind]);
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(URIS[kind], new String[] { MediaStore.MediaColumns._ID,
				MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED }, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem item = new MediaItem();
				item.id = cursor.getInt(0);
				item.sdcardPath = cursor.getString(1);
				item.date = cursor.getLong(2) * 1000;
				item.type = TYPES[kind];
				mItems.add(item);
				paths.add(item.sdcardPath);
			}
			cursor.close();
		}
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
		if (paths.isEmpty()) {
			showToast(R.string.txt_pick_empty);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pick_media_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_hide_picked) {
			ArrayList<MediaItem> picked = new ArrayList<MediaItem>();
			SparseBooleanArray checked = mList.getCheckedItemPositions();
			for (int i = 0; i < mItems.size(); i++) {
				if (checked.get(i)) {
					mItems.get(i).isSeleted = true;
					picked.add(mItems.get(i));
				}
			}
			if (!picked.isEmpty()) {
				setResult(RESULT_OK, new Intent().putExtra("all_path", picked));
			}
			finish();
		} else if (item.getItemId() == R.id.action_cancel_pick) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
