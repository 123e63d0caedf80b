package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的好友：好友列表，点击进入好友的个人主页
 */
public class MyFriendsActivity extends ListViewPullActivity {

	protected JSONArray mDataArr;
	private int mPageNo = 1;
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.myfriends_title);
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
					convertView = View.inflate(MyFriendsActivity.this, R.layout.listcell_person_plain, null);
				}
				JSONObject item = mDataArr.optJSONObject(position);
				if (item != null) {
					convertView.findViewById(R.id.imageview).setVisibility(View.VISIBLE);
					ImageLoadHelper.loadImage(getBaseContext(), (ImageView) convertView.findViewById(R.id.imageview), item.optString("headImage"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
					((TextView) convertView.findViewById(R.id.textview_title)).setText(item.optString("nickName"));
					((TextView) convertView.findViewById(R.id.textview_content)).setText(item.optString("bjmc"));
					((TextView) convertView.findViewById(R.id.textview_date)).setText("");
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 列表自带一个头部，所以数据下标为 position - 1
		JSONObject item = mDataArr == null ? null : mDataArr.optJSONObject(position - 1);
		if (item != null) {
			Intent intent = new Intent(this, PersonPageActivity.class);
			intent.putExtra("id", item.optString("id"));
			startActivity(intent);
		}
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

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserListFriends, params, this);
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
		case TaskOrMethod_UserListFriends: {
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
