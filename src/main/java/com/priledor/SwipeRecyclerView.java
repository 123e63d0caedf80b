/*
 * Puts a vertical RecyclerView inside a SwipeRefreshLayout so that pulling down to refresh and
 * scrolling to the end both report to one OnLoadListener. The caller's adapter is wrapped by
 * WrapAdapter, which adds a footer TextView row after addLoadMoreView() is called and the list has
 * items. The scroll listener, startRefresh, stopLoad and noMoreData share three flags:
 * mLoadMoreEnabled, mHasMore and mIsLoading. Each change calls updateFooter so the footer text
 * follows the flags. The caller must call stopLoad() after every onRefresh or onLoadMore, because
 * mIsLoading stays true until then and blocks any further load-more.
 */
package com.priledor;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.gky.R;

/**
 * 下拉刷新、上拉加载更多的 RecyclerView：一个 SwipeRefreshLayout 里放一个竖向列表，
 * 调用 addLoadMoreView() 后列表末尾多一行“加载更多”的提示。
 */
public class SwipeRecyclerView extends SwipeRefreshLayout {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnLoadListener {
		void onRefresh();

		void onLoadMore();
	}

	private RecyclerView mRecyclerView;
	/**
	 * Null until setAdapter; the scroll listener checks it before doing anything.
	 */
	private WrapAdapter mWrapAdapter;
	private OnLoadListener mListener;
	/** 是否显示加载更多的底部行 */
	private boolean mLoadMoreEnabled = false;
	/** 是否还有下一页 */
	private boolean mHasMore = true;
	/** 是否正在刷新或加载 */
	private boolean mIsLoading = false;
	/** 当前显示的底部行 */
	private TextView mFooterView;

	public SwipeRecyclerView(Context context) {
		super(context);
		init(context);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The RecyclerView is added as this layout's child at full size, and the layout manager set
	 * here is the one the scroll listener casts back.
	 */
	private void init(Context context) {
		mRecyclerView = new RecyclerView(context);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 手势下拉
		super.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both the pull gesture and setRefreshing(true) end up here, so the flags are
				// reset the same way on either path.
				startRefresh();
			}
		});

		// 滑到最后一行时加载下一页
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Nothing fires when scrolling up or not moving, when load-more is off, when there
				// is no next page, when a request is already running, when the refresh spinner is
				// showing, or when there is no adapter or the inner list is empty (no footer row
				// exists then).
				if (dy <= 0 || !mLoadMoreEnabled || !mHasMore || mIsLoading || isRefreshing()
						|| mWrapAdapter == null || mWrapAdapter.getInnerCount() == 0) {
					return;
				}
				// The cast holds only while the LinearLayoutManager set in init is not replaced.
				LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
				// With 20 inner items plus the footer, getItemCount is 21, so load-more fires once
				// position 20 (the footer) becomes visible.
				if (manager.findLastVisibleItemPosition() >= mWrapAdapter.getItemCount() - 1) {
					// The flag is set before the callback so that following scroll events are
					// rejected by the guard above until stopLoad clears it.
					mIsLoading = true;
					updateFooter();
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
		});
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		// The caller's adapter is registered with a new wrapper, and the RecyclerView only ever
		// sees the wrapper.
		mWrapAdapter = new WrapAdapter(adapter);
		mRecyclerView.setAdapter(mWrapAdapter);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mListener = listener;
	}

	/**
	 * 在列表末尾加上加载更多的提示行，并打开上拉加载
	 */
	public void addLoadMoreView() {
		// If no adapter is set yet, the flag alone is kept and takes effect when the wrapper
		// counts its rows.
		mLoadMoreEnabled = true;
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * true 时显示刷新圈并回调 onRefresh；false 只收起刷新圈
	 */
	@Override
	public void setRefreshing(boolean refreshing) {
		// Only true takes the refresh path; false just hides the spinner and leaves mIsLoading
		// unchanged.
		super.setRefreshing(refreshing);
		if (refreshing) {
			startRefresh();
		}
	}

	private void startRefresh() {
		// A refresh restarts paging, so a list that reached noMoreData can load more again.
		mHasMore = true;
		mIsLoading = true;
		updateFooter();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * 一次刷新或加载结束
	 */
	public void stopLoad() {
		// A refresh and a load-more both end here; the footer then shows the load-more text again,
		// or the no-more text if noMoreData was called.
		mIsLoading = false;
		super.setRefreshing(false);
		updateFooter();
	}

	/**
	 * 没有下一页了，下次刷新前不再加载更多
	 */
	public void noMoreData() {
		// Once set, the scroll trigger is off until the next startRefresh.
		mHasMore = false;
		updateFooter();
	}

	private void updateFooter() {
		// Until the footer row has been bound there is nothing to update; binding calls
		// updateFooter itself.
		if (mFooterView != null) {
			mFooterView.setText(getFooterText());
		}
	}

	private int getFooterText() {
		// No-more wins over loading: after noMoreData the footer shows that text even while a
		// request is still running.
		if (!mHasMore) {
			return R.string.swipe_no_more_data;
		}
		return mIsLoading ? R.string.swipe_loading : R.string.swipe_load_more;
	}

	/**
	 * 在使用者的 adapter 后面加一行底部提示；列表为空时不显示这一行
	 */
	private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Any position past the inner items reports this type, so the inner adapter must not use
		 * this value for its own rows.
		 */
		private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
		private RecyclerView.Adapter mInner;

		WrapAdapter(RecyclerView.Adapter inner) {
			mInner = inner;
			// Every kind of inner change is turned into a full refresh, because inserts or
			// removals also move the footer's position.
			mInner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyDataSetChanged();
				}
			});
		}

		int getInnerCount() {
			return mInner.getItemCount();
		}

		private boolean hasFooter() {
			// The footer is shown only when load-more is on and there is at least one inner item,
			// so an empty list shows no footer.
			return mLoadMoreEnabled && getInnerCount() > 0;
		}

		@Override
		public int getItemCount() {
			return getInnerCount() + (hasFooter() ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			// Positions at or past the inner count can only be the footer row.
			if (position >= getInnerCount()) {
				return TYPE_FOOTER;
			}
			return mInner.getItemViewType(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_FOOTER) {
				TextView footer = new TextView(parent.getContext());
				// Converts 12dp to pixels for the current screen density.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());
				footer.setPadding(padding, padding, padding, padding);
				footer.setGravity(Gravity.CENTER);
				footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				footer.setTextColor(getResources().getColor(R.color.gray_999));
				footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				return new RecyclerView.ViewHolder(footer) {
				};
			}
			return mInner.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (getItemViewType(position) == TYPE_FOOTER) {
				// Keeps the most recently bound footer view, so later flag changes update its text
				// directly.
				mFooterView = (TextView) holder.itemView;
				updateFooter();
				return;
			}
			// Positions below the inner count map one to one onto the caller's adapter.
			mInner.onBindViewHolder(holder, position);
		}
	}
}
