/*
 * Shows group-buy items in a pull-to-refresh list and opens the detail page on tap. onCreate
 * starts a refresh, and its listener requests the activity list. taskFinished stores the "items"
 * array and refreshes mListAdapter, which getView and the click handler read. Loading more is off,
 * so the whole list comes from one response.
 */
package com.bellavo.gky.store.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购(便利购)列表，点一项进入团购详情
 */
public class GroupBuyListActivity extends ListViewPullActivity {

	/**
	 * Null before the first response or when a response lacks "items"; getCount then reports no
	 * rows.
	 */
	private JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.life_easy_title);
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
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(GroupBuyListActivity.this, R.layout.listcell_store_goods, null);
				}
				JSONObject obj = mDataList.optJSONObject(position);
				// The price uses Utils.doubleFormatOne inside price_pattern and the info line
				// shows the buyer count, the same formatting as the detail page.
				if (obj != null) {
					ImageLoader.getInstance().displayImage(obj.optString("image"),
							(ImageView) convertView.findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(obj.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_goods_price)).setText(String.format(getString(R.string.price_pattern),
							Utils.doubleFormatOne(GroupBuyListActivity.this, obj.optDouble("minPrice"))));
					((TextView) convertView.findViewById(R.id.tv_goods_info)).setText(String.format(getString(R.string.life_buynums), obj.optString("buyingNumber")));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 列表带下拉头部，数据的位置要减一
		JSONObject obj = mDataList == null ? null : mDataList.optJSONObject(position - 1);
		if (obj != null) {
			// The id is sent as a long, which is how GroupBuyDetailActivity reads it. A missing id
			// sends 0.
			startActivity(new Intent(this, GroupBuyDetailActivity.class).putExtra("id", obj.optLong("id")));
		}
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetActivityList, null, this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// Runs before the early returns, so complete() is called for null and Error results too.
		mListView.complete();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == TaskType.TaskOrMethod_GroupBuyingGetActivityList && result instanceof JSONObject) {
			mDataList = ((JSONObject) result).optJSONArray("items");
			// Guarded because mListAdapter is set in getAdapter, not in this method.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
}
