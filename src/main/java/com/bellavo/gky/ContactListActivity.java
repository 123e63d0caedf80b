package com.bellavo.gky;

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
 * 分享给好友：列出好友，点击好友即把 extras 给出的资源(resourceType、resourceId、title)发给他
 */
public class ContactListActivity extends ListViewPullActivity {

	private JSONArray mDataArr;
	private int mPageNo = 1;
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.contact_list_title);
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
					convertView = View.inflate(ContactListActivity.this, R.layout.listcell_person_plain, null);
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
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("toUserIds", item.optString("id"));
			params.put("resourceType", getIntent().getStringExtra("resourceType"));
			params.put("resourceId", getIntent().getStringExtra("resourceId"));
			params.put("content", getIntent().getStringExtra("title"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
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
		case TaskOrMethod_MessageSendMsg:
			Toast.makeText(this, R.string.contact_list_share_success, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}
}
