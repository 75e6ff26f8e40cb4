/*
 * Draws and edits a two-thumb range selector. The selection is kept as fractions of the span in
 * mMin and mMax. toFraction and toValue convert between those fractions and the caller's number
 * type, and toX maps fractions to pixels for both drawing and touch. setRangeValues must come
 * before any value is read or set, because the conversions read mAbsoluteMin and mAbsoluteMax.
 */
package com.daltezo.spytools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a range between the values given to setRangeValues. A touch
 * takes the nearer thumb and drags it, the min thumb never passing the max thumb; the listener
 * hears of each change.
 */
public class RangeSeekBar<T extends Number> extends View {

	public enum Thumb {
		MIN, MAX
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, Thumb thumb);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private T mAbsoluteMin, mAbsoluteMax;
	// the selected values as fractions of the range, 0 to 1
	private double mMin = 0, mMax = 1;
	private Thumb mPressed;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 10 dp in pixels. It also sets the line width and the inset at both track
		// ends, so a thumb at 0 or 1 is drawn whole.
		mRadius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setRangeValues(T min, T max) {
		mAbsoluteMin = min;
		mAbsoluteMax = max;
		invalidate();
	}

	public T getSelectedMinValue() {
		return toValue(mMin);
	}

	public T getSelectedMaxValue() {
		return toValue(mMax);
	}

	public void setSelectedMinValue(T value) {
		// The result is clamped into 0..mMax. Order matters when lowering both values: with range
		// 0..100 and selection 50..80, calling setSelectedMaxValue(20) first gives 50, because max
		// cannot drop below min.
		mMin = Math.max(0, Math.min(toFraction(value), mMax));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mMax = Math.min(1, Math.max(toFraction(value), mMin));
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	private double toFraction(T value) {
		double span = mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue();
		// Equal ends map every value to 0 rather than dividing by zero.
		return span == 0 ? 0 : (value.doubleValue() - mAbsoluteMin.doubleValue()) / span;
	}

	@SuppressWarnings("unchecked")
	private T toValue(double fraction) {
		double v = mAbsoluteMin.doubleValue() + fraction * (mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue());
		// The type follows mAbsoluteMin's runtime class, and Integer and Long are rounded. For
		// example, range 0..10 at fraction 0.36 gives 3.6, which is returned as 4. Any other
		// Number falls back to Double.
		if (mAbsoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (mAbsoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (mAbsoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		}
		return (T) Double.valueOf(v);
	}

	private float toX(double fraction) {
		return (float) (getPaddingLeft() + mRadius + fraction
				* (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mRadius));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAbsoluteMin == null || !isEnabled()) {
			return false;
		}
		// The touch is mapped through the same inset as drawing and then clamped, so a touch left
		// of the track selects 0.
		double fraction = (event.getX() - toX(0)) / (toX(1) - toX(0));
		fraction = Math.max(0, Math.min(1, fraction));
		switch (event.getActionMasked()) {
		// Example: both thumbs at 0.5 and a touch at 0.3 tie on distance, so the left-side test
		// picks MIN.
		case MotionEvent.ACTION_DOWN:
			// thumbs lying together: the side of the touch tells which one moves
			mPressed = Math.abs(fraction - mMin) < Math.abs(fraction - mMax)
					|| (mMin == mMax && fraction < mMin) ? Thumb.MIN : Thumb.MAX;
			// Keeps a scrolling parent from taking the gesture mid-drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// the pressed thumb jumps to the touch
		case MotionEvent.ACTION_MOVE:
			// A MOVE without a DOWN in this view has no pressed thumb, so the event is refused.
			if (mPressed == null) {
				return false;
			}
			double oldMin = mMin, oldMax = mMax;
			if (mPressed == Thumb.MIN) {
				mMin = Math.min(fraction, mMax);
			} else {
				mMax = Math.max(fraction, mMin);
			}
			invalidate();
			// Fires only on a real change, so a drag pinned against the other thumb sends nothing.
			if (mListener != null && (oldMin != mMin || oldMax != mMax)) {
				mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), mPressed);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPressed = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		mPaint.setStrokeWidth(mRadius / 2);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(toX(0), y, toX(1), y, mPaint);
		mPaint.setColor(Color.parseColor("#f25d62"));
		canvas.drawLine(toX(mMin), y, toX(mMax), y, mPaint);
		for (Thumb thumb : Thumb.values()) {
			mPaint.setColor(thumb == mPressed ? Color.BLACK : Color.GRAY);
			canvas.drawCircle(toX(thumb == Thumb.MIN ? mMin : mMax), y, mRadius, mPaint);
		}
	}
}
