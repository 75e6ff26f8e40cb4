package com.daltezo.spytools.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import com.daltezo.spytools.R;
import com.daltezo.spytools.adapters.PhotoPagerAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the "MediaStore" list of hidden photos in a pager, from the page at "Position". Leaving a
 * page (or the screen) with unsaved edits asks whether to save or drop them; the crop screen's
 * result (request 3) becomes the pending crop of the page being edited.
 */
public class ViewPhotosActivity extends BaseActivity {

	private ViewPager mPager;
	private PhotoPagerAdapter mAdapter;

	@Override
	public int setLayout() {
		return R.layout.activity_view_photos;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initComponents() {
		mPager = (ViewPager) findViewById(R.id.vp_photos);
		mAdapter = new PhotoPagerAdapter(this, (ArrayList<MediaStorageItem>) getIntent().getSerializableExtra("MediaStore"));
		mPager.setAdapter(mAdapter);
	}

	@Override
	public void addListeners() {
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				askToSaveEdits(false);
				mAdapter.setCurPosition(position);
			}
		});
	}

	@Override
	public void preLoadData() {
		int position = getIntent().getIntExtra("Position", 0);
		mPager.setCurrentItem(position, false);
		mAdapter.setCurPosition(position);
	}

	@Override
	public void onBackPressed() {
		if (!askToSaveEdits(true)) {
			super.onBackPressed();
		}
	}

	/**
	 * Asks whether to save the unsaved edits of the page at the adapter's current position; false
	 * when there are none. Dropping them on leaving the screen also closes it.
	 */
	private boolean askToSaveEdits(final boolean leaving) {
		PhotoView view = mAdapter.getImageViewCurrent();
		if (view == null || !view.hasChanged()) {
			return false;
		}
		final int position = mAdapter.getCurPosition();
		new AlertDialog.Builder(this).setMessage(R.string.txt_save_changes).setCancelable(false)
				.setPositiveButton(R.string.txt_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAdapter.saveCurImage(position);
					}
				}).setNegativeButton(R.string.txt_discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAdapter.resetPhoto();
						if (leaving) {
							finish();
						}
					}
				}).show();
		return true;
	}

	/**
	 * The crop becomes the adapter's pending crop file and shows on the page; the picture shown
	 * before it is kept to undo to.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PhotoView view = mAdapter.getImageViewCurrent();
		if (requestCode == 3 && resultCode == RESULT_OK && view != null) {
			File crop = new File(Preferences.getInstance(this).getViewImageRootPath() + "/tmpUndoImage");
			crop.delete();
			new File(data.getStringExtra("image-path")).renameTo(crop);
			mAdapter.setUndoBitmap(((BitmapDrawable) view.getDrawable()).getBitmap());
			Bitmap bitmap = BitmapFactory.decodeFile(crop.getPath());
			view.setImageBitmap(bitmap);
			view.setCoreWidth(bitmap.getWidth());
			view.setCoreHeight(bitmap.getHeight());
			view.setChanged(true);
		}
	}
}
