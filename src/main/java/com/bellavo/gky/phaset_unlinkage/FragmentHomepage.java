/*
 * Shows the home feed as a paged pull-to-refresh list under a header of banners and service cells.
 * Refresh and load-more both go through loadData with mPageNo. taskFinished then either replaces
 * or appends mDataList, which the adapter renders, and it refreshes the header only from
 * first-page results. mIsReadMore carries the kind of request in flight from the listener to
 * taskFinished, and a failed load-more rolls the page number back.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.R;
import com.bellavo.gky.SearchActivity;
import com.bellavo.gky.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：头部是 banner 和服务宫格，下面是分页的信息流
 */
public class FragmentHomepage extends PageListViewPullFragment {

	HomePageHeaderView mHeaderView;
	HomePageListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一页满页后才打开加载更多
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	/**
	 * 首页数据的接口
	 */
	protected TaskType getTaskType() {
		return TaskType.TaskOrMethod_HomepageGethomelist;
	}

	@Override
	public void getHeaderView() {
		mHeaderView = new HomePageHeaderView(mActivity);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {
		mListAdapter = mAdapter = new HomePageListAdapter(mActivity);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0) return;
		// 列表的位置包含头部
		JSONObject item = mDataList.optJSONObject(position - ((ListView) parent).getHeaderViewsCount());
		if (item == null) return;
		// The item's ownerResource, or 0 when it is absent, is handed to openResource together
		// with the whole item.
		DataLoader.getInstance().openResource(mActivity, item.optInt("ownerResource", 0), item);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		loadData();
	}

	@Override
	public void OnReMoreListener() {
		mPageNo++;
		mIsReadMore = true;
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		// The result comes back to this fragment through taskFinished.
		DataLoader.getInstance().startTaskForResult(getTaskType(), params, this);
	}

	/**
	 * 顶部栏的点击(布局中的 onClick 由 UnLinkageHomepageActivity 转到这里)
	 */
	public void onUnLinkageTabBarClick(View v) {
		switch (v.getId()) {
		case R.id.group_search:// 搜索
			if (mActivity != null) {
				startActivity(new Intent(mActivity, SearchActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		// A failed load-more undoes the page increment so the same page is asked for again. For
		// example, page 2 fails, mPageNo goes back to 1, and the next load-more requests 2.
		if ((result == null || result instanceof Error) && taskType == getTaskType() && mIsReadMore) {
			mPageNo--;
			mIsReadMore = false;
		}
		if (result == null || mActivity == null) return;
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType != getTaskType() || !(result instanceof JSONObject)) return;

		mDataObj = (JSONObject) result;
		// banner 和服务只在第一页中
		if (!mIsReadMore) {
			mHeaderView.setBannerList(mDataObj.optJSONArray("banner"));
			mHeaderView.setServiceList(mDataObj.optJSONArray("services"), mDataObj.optJSONObject("campusMore"));
		}
		JSONArray items = mDataObj.optJSONArray("items");
		// 满页(20条)说明可能还有下一页
		mListView.setRemoreable(items != null && items.length() > PageSize - 1);
		// mIsReadMore is cleared only after it has chosen between append and replace, so a later
		// refresh starts clean.
		if (mIsReadMore) {
			mIsReadMore = false;
			mDataList = DataLoader.getInstance().joinJSONArray(mDataList, items);
		} else {
			mDataList = items;
		}
		mAdapter.setData(mDataList);
	}
}
