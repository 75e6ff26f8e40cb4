/*
 * Backs a grid of stored media thumbnails with a position-based multi-select. addAll replaces the
 * data and also empties the bitmap cache. The selection is a list of integer positions, which
 * remove keeps aligned by shifting later positions down. getView shows a placeholder and then
 * either uses a cached bitmap or queues a LoadImageRunable on a shared executor. That runnable
 * decodes the thumbnail from MediaTableAdapter, scales it, caches it under the item id and posts
 * it to the view on the UI thread.
 */
package com.daltezo.spytools.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.AndroidVersion;
import com.daltezo.spytools.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class EncryptMediaAdapter extends BaseAdapter {
	private ArrayList<MediaStorageItem> data = new ArrayList<MediaStorageItem>();
	/**
	 * An Activity rather than a plain Context because the loaders post their results with
	 * runOnUiThread.
	 */
	private Activity mContext;

	private LayoutInflater infalter;
	// Thumbnails load on up to ten core threads in parallel, shared by every adapter so that
	// reopening the screen starts no more of them.
	private static final Executor taskExecutor = new ScheduledThreadPoolExecutor(10);
	private HashMap<Long, Bitmap> bitmapCache;
	/**
	 * When false, the selection overlay on each cell is hidden, though selectedItems is still
	 * kept.
	 */
	private boolean isActionMultiplePick;
	/**
	 * Positions into data, not item ids, so any change to the order of data must adjust them the
	 * way changeSelectedWhenRemoveItem does.
	 */
	private ArrayList<Integer> selectedItems;
	/**
	 * Bitmap cache keyed by the item id written as a decimal string.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	public EncryptMediaAdapter(Activity context) {
		mContext = context;
		infalter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapCache = new LinkedHashMap<Long, Bitmap>();
		selectedItems = new ArrayList<Integer>();

		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		final int maxMemory = 1024 * 1024 * memClass;
		// The budget is half the memory class in bytes, e.g. a 64 MB class gives 33,554,432;
		// sizeOf reports bytes, so the units match.
		final int maxSize = maxMemory / 2;

		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// getByteCount exists only from API 12; older systems get the same figure from row
				// bytes times height.
				if (AndroidVersion.isHoneycombMr2OrHigher()) {
					return bitmap.getByteCount();
				}
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MediaStorageItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they do not stay stable across data changes.
		return i;
	}

	public ArrayList<MediaStorageItem> getAllData() {
		return data;
	}

	/**
	 * Switching mode always drops the current selection; getView reads the flag on the next
	 * redraw.
	 */
	public void setMultiplePick(boolean isMultiplePick) {
		isActionMultiplePick = isMultiplePick;
		selectedItems.clear();
	}

	public void selectAll(boolean selection) {
		selectedItems.clear();
		// The selection flag is in the loop condition, so selectAll(false) leaves the list empty
		// and selectAll(true) fills positions 0 to size minus one.
		for (int i = 0; selection && i < data.size(); ++i) {
			selectedItems.add(i);
		}
		notifyDataSetChanged();
	}

	public boolean isAllSelected() {
		boolean isAllSelected = true;

		// With no data the loop never runs and the result is true.
		for (int i = 0; i < data.size(); ++i) {
			if (!selectedItems.contains(i)) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	public boolean isAnySelected() {
		return selectedItems.size() > 0;
	}

	public ArrayList<Integer> getSelected() {
		return selectedItems;
	}

	public void addAll(ArrayList<MediaStorageItem> files) {
		// A null argument is ignored with no redraw; otherwise data is replaced rather than
		// extended and cached bitmaps are evicted, while the selected positions are kept.
		if (files != null) {
			try {

				this.data.clear();
				clearCache();
				for (MediaStorageItem item : files) {
					this.data.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Because position is an Integer, selectedItems.remove picks the remove(Object) overload and
	 * deletes that value, not the element at that index; out-of-range positions are ignored with
	 * no redraw.
	 */
	public void changeSelection(Integer position, boolean isSelected) {
		if (position >= 0 && position < data.size()) {
			if (!isSelected) {
				selectedItems.remove(position);
			} else {
				// Checked first so a position is never listed twice.
				if (!selectedItems.contains(position))
					selectedItems.add(position);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Toggles the position; the same remove(Object) overload applies here.
	 */
	public void changeSelection(Integer position) {
		if (position >= 0 && position < data.size()) {
			if (selectedItems.contains(position))
				selectedItems.remove(position);
			else
				selectedItems.add(position);
			notifyDataSetChanged();
		}
	}

	public void remove(MediaStorageItem item) {
		// The index is taken before removal so the selection can be shifted to match.
		int position = data.indexOf(item);
		this.data.remove(item);
		changeSelectedWhenRemoveItem(position);
	}

	public void remove(int position) {
		this.data.remove(position);
		changeSelectedWhenRemoveItem(position);
	}

	// Drops the removed position from the selection and shifts the later ones down by one
	private void changeSelectedWhenRemoveItem(Integer removePos) {
		for (int i = 0; i < selectedItems.size(); i++) {
			if (selectedItems.get(i).intValue() == removePos.intValue()) {
				// The i-- makes the next pass re-read the element that moved into slot i; e.g.
				// removing 2 from [1, 2, 5] leaves [1, 4].
				selectedItems.remove(i--);
			} else if (selectedItems.get(i) > removePos) {
				selectedItems.set(i, selectedItems.get(i) - 1);
			}
		}
	}

	public class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
		ImageView imgVideo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gallery_item, parent, false);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			holder.imgVideo = (ImageView) convertView.findViewById(R.id.imgVideo);

			holder.imgQueueMultiSelected.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isActionMultiplePick)
			holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
		else
			holder.imgQueueMultiSelected.setVisibility(View.GONE);

		// Tags the image view with this item's id so a load that finishes after the cell is reused
		// can tell it no longer matches; the placeholder is set for the same reason.
		holder.imgQueue.setTag(getItem(position).getId());
		holder.imgQueue.setImageResource(R.drawable.bg_photo);

		// Type 2 items get the video overlay; every other type hides it.
		if (getItem(position).getType() == 2) {
			holder.imgVideo.setVisibility(View.VISIBLE);
		} else {
			holder.imgVideo.setVisibility(View.GONE);
		}

		// The cache key is the id as a string, matching what the loaders store.
		Bitmap bm = getBitmapFromMemCache("" + getItem(position).getId());

		// On a miss the load runs on the shared executor; a recycled cached bitmap is not shown,
		// so the placeholder stays.
		if (bm == null) {
			taskExecutor.execute(new LoadImageRunable(holder.imgQueue, getItem(position).getId()));
		} else if (!bm.isRecycled()) {
			holder.imgQueue.setImageBitmap(bm);
		}

		// The overlay's selected state follows whether this position is in the selection.
		holder.imgQueueMultiSelected.setSelected(selectedItems.contains(position));

		return convertView;
	}

	/**
	 * Empties the data and the selection but, unlike addAll, leaves the bitmap cache.
	 */
	public void clear() {
		data.clear();
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Only the first bitmap stored for a key is kept; later ones for the same key are not put.
		if (getBitmapFromMemCache(key) == null)
			mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * Task form of the thumbnail load. It squeezes the image to exactly 150 by 150 whatever the
	 * aspect, recycles the full-size source and caches the result before passing it to
	 * onPostExecute.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private long mID = -1;

		public BitmapWorkerTask(ImageView imageView, long id) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mID = id;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap myBitmap = null;
			try {
				Bitmap mLoadedBitmap = Utilities.bitmapFromByteArray(MediaTableAdapter.getInstance(mContext).getThumbnail(mID));
				myBitmap = Bitmap.createScaledBitmap(mLoadedBitmap, 150, 150, true);
				mLoadedBitmap.recycle();
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}

			addBitmapToMemoryCache(String.valueOf(mID), myBitmap);

			return myBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Executor form of the load used by getView; decoding and scaling run on the pool thread, and
	 * only setImageBitmap runs on the UI thread.
	 */
	private class LoadImageRunable implements Runnable {
		private final WeakReference<ImageView> imageViewReference;
		private long mID = -1;

		public LoadImageRunable(ImageView imageView, long id) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mID = id;
		}

		@Override
		public void run() {
			try {
				Bitmap mLoadedBitmap = Utilities.bitmapFromByteArray(MediaTableAdapter.getInstance(mContext).getThumbnail(mID));
				int realWidth = mLoadedBitmap.getWidth();
				int realHeight = mLoadedBitmap.getHeight();
				int newWidth;
				int newHeight;
				// Scale so that the shorter side becomes 150 px, keeping the aspect ratio
				float bitmapRatio = (float) realWidth / (float) realHeight;
				// For example, 300 by 600 gives ratio 0.5, so 150 by 300; 800 by 600 gives 1.333,
				// so 200 by 150 after the float is cut to int.
				if (bitmapRatio <= 1.0f) {
					newWidth = 150;
					newHeight = (int) (newWidth / bitmapRatio);
				} else {
					newHeight = 150;
					newWidth = (int) (newHeight * bitmapRatio);
				}

				final Bitmap myBitmap = Bitmap.createScaledBitmap(mLoadedBitmap, newWidth, newHeight, true);
				// Cached before posting, so a later bind of the same id finds it even if this view
				// was reused meanwhile.
				addBitmapToMemoryCache(String.valueOf(mID), myBitmap);

				mContext.runOnUiThread(new Runnable() {
					public void run() {
						if (imageViewReference != null && myBitmap != null) {
							final ImageView imageView = imageViewReference.get();
							// A view reused for another item meanwhile carries that item's id
							if (imageView != null && Long.valueOf(mID).equals(imageView.getTag())) {
								imageView.setImageBitmap(myBitmap);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
	}
}
