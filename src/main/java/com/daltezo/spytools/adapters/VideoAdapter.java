package com.daltezo.spytools.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Utilities;

import java.util.HashMap;
import java.util.List;

/**
 * The video list: the audio rows (name, size, duration, selection) plus each item's thumbnail
 * from media_table, loaded in the background and kept by item id.
 */
public class VideoAdapter extends AudioAdapter {

	private HashMap<Long, Bitmap> mThumbnails = new HashMap<Long, Bitmap>();

	public VideoAdapter(Context context, List<MediaStorageItem> objects, OnActionListener onActionListener) {
		super(context, objects, onActionListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final ImageView imageView = (ImageView) view.findViewById(R.id.iv_video_thumbnail);
		final long id = getItem(position).getId();
		imageView.setTag(id);
		if (mThumbnails.get(id) != null) {
			imageView.setImageBitmap(mThumbnails.get(id));
		} else {
			imageView.setImageResource(R.drawable.bg_photo);
			if (!mThumbnails.containsKey(id)) {
				mThumbnails.put(id, null);
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						return Utilities.bitmapFromByteArray(MediaTableAdapter.getInstance(getContext()).getThumbnail(id));
					}

					@Override
					protected void onPostExecute(Bitmap bitmap) {
						mThumbnails.put(id, bitmap);
						// the view may have been recycled for another row meanwhile
						if (bitmap != null && Long.valueOf(id).equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		return view;
	}

	/** Reloads the thumbnail of the row, as after the video was trimmed. */
	public void updateThumbnail(int position) {
		mThumbnails.remove(getItem(position).getId());
	}

	public void clearBitmap() {
		mThumbnails.clear();
	}
}
