/*
 * Adds pull-to-refresh to an ExpandableListView through a text header that has zero height when
 * collapsed. onTouchEvent records where a pull starts while the list is at its top, and changes
 * the header text once the drag passes 60 units scaled by Utils.dipToPixels. Releasing past that
 * point calls startRefresh, which notifies the listener once until onRefreshComplete clears the
 * flag. While a refresh is running, touches are not tracked.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

/**
 * 可下拉刷新的分组列表：在顶部下拉超过一定距离后松开即刷新，刷新时列表顶部显示提示
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

	/** 下拉多少(dp)后松开即刷新 */
	private static final int PULL_DISTANCE = 60;

	private TextView mHeaderView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mIsRefreshing = false;
	/**
	 * -1 means no pull start is recorded; the start is only set while the first list position is
	 * visible.
	 */
	private float mDownY = -1;

	public PullToRefreshExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(getResources().getColor(R.color.gray_999));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		setHeaderVisible(false);
		// Added as a non-selectable header, so it takes adapter position 0 in the list.
		addHeaderView(mHeaderView, null, false);
	}

	/**
	 * 收起时提示的高度为 0
	 */
	private void setHeaderVisible(boolean visible) {
		int padding = visible ? Utils.dipToPixels(getContext(), 12) : 0;
		mHeaderView.setPadding(0, padding, 0, padding);
		// Zero padding and zero max height together collapse the header to nothing without
		// removing it from the list.
		mHeaderView.setMaxHeight(visible ? Integer.MAX_VALUE : 0);
		if (!visible) {
			mHeaderView.setText("");
		}
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 显示刷新提示并通知刷新，刷新中再调用不重复通知
	 */
	public void startRefresh() {
		if (mIsRefreshing) {
			return;
		}
		mIsRefreshing = true;
		setHeaderVisible(true);
		mHeaderView.setText(R.string.pullexlist_refreshing);
		// Scrolls to the header so the refreshing text is visible even if the list was scrolled.
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新结束，收起提示
	 */
	public void onRefreshComplete() {
		mIsRefreshing = false;
		setHeaderVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the gesture began away from the top, the start point is taken once the list
				// scrolls back to the top, so the pull is measured from there.
				if (mDownY < 0 && getFirstVisiblePosition() == 0) {
					mDownY = ev.getY();
				}
				if (mDownY >= 0 && ev.getY() - mDownY > 0) {
					setHeaderVisible(true);
					// Example: after a 100px drag with a 90px threshold the header shows the
					// release text; at 50px it shows the pull text.
					mHeaderView.setText(ev.getY() - mDownY > Utils.dipToPixels(getContext(), PULL_DISTANCE)
							? R.string.pullexlist_release : R.string.pullexlist_pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real ACTION_UP past the threshold starts a refresh; ACTION_CANCEL, or a
				// short drag, collapses the header.
				if (mDownY >= 0 && ev.getY() - mDownY > Utils.dipToPixels(getContext(), PULL_DISTANCE)
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderVisible(false);
				}
				mDownY = -1;
				break;
			}
		}
		// The event always reaches super, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
