/*
 * A ListView that registers itself as its own scroll listener. When scrolling stops with the last
 * row visible, it calls onRemore once, then waits for complete() before it can fire again. If
 * another scroll listener is set on this list, it replaces this one and the load-more trigger
 * stops working.
 */
package com.priledor.expanableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动到底部时加载更多的 ListView
 */
public class ReadmoreListView extends ListView implements AbsListView.OnScrollListener {

	private boolean mRemoreable = false;
	private boolean mIsLoading = false;
	private OnRemoreListener mOnRemoreListener;

	public ReadmoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public ReadmoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mOnRemoreListener = listener;
	}

	/**
	 * 加载更多结束
	 */
	public void complete() {
		mIsLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且最后一行可见时加载更多，加载中不重复请求
		if (scrollState == SCROLL_STATE_IDLE && mRemoreable && !mIsLoading && mOnRemoreListener != null
				&& view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
			mIsLoading = true;
			mOnRemoreListener.onRemore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRemoreListener {
		public void onRemore();
	}
}
