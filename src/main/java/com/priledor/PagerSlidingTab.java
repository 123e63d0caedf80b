/*
 * Draws a tab bar for a ViewPager and keeps it in step with the pager. setViewPager registers a
 * page listener, stores the pager's position and scroll offset, and builds one tab per adapter
 * page. onDraw uses the stored position and offset to slide an underline between tabs while the
 * user swipes. Text colours change only when a page is selected. Every pager event is also passed
 * on to the listener set with setOnPageChangeListener.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;

/**
 * ViewPager 的标签栏：标题取自适配器的 getPageTitle，当前页标题下有指示线，
 * 点击标题切换页面。页面切换事件转给 setOnPageChangeListener 设置的监听。
 */
public class PagerSlidingTab extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#2cc0bb");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;
	private int mCurrentPosition = 0;
	private float mCurrentOffset = 0f;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;

	public PagerSlidingTab(Context context) {
		this(context, null);
	}

	public PagerSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this flag is needed for the underline to be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = Utils.dipToPixels(context, 2);
		mIndicatorPaint.setColor(COLOR_SELECTED);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Each call adds another listener to the pager; the stored position and offset are shared
		// with onDraw.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				// Redraws on every scroll frame so the underline follows the finger; tab colours
				// are left alone until onPageSelected.
				invalidate();
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				mCurrentOffset = 0f;
				updateTabStyles();
				if (mDelegateListener != null) {
					mDelegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Tabs are built only here, from the adapter's count at this moment, so the pager must
		// already have its adapter and later adapter changes are not picked up.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	/**
	 * 按适配器重新生成标题
	 */
	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// With no adapter the bar is left empty and onDraw returns early.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int padding = Utils.dipToPixels(getContext(), 12);
			tab.setPadding(padding, 0, padding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1, together with setFillViewport(true), shares the visible
			// width equally among the tabs.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Takes the pager's current page so the colours and underline match it before any scroll
		// event arrives.
		mCurrentPosition = mPager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == mCurrentPosition ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0) {
			return;
		}
		// 指示线跟随页面滑动
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Example: the current tab spans 0 to 100, the next spans 100 to 250, offset 0.5 gives an
		// underline from 50 to 175. The last tab has no next tab, so no interpolation happens
		// there.
		if (mCurrentOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = left + (next.getLeft() - left) * mCurrentOffset;
			right = right + (next.getRight() - right) * mCurrentOffset;
		}
		int height = getHeight();
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}
}
