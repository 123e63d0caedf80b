/*
 * Shows a paged list of news items for the column given by the "typeId" extra and opens
 * InformationDetailsActivity on tap. Pull-to-refresh resets mPageNo to 1 and load-more increments
 * it; both call loadData, which asks for 20 items per page. taskFinished replaces mDataArr on
 * refresh or appends the new page on load-more, as chosen by mIsReadmore. It rolls mPageNo back
 * after a failed load-more, so the same page is asked for again next time.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.phaset_unlinkage.HomePageTypeBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表：按栏目(typeId)分页显示资讯，点击进入资讯详情
 */
public class InformationActivity extends ListViewPullActivity {

	private JSONArray mDataArr; // 数据列表
	private int mPageNo = 1; // 当前页码
	private boolean mIsReadmore = false; // 是否加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText(getIntent().getStringExtra("name"));

		// Load-more stays off until a reply brings a full page of 20 (see taskFinished).
		mListView.setBackgroundColor(0);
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
				if (null != mDataArr && mDataArr.length() > 0) {
					return mDataArr.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(InformationActivity.this).inflate(R.layout.listcell_information,
							null);
				}

				JSONObject data = mDataArr.optJSONObject(position);
				if (data != null) {
					((TextView) convertView.findViewById(R.id.tv_name)).setText(data.optString("name"));
					// 热点/紧急标签、发布时间和浏览数
					((HomePageTypeBar) convertView.findViewById(R.id.view_typebar)).setData(data);
				}
				return convertView;
			}
		};
	}

	/**
	 * 进入详情
	 */
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (null == mDataArr) {
			return;
		}
		// 列表有一行头部，数据下标为 position - 1
		JSONObject data = mDataArr.optJSONObject(position - 1);
		if (data == null || !data.has("id")) {
			return;
		}
		Intent intent = new Intent(this, InformationDetailsActivity.class);
		intent.putExtra("id", data.optString("id"));
		// When the "type" extra is absent, 4 is passed on under the key "resouceType".
		intent.putExtra("resouceType", getIntent().getIntExtra("type", 4));
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		// Page numbers start at 1.
		mPageNo = 1;
		loadData();
	}

	@Override
	public void OnRemoreListener() {
		// The page advances before the request; taskFinished undoes it on a null or Error reply,
		// e.g. a failed page 3 leaves mPageNo at 2.
		mPageNo++;
		mIsReadmore = true;
		loadData();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", getIntent().getStringExtra("typeId")); // 资讯栏目ID
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationListInformations, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLoadFromCache) {
		super.taskFinished(taskType, obj, isLoadFromCache);
		// complete() runs on every reply, failures included, so the refresh or load-more indicator
		// always stops.
		mListView.complete();
		if (obj == null) {
			if (mIsReadmore) mPageNo--;
			mIsReadmore = false;
			return;
		}

		if (obj instanceof Error) {
			if (mIsReadmore) mPageNo--;
			mIsReadmore = false;
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		// 资讯列表
		case TaskOrMethod_InformationListInformations:
			if (obj instanceof JSONObject) {
				JSONArray items = ((JSONObject) obj).optJSONArray("items");
				// 一页满 20 条时还可以加载更多
				mListView.setRemoreable(items != null && items.length() >= 20);
				if (mIsReadmore) {
					// On load-more the new page is combined with mDataArr through joinJSONArray;
					// on refresh it replaces the whole list, dropping earlier pages.
					mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, items);
				} else {
					mDataArr = items;
				}
			}
			// Cleared after each list reply, so a later reply counts as a refresh unless
			// OnRemoreListener sets the flag again.
			mIsReadmore = false;
			if (null != mListAdapter) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
