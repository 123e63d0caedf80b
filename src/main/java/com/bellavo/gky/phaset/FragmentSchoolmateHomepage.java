/*
 * Reuses the plaza fragment's loading and swaps in a HomePageListAdapter, which receives mDataList
 * after each home-page response. Clicking a row opens the resource that matches the item's
 * ownerResource type, which defaults to 0.
 */
package com.bellavo.gky.phaset;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.phaset_unlinkage.FragmentSchoolmatePlaza;
import com.bellavo.gky.phaset_unlinkage.HomePageListAdapter;

import org.json.JSONObject;

/**
 * 校友圈主页：校友广场的 banner 和动态，动态按资源类型显示，点击打开对应的资源
 */
public class FragmentSchoolmateHomepage extends FragmentSchoolmatePlaza {

	boolean mIsUnlinkage = false;
	HomePageListAdapter mAdapter;

	public void setIsUnlinkage(boolean isUnlinkage) {
		mIsUnlinkage = isUnlinkage;
	}

	@Override
	public void getAdapter() {
		// Kept in both fields: the base class attaches mListAdapter, and mAdapter keeps the
		// concrete type needed for setData.
		mListAdapter = mAdapter = new HomePageListAdapter(mActivity);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0) return;
		// ListView click positions count header rows, so they are subtracted; with one header,
		// position 1 maps to item 0.
		JSONObject item = mDataList.optJSONObject(position - ((ListView) parent).getHeaderViewsCount());
		if (item == null) return;
		DataLoader.getInstance().openResource(mActivity, item.optInt("ownerResource", 0), item);
	}

	@Override
	public void taskFinished(TaskType taskType, Object reObj, boolean isUpdateFromServer) {
		super.taskFinished(taskType, reObj, isUpdateFromServer);
		// 广场把数据放在 mDataList 中，交给按资源类型显示的适配器
		if (taskType == TaskType.TaskOrMethod_StumessageGetHomePage && mAdapter != null) {
			// super.taskFinished runs first, so the plaza has already stored the response in
			// mDataList before it is handed over.
			mAdapter.setData(mDataList);
		}
	}
}
