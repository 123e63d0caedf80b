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
 * 我的帖子：登录用户发的兴趣圈帖子
 */
public class MyPostActivity extends ListViewPullActivity {

	private JSONArray mDataArr;
	private int mPageNo = 1;
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.mypost_title);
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
					convertView = View.inflate(MyPostActivity.this, R.layout.listcell_person_plain, null);
				}
				JSONObject item = mDataArr.optJSONObject(position);
				if (item != null) {
					convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.textview_title)).setText(item.optString("name"));
					((TextView) convertView.findViewById(R.id.textview_content)).setText(item.optString("content"));
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void OnRefreshListener() {
		// 刷新从第 1 页开始，应答替换整个列表
		mPageNo = 1;
		loadData();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		mIsReadMore = true;
		loadData();
	}

	/**
	 * 谁的帖子：登录用户
	 */
	protected void putOwnerParams(HashMap<String, Object> params) {
		params.put("userId", DataLoader.getInstance().getHeaderUsetId());
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		putOwnerParams(params);
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		removeDialogCustom();
		mListView.complete();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_HobbygroupListPosts: {
			JSONArray arr = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
			// 满一页(20 条)时才可加载更多
			mListView.setRemoreable(arr != null && arr.length() > 19);
			if (mIsReadMore) {
				mIsReadMore = false;
				mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
			} else {
				mDataArr = arr;
			}
			mListAdapter.notifyDataSetChanged();
		}
			break;
		default:
			break;
		}
	}
}
