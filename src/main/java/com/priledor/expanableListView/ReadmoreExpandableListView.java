/*
 * The constructor builds a vertical footer holding the load-more text; setFinishLayout can add a
 * second view shown when there is no next page, and setRemoreable switches between the two.
 * mDataObserver follows the current adapter and tells OnDataListener whether it has any groups.
 * The class sets no scroll listener of its own, so the owner must forward scroll events to
 * onListViewScroll. complete() must follow each onRemore, or later scrolls never trigger again.
 */
package com.priledor.expanableListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

/**
 * 带"加载更多"底栏的分组列表：滚到底部时通知加载下一页，数据为空或不为空时通知监听者
 */
public class ReadmoreExpandableListView extends PinnedHeaderExpandableListView {

	private LinearLayout mFooterLayout;
	private TextView mReadmoreView;
	private View mFinishLayout;
	/**
	 * Off by default, so the load-more text stays hidden and no load starts until
	 * setRemoreable(true).
	 */
	private boolean mRemoreable = false;
	private boolean mIsLoading = false;
	private OnRemoreListener mOnRemoreListener;
	private OnDataListener mOnDataListener;
	/**
	 * Kept so that the observer can be unregistered from this adapter when another one is set.
	 */
	private ExpandableListAdapter mObservedAdapter;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataState();
		}

		@Override
		public void onInvalidated() {
			notifyDataState();
		}
	};

	public ReadmoreExpandableListView(Context context) {
		super(context);

		mFooterLayout = new LinearLayout(context);
		mFooterLayout.setOrientation(LinearLayout.VERTICAL);
		mReadmoreView = new TextView(context);
		mReadmoreView.setGravity(Gravity.CENTER);
		mReadmoreView.setTextColor(getResources().getColor(R.color.gray_999));
		mReadmoreView.setText(R.string.readmore_exlist_loading);
		mReadmoreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(context, 44)));
		mReadmoreView.setVisibility(View.GONE);
		mFooterLayout.addView(mReadmoreView);
		// The footer is added once and is not selectable; the text and finish views inside it are
		// shown or hidden instead.
		addFooterView(mFooterLayout, null, false);
	}

	/**
	 * 是否还有下一页：有时显示加载更多，没有时显示结束布局
	 */
	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
		// The load-more text and the finish layout always get opposite visibility.
		mReadmoreView.setVisibility(remoreable ? View.VISIBLE : View.GONE);
		if (mFinishLayout != null) {
			mFinishLayout.setVisibility(remoreable ? View.GONE : View.VISIBLE);
		}
	}

	public void setReadmoreText(String str) {
		mReadmoreView.setText(str);
	}

	/**
	 * @param id 加载更多底栏的背景
	 */
	public void setReadmoreResource(int id) {
		mReadmoreView.setBackgroundResource(id);
	}

	/**
	 * @param view 没有更多数据时显示在列表底部的布局
	 */
	public void setFinishLayout(View view) {
		if (mFinishLayout != null) {
			// The old finish view is removed so the footer never holds two of them.
			mFooterLayout.removeView(mFinishLayout);
		}
		mFinishLayout = view;
		if (view != null) {
			// A new finish view takes its visibility from the current paging state.
			view.setVisibility(mRemoreable ? View.GONE : View.VISIBLE);
			mFooterLayout.addView(view);
		}
	}

	public void setOnDataListener(OnDataListener listener) {
		mOnDataListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mOnRemoreListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Unregistering first stops changes in the old adapter from reaching OnDataListener.
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter);
		mObservedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
	}

	private void notifyDataState() {
		if (mOnDataListener == null || mObservedAdapter == null) {
			return;
		}
		// Only the group count decides; groups that have no children still count as data.
		if (mObservedAdapter.getGroupCount() == 0) {
			mOnDataListener.onNoneData();
		} else {
			mOnDataListener.onHasData();
		}
	}

	/**
	 * 滚动到最后一行时加载更多，加载中不重复请求
	 */
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mRemoreable && !mIsLoading && mOnRemoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the callback so that repeated scroll events do not request the same page
			// again.
			mIsLoading = true;
			mOnRemoreListener.onRemore();
		}
	}

	/**
	 * 加载更多结束
	 */
	public void complete() {
		mIsLoading = false;
	}

	public interface OnDataListener {
		public void onNoneData();

		public void onHasData();
	}

	public interface OnRemoreListener {
		public void onRemore();
	}
}
