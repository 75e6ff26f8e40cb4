/*
 * Feeds a spinner wheel with nine settings rows, each built from a shared row layout holding a
 * label and an icon. Both come from two arrays indexed alike, so the label and icon at index i
 * belong to the same row.
 */
package com.daltezo.spytools.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.daltezo.spytools.R;

public class WheelAdapter extends AbstractWheelTextAdapter{
	
	private int[] mArrIdItem 	= { 	R.string.txt_audio, 
										R.string.txt_photo,
										R.string.txt_video,
		  								R.string.txt_notification_st,
		  								R.string.txt_quick_launch,
		  								R.string.txt_purchase,
		  								R.string.txt_rate,
		  								R.string.txt_help,
		  								R.string.txt_about};		
	/**
	 * Must stay the same length and order as mArrIdItem, because getItem indexes it with the same
	 * index.
	 */
	private int[] mArrIdIcon	= {   
										R.drawable.ic_audio_settings, 
										R.drawable.ic_photo_settings,
										R.drawable.ic_video_settigns,
										R.drawable.ic_video_settigns,
										R.drawable.ic_video_settigns,
										R.drawable.ic_purchase_settings,
										R.drawable.ic_rate_settings,
										R.drawable.ic_help_settings,
		  								R.drawable.ic_about_settings};

	private Context mContext;

	public WheelAdapter(Context context) {		
		super(context, R.layout.row_wheel, 0);
		setItemTextResource(R.id.tv_item);
		mContext = context;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The parent fills in the row's text through getItemText; only the icon is set here.
		View view = super.getItem(index, cachedView, parent);
		ImageView img = (ImageView)view.findViewById(R.id.iv_icon);
		img.setImageResource(mArrIdIcon[index]);
		return view;
	}

	@Override
	public int getItemsCount() {
		// The label array alone sets the row count.
		return mArrIdItem.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mContext.getString(mArrIdItem[index]);
	}
	
	
}
