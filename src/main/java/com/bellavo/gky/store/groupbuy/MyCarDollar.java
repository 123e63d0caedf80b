package com.bellavo.gky.store.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的卡券：团购订单及其消费码
 */
public class MyCarDollar extends ListViewPullActivity {

	private JSONArray mDataArr;
	private int mPageNo = 1;
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.mycardollar_title);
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
					convertView = View.inflate(MyCarDollar.this, R.layout.listcell_person_plain, null);
				}
				JSONObject item = mDataArr.optJSONObject(position);
				if (item != null) {
					convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.textview_title)).setText(item.optString("goodsName"));
					((TextView) convertView.findViewById(R.id.textview_content)).setText(String.format(getString(R.string.mycardollar_code), item.optString("verifyCode")));
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 打开团购订单详情(列表有一行下拉头)
		JSONObject item = mDataArr == null ? null : mDataArr.optJSONObject(position - 1);
		if (item != null) {
			startActivity(new Intent(this, GourpBuyOrderInfoActivity.class).putExtra("id", item.optLong("id")));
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
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingListOrder, params, this);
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
		case TaskOrMethod_GroupBuyingListOrder: {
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
