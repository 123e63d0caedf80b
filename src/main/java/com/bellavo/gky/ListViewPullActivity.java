/*
 * Base class that connects a PullToRefreshListView to the abstract hooks its subclasses fill in.
 * onCreate sets a fixed order: layout, header hook, adapter hook, then the click, refresh and
 * load-more listeners. So both hooks have run before any callback can reach a subclass. The
 * listeners only forward to the abstract methods and add no logic of their own.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;

/**
 * 下拉刷新列表页面的基类。
 * 子类在 getHeaderView 中给 mListView 加头部，在 getAdapter 中创建 mListAdapter，
 * 在 OnRefreshListener / OnRemoreListener 中请求数据，请求结束后调用 mListView.complete()。
 * 列表自带一个刷新头部，点击回调的 position 包含它（第一行数据为 position 1，
 * 子类再加头部时依次后移）。
 */
public abstract class ListViewPullActivity extends BaseActivity {

	protected PullToRefreshListView mListView;
	protected ContentAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulltolistview);
		// The list is looked up inside mMainLayout, not through the activity's own findViewById.
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listview_pull);

		// 头部要在设置适配器之前添加
		getHeaderView();
		getAdapter();
		// The list gets whatever getAdapter assigned to mListAdapter; a subclass that leaves it
		// null leaves the list without an adapter.
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is forwarded unchanged, so it still counts the header rows.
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
