/*
 * Stand-in for the antistatic.spinnerwheel library (not served by Maven Central): a vertical wheel
 * of adapter items around the current one. Dragging turns it an item per row height, a tap makes
 * the tapped item current and tells the clicking listeners. Written for this project from its
 * callers (SettingWheelActivity, WheelDialog); usable in layouts as antistatic.spinnerwheel.AbstractWheel.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class AbstractWheel extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter mAdapter;
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
	private int mCurrentItem;
	private boolean mCyclic;
	private boolean mAllItemsVisible;
	private float mLastY;
	private boolean mDragging;

	public AbstractWheel(Context context) {
		this(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		rebuild();
	}

	/** Shows every item at once instead of the few around the current one. */
	public void setAllItemsVisible(boolean allItemsVisible) {
		mAllItemsVisible = allItemsVisible;
		rebuild();
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		}
		if (index >= 0 && index < count) {
			mCurrentItem = index;
			rebuild();
		}
	}

	/** Rows for the shown items: centred on the current one when cyclic, else a window kept inside the list. */
	private void rebuild() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		int rows = mAllItemsVisible ? count : Math.min(VISIBLE_ITEMS, count);
		int first = mCyclic ? mCurrentItem - rows / 2
				: Math.max(0, Math.min(mCurrentItem - rows / 2, count - rows));
		for (int r = 0; r < rows; r++) {
			final int index = ((first + r) % count + count) % count;
			View item = mAdapter.getItem(index, null, this);
			item.setSelected(index == mCurrentItem);
			item.setAlpha(index == mCurrentItem ? 1f : 0.5f);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
					for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
						listener.onItemClicked(AbstractWheel.this, index);
					}
				}
			});
			addView(item);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getY() - mLastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			int rowHeight = Math.max(1, getChildAt(0).getHeight());
			int steps = (int) ((mLastY - ev.getY()) / rowHeight);
			if (steps != 0) {
				mLastY -= steps * rowHeight;
				setCurrentItem(mCurrentItem + steps);
			}
		}
		return true;
	}
}
