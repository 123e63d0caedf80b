/*
 * Fragment counterpart of ListViewPullActivity: onCreate builds the list and connects clicks,
 * refresh and load-more to the abstract hooks in the same order. Unlike the activity it writes to
 * the inherited mListView. It ends by disabling load-more and starting a refresh, so each subclass
 * begins with a fresh first load.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellavo.gky.phaset.BaseFragment;
import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;

/**
 * 下拉刷新列表 Fragment 的基类，用法同 {@link ListViewPullActivity}，创建后自动刷新一次。
 * 列表自带一个刷新头部，点击回调的 position 包含它。
 */
public abstract class ListViewPullFragment extends BaseFragment {

	protected ContentAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulltolistview);
		// mListView is the inherited field, looked up inside mMainLayout after the layout is set.
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listview_pull);

		getHeaderView();
		getAdapter();
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnItemClickListener(parent, view, position, id);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				OnRefreshListener();
			}
		});
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {

			@Override
			public void onRemore() {
				OnRemoreListener();
			}
		});
		// Load-more starts disabled; subclasses turn it on once a reply shows a full page, as
		// MyFavoriteFragment does.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	/**
	 * 添加列表头部
	 */
	public abstract void getHeaderView();

	/**
	 * 创建适配器 mListAdapter
	 */
	public abstract void getAdapter();

	/**
	 * 列表行点击
	 */
	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

	/**
	 * 下拉刷新
	 */
	public abstract void OnRefreshListener();

	/**
	 * 加载更多
	 */
	public abstract void OnRemoreListener();
}
