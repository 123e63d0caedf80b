/*
 * Loads a paged list of repair orders filtered by mType, 20 per page, into a pull-to-refresh list
 * whose taps open the order's detail screen. Refresh resets to page 1 and replaces the data.
 * Load-more advances the page and appends, and a failed load-more steps the page back. The hosting
 * activity must be a RepairListActivity, since taps read the order type from it.
 */
package com.bellavo.gky.repair;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullFragment;
import com.bellavo.gky.adapter.RepairListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的宿舍报修/企业报修列表 */

public class RepairListFragment extends ListViewPullFragment {
	private String mType; // 1表示已提交=2表示已完成
	/**
	 * Holds every loaded page in order; a refresh replaces it and a load-more extends it.
	 */
	private JSONArray mDataList;

	public void setType(String type) {
		mType = type;
	}

	@Override
	public void getAdapter() {
		mListAdapter = new RepairListAdapter(mActivity);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mListAdapter != null) {
			// List positions run one ahead of adapter items, so tapping position 1 reads item 0.
			JSONObject object = (JSONObject) mListAdapter.getItem(position - 1);
			if (object != null) {
				Intent intent = new Intent(mActivity, RepairDetailActivity.class);
				intent.putExtra("orderId", object.optString("id"));
				intent.putExtra("type", ((RepairListActivity) mActivity).getType());
				startActivity(intent);
			}
		}
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void OnRefreshListener() {
		// Clearing mIsReadmore makes the result replace mDataList instead of appending to it.
		mPageNo = 1;
		mIsReadmore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairOrdersList,
				DataLoader.getInstance().repairOrdersList(mPageNo, 20, mType), this);
	}

	@Override
	public void OnRemoreListener() {
		// The page is advanced before the request; taskFinished undoes this if the load fails.
		mPageNo++;
		mIsReadmore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairOrdersList,
				DataLoader.getInstance().repairOrdersList(mPageNo, 20, mType), this);
	}

	/**
	 * True only while a load-more request is outstanding; taskFinished uses it to choose between
	 * append and replace, then clears it.
	 */
	private boolean mIsReadmore;

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isLocalData) {
		super.taskFinished(taskType, data, isLocalData);
		removeDialogCustom();
		mListView.complete();
		// For example, if loading page 3 fails, mPageNo goes back to 2 so the next load-more asks
		// for page 3 again.
		if (mIsReadmore && (data == null || data instanceof Error)) {
			mIsReadmore = false;
			mPageNo--;
		}
		if (data == null) {
			return;
		}
		if (data instanceof Error) {
			Toast.makeText(mActivity, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			switch (taskType) {
			case TaskOrMethod_GKY_RepairOrdersList:
				if (data instanceof JSONObject) {
					JSONObject object = (JSONObject) data;
					if (object.has("item")) {
						// 20 or more rows (length > 19) keep load-more on; a shorter page, such as
						// 12 rows, marks the end.
						JSONArray datas = object.optJSONArray("item");
						// 满一页时才允许加载更多
						if (datas != null && datas.length() > 19) {
							mListView.setRemoreable(true);
						} else {
							mListView.setRemoreable(false);
						}
						if (mIsReadmore) {
							mIsReadmore = false;
							mDataList = DataLoader.getInstance().joinJSONArray(mDataList, datas);
						} else {
							mDataList = datas;
						}
					} else {
						mListView.setRemoreable(false);
					}
				} else {
					mListView.setRemoreable(false);
				}
				// The adapter gets the whole accumulated array, not just the newest page.
				if (mListAdapter != null)
					((RepairListAdapter) mListAdapter).setData(mDataList);
				break;
			}
		}
	}
}
