/*
 * A ScrollView of TextView rows. setItems pads the list with mOffset empty strings at each end, so
 * the first and last real items can reach the middle row. onMeasure fixes the height to
 * 2·mOffset+1 rows of the first row's measured height. When a touch ends, mScrollCheck checks
 * every 50 ms until scrollY stops changing, then snaps to the nearest row and selects it through
 * setSelected, which recolours rows and notifies the listener on change. mSelectedIndex counts
 * padded positions, and the public getters subtract mOffset. Call setOffset before setItems.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚轮选择控件：上下各显示 offset 项，中间两条线之间为选中项，停止滚动时对齐到最近一项
 */
public class CustomWheelView extends ScrollView {

	/**
	 * 选中项改变监听
	 */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout mContainer;
	/** 显示的选项，前后各补 offset 个空项 */
	private final List<String> mItems = new ArrayList<String>();
	/** 选中项上下各显示的项数 */
	private int mOffset = 1;
	/** 选中项在 mItems 中的下标 */
	private int mSelectedIndex = 1;
	/**
	 * Measured once, from the first row created, and used as the height of every row.
	 */
	private int mItemHeight = 0;
	private int mLastScrollY;
	private OnWheelViewListener mListener;
	private final Paint mLinePaint = new Paint();

	private final Runnable mScrollCheck = new Runnable() {

		@Override
		public void run() {
			if (mItemHeight == 0) {
				return;
			}
			int scrollY = getScrollY();
			if (scrollY != mLastScrollY) {
				// 还在滚动
				mLastScrollY = scrollY;
				postDelayed(this, 50);
				return;
			}
			// The row at the top of the viewport is this index, and the middle row is
			// index+mOffset. For example, with rows 100 px tall and scrollY 240, index is 2, the
			// view snaps to 200, and with offset 1 padded index 3 (item 2) is selected.
			int index = Math.round((float) scrollY / mItemHeight);
			smoothScrollTo(0, index * mItemHeight);
			setSelected(index + mOffset);
		}
	};

	public CustomWheelView(Context context) {
		super(context);
		init(context);
	}

	public CustomWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
		mLinePaint.setColor(Color.parseColor("#dddddd"));
		mLinePaint.setStrokeWidth(Utils.dipToPixels(context, 1));
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	/**
	 * 设置选项，默认选中第一项
	 */
	public void setItems(List<String> items) {
		mItems.clear();
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mItems.addAll(items);
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mContainer.removeAllViews();
		for (String item : mItems) {
			mContainer.addView(createView(item));
		}
		// Selects the first real item, which sits right after the padding.
		mSelectedIndex = mOffset;
		refreshItemColor();
		scrollTo(0, 0);
		requestLayout();
	}

	/**
	 * 选中第 position 项（不含补的空项）
	 */
	public void setSeletion(final int position) {
		// Does not notify the listener. The scroll is posted so it runs after the new rows are
		// laid out, since an earlier scrollTo would be limited by the old content height.
		mSelectedIndex = position + mOffset;
		refreshItemColor();
		post(new Runnable() {

			@Override
			public void run() {
				scrollTo(0, position * mItemHeight);
			}
		});
	}

	/**
	 * 选中项的下标（不含补的空项）
	 */
	public int getSeletedIndex() {
		return mSelectedIndex - mOffset;
	}

	public String getSeletedItem() {
		return mItems.get(mSelectedIndex);
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		int padding = Utils.dipToPixels(getContext(), 12);
		tv.setPadding(padding, padding, padding, padding);
		if (mItemHeight == 0) {
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = tv.getMeasuredHeight();
		}
		return tv;
	}

	private void setSelected(int index) {
		// Clamps to the real items. For example, 3 items with offset 1 make mItems 5 long, so the
		// index stays between 1 and 3.
		if (index < mOffset) {
			index = mOffset;
		} else if (index > mItems.size() - mOffset - 1) {
			index = mItems.size() - mOffset - 1;
		}
		boolean changed = index != mSelectedIndex;
		mSelectedIndex = index;
		refreshItemColor();
		if (changed && mListener != null) {
			mListener.onSelected(getSeletedIndex(), getSeletedItem());
		}
	}

	private void refreshItemColor() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			((TextView) mContainer.getChildAt(i)).setTextColor(i == mSelectedIndex ? Color.parseColor("#333333") : Color.parseColor("#bbbbbb"));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mItemHeight > 0) {
			// For example, rows 100 px tall with offset 1 make the view exactly 300 px high.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// The fling may still be moving, so the position is recorded and mScrollCheck compares
			// against it 50 ms later.
			mLastScrollY = getScrollY();
			postDelayed(mScrollCheck, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 选中项上下的两条线
		if (mItemHeight > 0) {
			// The canvas is in scrolled content coordinates, so the lines are placed at getScrollY
			// plus the offset rows to stay at the top and bottom of the middle row.
			int top = getScrollY() + mItemHeight * mOffset;
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
		}
	}
}
