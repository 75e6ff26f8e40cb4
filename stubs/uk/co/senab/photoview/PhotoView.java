/*
 * Stand-in for uk.co.senab.photoview.PhotoView (not served by a package registry), written for this
 * app from its caller, PhotoPagerAdapter: an ImageView that fits its image, turns it by quarter
 * turns, zooms it about its centre with two fingers, and keeps whether the user changed it.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private float mRotation;
	private float mScale = 1;
	private int mCoreWidth, mCoreHeight;
	private boolean mChanged;
	private PhotoViewAttacher.OnRotationListener mRotationListener;
	private final ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
				fit();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mScaleDetector.onTouchEvent(event);
	}

	public void rotateLeft() {
		rotate(-90);
	}

	public void rotateRight() {
		rotate(90);
	}

	private void rotate(float degrees) {
		mRotation += degrees;
		fit();
		if (mRotationListener != null) {
			mRotationListener.onRotated(mRotation, true);
		}
	}

	/** Degrees turned clockwise since the image was set, a multiple of 90. */
	public float getCurRotation() {
		return mRotation;
	}

	public float getScale() {
		return mScale;
	}

	public void setChanged(boolean changed) {
		mChanged = changed;
	}

	public boolean hasChanged() {
		return mChanged;
	}

	/** The image's size in pixels, which the fitting uses in place of the drawable's density-scaled size. */
	public void setCoreWidth(int width) {
		mCoreWidth = width;
		fit();
	}

	public void setCoreHeight(int height) {
		mCoreHeight = height;
		fit();
	}

	/** Shows the bitmap as the view's new image: unturned, with nothing left unsaved. */
	public void changeBitmap(Bitmap bitmap) {
		mRotation = 0;
		mChanged = false;
		mCoreWidth = bitmap.getWidth();
		mCoreHeight = bitmap.getHeight();
		setImageBitmap(bitmap);
	}

	/** Back to the whole image fitted in the view: unzoomed and unturned. */
	public void resetZoom() {
		mScale = 1;
		mRotation = 0;
		fit();
	}

	public void setOnRotationListener(PhotoViewAttacher.OnRotationListener listener) {
		mRotationListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the turned image to fit the view, times the zoom, centred. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float w = mCoreWidth > 0 ? mCoreWidth : d.getIntrinsicWidth();
		float h = mCoreHeight > 0 ? mCoreHeight : d.getIntrinsicHeight();
		boolean turned = Math.abs(mRotation) % 180 == 90;
		float scale = Math.min(getWidth() / (turned ? h : w), getHeight() / (turned ? w : h)) * mScale;
		Matrix matrix = new Matrix();
		matrix.setScale(w / d.getIntrinsicWidth() * scale, h / d.getIntrinsicHeight() * scale);
		matrix.postTranslate(-w * scale / 2, -h * scale / 2);
		matrix.postRotate(mRotation);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}
}
