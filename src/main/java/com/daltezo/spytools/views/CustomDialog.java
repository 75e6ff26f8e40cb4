package com.daltezo.spytools.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.Utilities;

/**
 * A title, a message and two buttons: the first runs OnClickOk and closes the dialog, the second
 * cancels it. showImage adds the thumbnail of a stored item.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface OnClickOk {
		public void Click();
	}

	private OnClickOk mOnClickOk;
	private Button mBtn1;
	private Button mBtn2;

	public CustomDialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		mBtn1 = (Button) findViewById(R.id.btn_yes);
		mBtn2 = (Button) findViewById(R.id.btn_no);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
	}

	public void setOnClickOk(OnClickOk onClickOk) {
		mOnClickOk = onClickOk;
	}

	public void setTextBtn(String text1, String text2) {
		mBtn1.setText(text1);
		mBtn2.setText(text2);
	}

	public void setTextBtn1(String text) {
		mBtn1.setText(text);
	}

	public void goneBtn2() {
		mBtn2.setVisibility(View.GONE);
	}

	/**
	 * Shows the item's thumbnail from media_table; an item without one shows the icon of its type
	 * (1 photo, 2 video, 3 audio).
	 */
	public void showImage(MediaStorageItem item, int type) {
		ImageView image = (ImageView) findViewById(R.id.iv_image);
		Bitmap bitmap = Utilities.bitmapFromByteArray(MediaTableAdapter.getInstance(getContext()).getThumbnail(item.getId()));
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(type == 3 ? R.drawable.ic_audio_nav : type == 2 ? R.drawable.ic_video_nav : R.drawable.bg_photo);
		}
		image.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtn1) {
			if (mOnClickOk != null) {
				mOnClickOk.Click();
			}
			dismiss();
		} else {
			cancel();
		}
	}
}
