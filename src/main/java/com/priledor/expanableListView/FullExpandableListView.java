/*
 * Wraps a ReadmoreExpandableListView in a RefreshLayout inside this FrameLayout, adding
 * pull-to-refresh, load-more, an optional empty view and a top bar. Touch and scroll events on the
 * list are turned into State_Scroll_* codes for OnListener.onScroll. Refresh and load-more
 * triggers set mState to State_Refresh or State_Readmore, and complete() resets it to State_Idle.
 * setOnListener is where the refresh, load-more and data callbacks are attached, so none of them
 * reach the caller before it is called.
 */
package com.priledor.expanableListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.util.Utils;

/**
 * ListView+刷新
 * 
 * 
 */
public class FullExpandableListView extends FrameLayout {

	// 空闲
	public static final int State_Idle = 100;
	// 下拉刷新
	public static final int State_Refresh = 101;
	// 加载更多
	public static final int State_Readmore = 102;
	// 滚动到顶部
	public static final int State_Scroll_Top = 0;
	// 离开顶部
	public static final int State_Scroll_Mid = 1;
	// 停止滚动
	public static final int State_Scroll_Idle = 100;
	// 手指向下滚动
	public static final int State_Scroll_Move_Down = 4;
	// 手指向上滚动
	public static final int State_Scroll_Move_Up = 3;
	// 滚动移动
	public static final int State_Scroll_Move = 5;

	private Context mContext;
	private RefreshLayout mRefreshLayout;
	private ReadmoreExpandableListView mListView;
	private View mNoneView;
	private View mTopBar;
	private BaseExpandableListAdapter mAdapter;
	private OnListener mOnListener;
	private boolean mIsHideAdapter;
	/**
	 * Y of the previous touch event, used to measure movement between events.
	 */
	private int mY;
	private int mState = State_Idle;
	/**
	 * Last reported top or mid position, so each change between the two is reported once.
	 */
	private int mScrollState = State_Scroll_Top;
	

	public FullExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public FullExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ReadmoreExpandableListView getListView(){
		return mListView;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init(Context context) {
		mContext = context;

		// 初始化刷新
		mRefreshLayout = new RefreshLayout(mContext);
		// The refresh layout is the first child; the list goes inside it at the end of init.
		addView(mRefreshLayout);

		// 初始化列表
		mListView = new ReadmoreExpandableListView(mContext);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    switch (event.getAction()){
			    case MotionEvent.ACTION_DOWN:
			    	mY = (int)event.getY();
			    	break;
			    case MotionEvent.ACTION_MOVE:
			    	if(mOnListener != null){
			    		// Movement is measured against the previous event only, because mY is
			    		// reset on every move. For example, at density 2 the threshold is 14px, so
			    		// a 20px step down reports Move_Down, while slow steps under 14px report
			    		// nothing.
			    		if((int)event.getY() - mY > Utils.dipToPixels(mContext, 7))
			    			mOnListener.onScroll(State_Scroll_Move_Down);
			    		else if(mY - (int)event.getY() > Utils.dipToPixels(mContext, 7))
			    			mOnListener.onScroll(State_Scroll_Move_Up);
			    	}
			    	mY = (int)event.getY();
			    	break;
			    }
				// Returning the list's own handling lets it keep scrolling normally while this
				// listener only observes.
				return mListView.onTouchEvent(event);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mOnListener != null)
					mOnListener.onScroll(State_Scroll_Move);
				
				if(view instanceof ReadmoreListView)
					((ReadmoreListView) view)
					.onScrollStateChanged(view, scrollState);
				
				final View c = view.getChildAt(0);
				
				// Counts as top while the first item is visible and its top edge is no more than
				// 2dp above the list's top, so small offsets still count as top.
				if (view.getFirstVisiblePosition() == 0
						&& c.getTop() > -Utils.dipToPixels(mContext, 2)) {
					if(mOnListener != null && mScrollState != State_Scroll_Top)
						mOnListener.onScroll(State_Scroll_Top);
					
					mScrollState = State_Scroll_Top;
					return;
				}

				if(mOnListener != null && mScrollState != State_Scroll_Mid)
					mOnListener.onScroll(State_Scroll_Mid);
				
				// Stops away from the top are reported as idle every time, unlike the one-off top
				// and mid reports.
				if (scrollState == SCROLL_STATE_IDLE) 
					if(mOnListener != null)
						mOnListener.onScroll(State_Scroll_Idle);
				
				mScrollState = State_Scroll_Mid;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.onListViewScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		mRefreshLayout.addView(mListView);
	}
	
	public ListView getPrototype(){
		return mListView;
	}

	public void setNoneView(View view) {
		mNoneView = view;
		mNoneView.setVisibility(View.GONE);
		// Index 0 places the empty view beneath the refresh layout and top bar; it stays hidden
		// until onNoneData.
		addView(mNoneView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTopBar(View view) {
		if (mTopBar == view)
			return;

		if (mTopBar != null)
			removeView(mTopBar);

		// Added last, so the bar sits above the list; a previous bar is removed so only one is
		// present.
		addView(view);
		mTopBar = view;
	}

	public void addHeaderView(View view) {
		mListView.addHeaderView(view);
	}

	public void removeHeaderView(View view) {
		mListView.removeHeaderView(view);
	}

	public void setRemoreable(boolean remore) {
		mListView.setRemoreable(remore);
	}

	public void setReadmoreText(final String str) {
		mListView.setReadmoreText(str);
	}

	public void setReadmoreResource(int id) {
		mListView.setReadmoreResource(id);
	}

	public void setFinishLayout(View view) {
		mListView.setFinishLayout(view);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		
	}
	public void setAdapter(BaseExpandableListAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void hideAdapter() {
		// Remembered so that the next onHasData attaches the stored adapter again.
		mIsHideAdapter = true;
		if (mNoneView != null)
			mNoneView.setVisibility(View.GONE);
	}

	public void setOnListener(final OnListener onListener) {
		mOnListener = onListener;

		mListView.setOnDataListener(new ReadmoreExpandableListView.OnDataListener() {

			@Override
			public void onNoneData() {
				if (mNoneView != null)
					mNoneView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHasData() {
				if (mNoneView != null)
					mNoneView.setVisibility(View.GONE);

				if (mIsHideAdapter) {
					mListView.setAdapter(mAdapter);
					mIsHideAdapter = false;
				}
				// Posting delays the idle report until after the current message. The Handler
				// binds to the calling thread's Looper.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						if(mOnListener != null)
							mOnListener.onScroll(State_Scroll_Idle);
					}
				});
			}
		});

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mState = State_Refresh;
				// Both triggers call the listener directly, so setOnListener must not be given
				// null.
				mOnListener.onRefresh();
			}
		});

		mListView.setOnRemoreListener(new ReadmoreExpandableListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				mState = State_Readmore;
				mOnListener.onRemore();
			}
		});
	}

	public int getCurrentState() {
		return mState;
	}

	public void startRefresh() {
		// Resets the spinner and list before showing the spinner again. The 24dp end offset sets
		// where the spinner sits for a refresh started from code.
		complete();
		mState = State_Refresh;
		mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		mRefreshLayout.setRefreshing(true);
	}

	public void complete() {
		mState = State_Idle;
		mRefreshLayout.setRefreshing(false);
		mListView.complete();
	}

	public interface OnListener {
		public void onRefresh(); 
		public void onRemore();
		public void onScroll(int state);
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}
}
