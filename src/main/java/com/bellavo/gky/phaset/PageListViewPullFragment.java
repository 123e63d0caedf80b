/*
 * Base for pull-to-refresh list fragments. onCreate inflates the shared layout, asks the subclass
 * for headers and then for the adapter, attaches the adapter, and routes the list's click, refresh
 * and load-more events to the abstract methods. Subclasses keep their paging state in mDataObj,
 * mDataList and mIsReadMore.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellavo.gky.R;
import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页各栏目（大厅、迎新、活动、广场）的下拉刷新列表基类。
 * 子类在 getHeaderView 中加头部，在 getAdapter 中创建 mListAdapter，
 * 刷新由子类在合适的时候调用 mListView.startRefresh() 触发。
 * 列表自带一个刷新头部，点击回调的 position 包含它。
 */
public abstract class PageListViewPullFragment extends BaseFragment {

	protected ContentAdapter mListAdapter;
	/** 最近一次请求返回的数据 */
	protected JSONObject mDataObj;
	/** 列表数据 */
	protected JSONArray mDataList;
	/** 当前请求是否为加载更多 */
	protected boolean mIsReadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_page_listview_pull);
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listview_pull);

		// getAdapter must assign mListAdapter here, because setAdapter reads it on the next line;
		// headers are added before that.
		getHeaderView();
		getAdapter();
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is passed through unchanged and still counts header rows, so
				// subclasses subtract getHeaderViewsCount.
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
				OnReMoreListener();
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
	public abstract void OnReMoreListener();
}
