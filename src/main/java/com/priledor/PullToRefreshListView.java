/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom. The header is measured
 * once and hidden with a negative top padding equal to its height; onTouchEvent shrinks that
 * padding as the finger moves and steps mState through done, pull, release and refreshing. The
 * footer is shown by setRemoreable and triggers loading when it is clicked or scrolled into view.
 * Both flows end with complete(), which the caller must call once data arrives, or no further
 * refresh or load is possible.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellavo.gky.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 列表自带一个头部（刷新提示），所以数据行的 position 要减去头部数；
 * 底部是“加载更多”，setRemoreable(true) 时显示，滑到底部或点击时触发 onRemore。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnRemoreListener {
		void onRemore();
	}

	/**
	 * STATE_REFRESHING blocks both new pulls and loadMore until complete() resets the state to
	 * STATE_DONE.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与头部拉出距离的比例 */
	private static final int RATIO = 2;

	private View mHeaderView;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	/**
	 * The measured height is the pull distance needed to reach the release state and the padding
	 * used to hide the header.
	 */
	private int mHeaderHeight;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	private int mState = STATE_DONE;
	private boolean mIsRecord;
	private float mStartY;

	private boolean mRemoreable;
	private boolean mIsLoadingMore;

	private OnRefreshListener mOnRefreshListener;
	private OnRemoreListener mOnRemoreListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 头部：刷新提示
		mHeaderView = View.inflate(context, R.layout.pulltorefresh_header, null);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.progressbar_refresh);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.textview_refresh);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// A top padding of minus the header height moves all of its content above the list's top
		// edge.
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(mHeaderView, null, false);

		// 底部：加载更多
		mFooterView = View.inflate(context, R.layout.pulltorefresh_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.group_remore);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.progressbar_remore);
		mFooterText = (TextView) mFooterView.findViewById(R.id.textview_remore);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		// The list listens to its own scrolling; an outside call to setOnScrollListener would
		// replace this and stop the automatic load-more.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mOnRemoreListener = listener;
	}

	/**
	 * 是否还有更多数据可加载
	 */
	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
		// Hiding the footer content, not removing the footer view, keeps the footer count fixed
		// for the position maths in onScroll.
		mFooterContent.setVisibility(remoreable ? View.VISIBLE : View.GONE);
		updateFooter();
	}

	/**
	 * 显示刷新状态并触发刷新
	 */
	public void startRefresh() {
		// No guard here: calling it again while refreshing notifies the listener again.
		mState = STATE_REFRESHING;
		updateHeader();
		setHeaderPadding(0);
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新或加载更多结束
	 */
	public void complete() {
		// Resets the header only when it is not already done, then always clears the loading flag,
		// so one call ends either flow.
		if (mState != STATE_DONE) {
			mState = STATE_DONE;
			updateHeader();
			setHeaderPadding(-mHeaderHeight);
		}
		mIsLoadingMore = false;
		updateFooter();
	}

	/**
	 * 返回设置的适配器（不是加了头部和底部的包装适配器）
	 */
	@Override
	public ListAdapter getAdapter() {
		// Positions from item click callbacks still count the header, so callers must subtract
		// getHeaderViewsCount() before indexing this adapter.
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private void loadMore() {
		// Loads only when more data exists, no load is already running, no refresh is in progress,
		// and someone listens.
		if (!mRemoreable || mIsLoadingMore || mState == STATE_REFRESHING || mOnRemoreListener == null) {
			return;
		}
		mIsLoadingMore = true;
		updateFooter();
		mOnRemoreListener.onRemore();
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(0, top, 0, 0);
	}

	private void updateHeader() {
		switch (mState) {
		case STATE_PULL:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pulltorefresh_pull);
			break;
		case STATE_RELEASE:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pulltorefresh_release);
			break;
		case STATE_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pulltorefresh_refreshing);
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pulltorefresh_pull);
			break;
		}
	}

	private void updateFooter() {
		mFooterProgress.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
		mFooterText.setText(mIsLoadingMore ? R.string.pulltorefresh_loading : R.string.pulltorefresh_remore);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsRecord = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsRecord && getFirstVisiblePosition() == 0) {
				mIsRecord = true;
				mStartY = ev.getY();
			}
			if (mIsRecord && mState != STATE_REFRESHING && mOnRefreshListener != null) {
				// The cast applies before the division, so integer division halves the distance.
				// Example: with a 60px header, a 150px drag gives 75, which means release and a
				// padding of 15; an 80px drag gives 40, which means pull and a padding of -20.
				int distance = (int) (ev.getY() - mStartY) / RATIO;
				if (distance > 0) {
					int state = distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
					// The header text is updated only when the state actually changes, not on
					// every move.
					if (state != mState) {
						mState = state;
						updateHeader();
					}
					setHeaderPadding(distance - mHeaderHeight);
					// Keeps the header at the top while it grows, so the list itself does not
					// scroll during the pull.
					setSelection(0);
				} else if (mState != STATE_DONE) {
					mState = STATE_DONE;
					updateHeader();
					setHeaderPadding(-mHeaderHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like up, so a cancelled gesture past the threshold still starts a
			// refresh.
			if (mState == STATE_RELEASE) {
				startRefresh();
			} else if (mState == STATE_PULL) {
				mState = STATE_DONE;
				updateHeader();
				setHeaderPadding(-mHeaderHeight);
			}
			mIsRecord = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 底部出现在屏幕上且有数据行时加载更多
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Example: 1 header, 1 footer and 10 rows give a total of 12, and loading starts once the
		// first visible position plus the visible count reaches 12. With no data rows, an empty
		// list never asks for more.
		if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
