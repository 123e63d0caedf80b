/*
 * Shows one type of repair orders for a repair worker in an expandable list, with pull-down
 * refresh and pull-up paging of PAGE_SIZE orders. Both directions call loadData. taskFinished uses
 * mClearAll to decide whether the page replaces or extends the adapter's data, and it advances
 * mPageNo only after a non-empty appended page. An EventManager handler refreshes the list when
 * message 71 arrives and is removed in onDestroy.
 */
package com.bellavo.gky.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.RepairWorkersAdapter;
import com.bellavo.gky.phaset.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修人员的维修单列表(我的维修中的一页)：按楼层分组，下拉刷新、上拉加载更多，点击打开维修单详情
 */
public class RepairWorkersFragment extends BaseFragment {

	private static final int PAGE_SIZE = 10;

	/** 维修单类型：2 待维修，1 已维修 */
	private String mType;
	private PullToRefreshExpandableListView mListView;
	private RepairWorkersAdapter mAdapter;
	private Handler mHandler;
	/** 下一次结果是否替换整个列表(刷新) */
	private boolean mClearAll = true;

	/**
	 * 设置维修单类型，要在显示之前调用
	 */
	public void setType(String type) {
		// onCreate requests page 1 with mType, so the value set here is what the first request
		// uses.
		mType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_inspection_repair_list);
		mListView = (PullToRefreshExpandableListView) mMainLayout.findViewById(R.id.expand_list);
		mAdapter = new RepairWorkersAdapter(mActivity, "repair_repair_personnel");
		mListView.getRefreshableView().setGroupIndicator(null);
		mListView.getRefreshableView().setDivider(null);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		initEvent();
		// mClearAll starts true, so this first page replaces the adapter's data.
		loadData(1);
	}

	private void initEvent() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				mClearAll = true;
				// Re-enables pull-up, which an earlier short page may have switched off.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPageNo = 1;
				loadData(mPageNo);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// mPageNo is not changed here. It advances in taskFinished only when the appended
				// page has items, so a failed or empty page is asked for again next time.
				loadData(mPageNo + 1);
			}
		});
		mListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				JSONObject object = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
				if (object != null && mActivity != null) {
					Intent intent = new Intent(mActivity, RepairDetailActivity.class);
					intent.putExtra("orderId", object.optString("id"));
					// Casts the host to RepairListActivity, so this fragment only works inside
					// that activity.
					intent.putExtra("type", ((RepairListActivity) mActivity).getType());
					startActivity(intent);
				}
				return false;
			}
		});
		// 离开维修单详情(71)后刷新
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 71) {
					mListView.setRefreshing();
				}
			}
		});
	}

	private void loadData(int pageNo) {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairOrdersList,
				DataLoader.getInstance().repairOrdersList(pageNo, PAGE_SIZE, mType), this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		mListView.onRefreshComplete();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			if (mActivity != null) {
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (taskType == TaskType.TaskOrMethod_GKY_RepairOrdersList && result instanceof JSONObject) {
			JSONArray items = ((JSONObject) result).optJSONArray("item");
			if (items == null) {
				// A missing item array counts as empty, so a refresh still clears the list and
				// switches off pull-up.
				items = new JSONArray();
			}
			boolean refresh = mClearAll;
			mAdapter.addData(items, mClearAll);
			mClearAll = false;
			if (!refresh && items.length() > 0) {
				// Example: with mPageNo 1, pull-up asks for 2. If 10 items come back, mPageNo
				// becomes 2; if 0 come back, it stays 1.
				mPageNo++;
			}
			// 刷新后展开第一组
			if (refresh && items.length() > 0) {
				mListView.getRefreshableView().expandGroup(0, false);
			}
			// 不满一页说明没有更多了
			if (items.length() < PAGE_SIZE) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so EventManager stops delivering messages to this fragment.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
}
