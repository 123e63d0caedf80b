/*
 * Paged service list backed by one of two endpoints: "more services", optionally filtered by
 * hotType, or the campus's full list. loadData builds pageNo and pageSize plus either the filter
 * or contains=1, and getTaskType picks the task from mIsMoreService. taskFinished accepts only
 * responses for that same task and replaces or appends "items". Rows show image, name and
 * description, and a click passes the item to openNativeOrThirdWeb. addType and setIsMoreService
 * should be called before onCreate starts the refresh.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务列表：更多服务(可按 hotType 筛选：1 全部服务，2 热门服务，3 热门办事)，或校园的全部服务。点击服务打开原生页面或网页
 */
public class FragmentServices extends PageListViewPullFragment {

	/** 服务的筛选类型，没有时不筛选 */
	String mHotType;
	/** 是否是"更多服务" */
	boolean mIsMoreService = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		// Unlike the community list, loading starts unconditionally as soon as the fragment is
		// created.
		mListView.startRefresh();
	}

	public void addType(String hotType) {
		mHotType = hotType;
	}

	public void setIsMoreService(boolean isMoreService) {
		mIsMoreService = isMoreService;
	}

	/**
	 * Used both to send the request and to match its response, so changing mIsMoreService while a
	 * request is pending causes that response to be ignored.
	 */
	private TaskType getTaskType() {
		return mIsMoreService ? TaskType.TaskOrMethod_MycampusMoreServers : TaskType.TaskOrMethod_CampusListServers;
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return (mDataList == null || mDataList.length() <= 0) ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.itemcell_newphase_serivce_typelist, null);
					// The fixed 80dp height is set only on newly inflated rows; reused rows
					// already carry it.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							Utils.dipToPixels(mActivity, 80)));
				}
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					ImageLoadHelper.loadImage(mActivity, (ImageView) convertView.findViewById(R.id.imageview),
							obj.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Server);
					((TextView) convertView.findViewById(R.id.textview_title)).setText(obj.optString("name"));
					((TextView) convertView.findViewById(R.id.textview_desc)).setText(obj.optString("description"));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0) return;
		// Click positions include the list's header rows, so their count is subtracted to index
		// mDataList.
		JSONObject item = mDataList.optJSONObject(position - ((ListView) parent).getHeaderViewsCount());
		if (item == null) return;
		DataLoader.getInstance().openNativeOrThirdWeb(mActivity, item, false);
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
		if (mIsMoreService) {
			// An empty or missing hotType sends no filter, so all more-services entries are
			// listed.
			if (!Utils.isTextEmpty(mHotType)) {
				params.put("hotType", mHotType);
			}
		} else {
			// Only the campus list sends contains=1; the more-services request never includes it.
			params.put("contains", "1");
		}
		DataLoader.getInstance().startTaskForResult(getTaskType(), params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		// A failed or non-object load-more steps mPageNo back, so the next load-more repeats that
		// page.
		if (mIsReadMore && taskType == getTaskType() && !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null || mActivity == null) return;
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType != getTaskType() || !(result instanceof JSONObject)) return;

		mDataObj = (JSONObject) result;
		JSONArray items = mDataObj.optJSONArray("items");
		// A page with at least PageSize items keeps load-more available; a shorter or missing page
		// ends it.
		mListView.setRemoreable(items != null && items.length() > PageSize - 1);
		if (mIsReadMore) {
			mIsReadMore = false;
			mDataList = DataLoader.getInstance().joinJSONArray(mDataList, items);
		} else {
			mDataList = items;
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}
}
