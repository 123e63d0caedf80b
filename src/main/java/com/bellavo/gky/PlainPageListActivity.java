/*
 * Drives a pull-to-refresh list that pages through a server list 20 rows at a time. onCreate
 * starts a refresh, which resets to page 1 and calls loadData. Load-more advances the page and
 * sets mIsReadMore, so taskFinished appends the rows instead of replacing them. Subclasses supply
 * the request type, any extra parameters, and the title and body of each row, and showItem fills
 * the shared cell layout. mPageNo and mIsReadMore are the paging state shared between the
 * listeners and taskFinished.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页的简单列表：getListTaskType() 应答的 items，每页 20 条，每行为 listcell_person_plain。
 * 子类给出请求、页码之外的参数和每行的标题、内容。
 */
public abstract class PlainPageListActivity extends ListViewPullActivity {

	protected JSONArray mDataArr;
	private int mPageNo = 1;
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more stays off until a response shows a full page.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mDataArr == null ? 0 : mDataArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PlainPageListActivity.this, R.layout.listcell_person_plain, null);
				}
				JSONObject item = mDataArr.optJSONObject(position);
				if (item != null) {
					showItem(convertView, item);
				}
				return convertView;
			}
		};
	}

	/**
	 * 一行：不显示图片，时间为 createDate
	 */
	protected void showItem(View cell, JSONObject item) {
		cell.findViewById(R.id.imageview).setVisibility(View.GONE);
		((TextView) cell.findViewById(R.id.textview_title)).setText(getItemTitle(item));
		((TextView) cell.findViewById(R.id.textview_content)).setText(getItemContent(item));
		((TextView) cell.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(item.optLong("createDate")));
	}

	protected abstract String getItemTitle(JSONObject item);

	protected abstract String getItemContent(JSONObject item);

	/**
	 * 列表的请求
	 */
	protected abstract TaskType getListTaskType();

	/**
	 * 页码之外的参数
	 */
	protected void putParams(HashMap<String, Object> params) {
	}

	/**
	 * 点击的那一行：列表自带一个头部，所以数据下标为 position - 1
	 */
	protected JSONObject getClickedItem(int position) {
		return mDataArr == null ? null : mDataArr.optJSONObject(position - 1);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void OnRefreshListener() {
		// 刷新从第 1 页开始，应答替换整个列表
		mPageNo = 1;
		mIsReadMore = false;
		loadData();
	}

	@Override
	public void OnRemoreListener() {
		// The page is advanced before the request, and taskFinished steps it back if that page
		// fails.
		mPageNo++;
		mIsReadMore = true;
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		putParams(params);
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		// getListTaskType is called again in taskFinished to match the response, so it has to
		// return the same value on every call.
		DataLoader.getInstance().startTaskForResult(getListTaskType(), params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		removeDialogCustom();
		mListView.complete();
		// Example: a failed load-more of page 3 returns mPageNo to 2, so the next attempt asks for
		// page 3 again. A failed refresh needs no rollback because it always starts at page 1.
		if (mIsReadMore && (result == null || result instanceof Error)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == getListTaskType()) {
			JSONArray arr = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
			// 满一页(20 条)时才可加载更多
			mListView.setRemoreable(arr != null && arr.length() > 19);
			if (mIsReadMore) {
				mIsReadMore = false;
				// Appended rows are joined onto the existing array, so earlier pages stay on
				// screen.
				mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
			} else {
				mDataArr = arr;
			}
			mListAdapter.notifyDataSetChanged();
		}
	}
}
