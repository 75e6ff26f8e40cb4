/*
 * Shows media items as list rows with title, duration and on-disk size. The list has two modes: in
 * the normal mode, taps and long presses go to an OnActionListener, and in the selectable mode,
 * taps toggle items in a shared selection list. getView fills a recycled row through its
 * ViewHolder and reattaches both listeners on each bind with the row's current position.
 * setSelectable clears that selection and redraws every row. Two background loaders read a
 * thumbnail by id from MediaTableAdapter and hand it to an ImageView held only weakly.
 */
package com.daltezo.spytools.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.VideoLockActivity;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Statics;
import com.daltezo.spytools.utils.StoreLanguage;
import com.daltezo.spytools.utils.Utilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends ArrayAdapter<MediaStorageItem> {

	/**
	 * When true, rows show a radio mark and taps toggle selection instead of reaching the
	 * listener; it changes only through setSelectable.
	 */
	private boolean isSelectable;
	/**
	 * Items chosen in selectable mode, matched by contains and remove and so by MediaStorageItem
	 * equality; getSelectedItem hands out this same list object.
	 */
	private ArrayList<MediaStorageItem> selectedItem;
	private Context myContext;
	private OnActionListener mListener;
	/**
	 * Pads each time part to two digits for formatTime.
	 */
	private DecimalFormat timeFormater = new DecimalFormat("00");
	private DecimalFormat fileSizeFormater = new DecimalFormat("##0.##");
	
	public AudioAdapter(Context context, List<MediaStorageItem> objects, OnActionListener onActionListener) {
		super(context, R.layout.item_audio, objects);
		mListener = onActionListener;
		selectedItem = new ArrayList<MediaStorageItem>();
		isSelectable = false;
		myContext = context;
		
		final ActivityManager activityManager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		final int maxMemory = 1024 * 1024 * memClass;
		final int maxSize = maxMemory / 8;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Inflates and looks up the child views only for a fresh row; a recycled row brings its
		// ViewHolder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_audio, parent, false);
			holder = new ViewHolder();
			holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.iv_video_thumbnail);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.iv_checked);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			// Marks the title selected, which a TextView needs before a marquee ellipsize can
			// scroll.
			holder.tvTitle.setSelected(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaStorageItem item = getItem(position);
		holder.tvTitle.setText(item.getName());
		holder.tvDuration.setText(item.getDuration());
		
		// Size comes from the file at the stored path, or else from the path with a dot and the
		// extension appended; if neither exists the size text is emptied so a recycled row shows
		// no stale value.
		File f = new File(item.getPath());
		if(!f.exists()) {
			f = new File (item.getPath() + "." + item.getExtention());
		}
		if(f.exists()) {
			String size = formatSize(f.length());
			// Outside the English store setting the decimal point becomes a comma, e.g. 1.5
			// followed by the txt_mb text becomes 1,5.
			if(StoreLanguage.getInstance(myContext).getStore() != Statics.ENGLISH) {
				size = size.replace(".", ",");
			}
			holder.tvSize.setText(size);
		} else {
			holder.tvSize.setText("");
		}
		
		// Every branch sets the mark's visibility and image, since a recycled row may still show
		// the previous item's state.
		if(!isSelectable) {
			holder.imgSelected.setVisibility(View.GONE);
		} else {
			if(selectedItem.contains(item)) {
				holder.imgSelected.setVisibility(View.VISIBLE);
				holder.imgSelected.setImageDrawable(myContext.getResources().getDrawable(R.drawable.radioselected));
			} else {
				holder.imgSelected.setVisibility(View.VISIBLE);
				holder.imgSelected.setImageDrawable(myContext.getResources().getDrawable(R.drawable.radionormal));
			}
		}
		
		// Listeners are replaced on every bind so they capture this row's position; the row's tag
		// is the ViewHolder, which the handler reads to update the mark in place without redrawing
		// the list.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaStorageItem item = getItem(position);
				if (isSelectable) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if (selectedItem.contains(item)) {
						selectedItem.remove(item);
						holder.imgSelected.setVisibility(View.VISIBLE);
						holder.imgSelected.setImageDrawable(myContext.getResources().getDrawable(R.drawable.radionormal));
					} else {
						selectedItem.add(item);
						holder.imgSelected.setVisibility(View.VISIBLE);
						holder.imgSelected.setImageDrawable(myContext.getResources().getDrawable(R.drawable.radioselected));
					}
				} else {
					if(mListener != null) {
						mListener.onClickItem(item, position);
					}
				}
			}
		});
		
		// Long presses reach the listener in both modes; returning false reports the event as not
		// consumed.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mListener != null) {
					mListener.onLongClickItem(getItem(position), position);
				}
				return false;
			}
		});
		
		return convertView;
	}

	/**
	 * Decodes the stored thumbnail for id mID off the UI thread and sets it on the view only if
	 * the view is still alive; an OutOfMemoryError while decoding yields null and leaves the view
	 * unchanged.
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
			Bitmap mLoadedBitmap = null;
			try {
				mLoadedBitmap = Utilities.bitmapFromByteArray(MediaTableAdapter.getInstance(myContext).getThumbnail(mID));
			} catch (OutOfMemoryError e) {
			}
			return mLoadedBitmap;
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
	 * Runnable form of the same load for a plain thread or executor; it posts the result through
	 * runOnUiThread, so the adapter's context has to be a VideoLockActivity or the cast throws
	 * ClassCastException.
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
				final Bitmap mLoadedBitmap = Utilities.bitmapFromByteArray(MediaTableAdapter.getInstance(myContext).getThumbnail(mID));
				((VideoLockActivity) myContext).runOnUiThread(new Runnable() {
					public void run() {
						if (imageViewReference != null && mLoadedBitmap != null) {
							final ImageView imageView = imageViewReference.get();
							if (imageView != null) {
								imageView.setImageBitmap(mLoadedBitmap);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {
			}
		}
	}


	/**
	 * Clears the selection before switching modes, so each entry into selectable mode starts
	 * empty, then redraws every row.
	 */
	public void setSelectable(boolean isSelectable) {
		selectedItem.clear();
		this.isSelectable = isSelectable;
		notifyDataSetChanged();
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public  interface OnActionListener {
		public void onClickItem(MediaStorageItem item, int position);
		public void onLongClickItem(MediaStorageItem item, int position);
	}
	
	/**
	 * Returns the live list, so callers see later toggles, and a later setSelectable empties it
	 * for them too.
	 */
	public ArrayList<MediaStorageItem> getSelectedItem() {
		return selectedItem;
	}
	
	private class ViewHolder {
		ImageView imgThumbnail;
		ImageView imgSelected;
		TextView tvTitle;
		TextView tvSize;
		TextView tvDuration;
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds, e.g. 3,725,000 ms gives 1 h, 62 % 60 =
	 * 2 min and 3725 % 60 = 5 s, so 01:02:05; hours are not wrapped, so 100 hours prints three
	 * digits.
	 */
	private String formatTime (long timeInMilisecond) {
		long hour = timeInMilisecond / (1000 * 60 * 60);
		long min = timeInMilisecond / (1000 * 60) % 60;
		long second = (timeInMilisecond / 1000) % 60;
		return timeFormater.format(hour) + ":" + timeFormater.format(min) + ":" + timeFormater.format(second);
	}
	
	/**
	 * Converts bytes to mebibytes with up to two decimals, e.g. 1,572,864 / 1,048,576 = 1.5, then
	 * appends the txt_mb string after a space.
	 */
	private String formatSize (long fileSizeInByte) {
		DecimalFormat fileSizeFormater = new DecimalFormat("##0.##");
		return fileSizeFormater.format(fileSizeInByte * 1.0 / (1024 * 1024)) + " " + myContext.getString(R.string.txt_mb);
	}
}
