/*
 * Shows a pull-to-refresh list of announcements for the type id passed in the launching intent's
 * "id" extra. A refresh asks DataLoader for page 1 with 20 entries and names this activity as the
 * listener. taskFinished then replaces mDataArr with the response's "items" and notifies the
 * adapter, which builds each row from that array. A row click opens a detail screen for the item's
 * id. The screen chosen depends on the item's introStyleCode.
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
import com.util.Utils;
import com.bellavo.gky.phaset.ImageTextActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告动态
 * 
 */
public class AnnouncementActivity extends ListViewPullActivity {

	/**
	 * Holds the "items" array from the latest list response; it stays null until the first
	 * successful response, and each refresh replaces it rather than appending.
	 */
	private JSONArray mDataArr; // 数据列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText(R.string.announcement_title);

		// setRemoreable(false) pairs with the empty OnRemoreListener below, so only the first page
		// is ever requested here.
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
				// Returns 0 while mDataArr is null or empty, so the list draws no rows before data
				// arrives.
				if (null != mDataArr && mDataArr.length() > 0) {
					return mDataArr.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A layout is inflated only when no recycled view is passed in. Recycled cells get
				// all three texts and the urgent icon set again below, so no stale values remain.
				if (convertView == null) {
					convertView = LayoutInflater.from(AnnouncementActivity.this).inflate(R.layout.listcell_announcement,
							null);
				}

				// Here position indexes mDataArr directly, whereas the click handler subtracts one
				// from its position.
				JSONObject data = mDataArr.optJSONObject(position);

				((TextView) convertView.findViewById(R.id.announcement_title)).setText(data.optString("name"));
				((TextView) convertView.findViewById(R.id.announcement_content)).setText(data.optString("content"));
				((TextView) convertView.findViewById(R.id.announcement_time))
						.setText(Utils.getAlmostTime(AnnouncementActivity.this, data.optLong("createDate")));
				// The urgent icon shows only when isUrgent is present and true; the else branch
				// hides it again on recycled cells.
				if (data.has("isUrgent") && data.optBoolean("isUrgent")) {// 紧急
					convertView.findViewById(R.id.icon_urgent_announcement).setVisibility(View.VISIBLE);
				} else {// 非紧急
					convertView.findViewById(R.id.icon_urgent_announcement).setVisibility(View.GONE);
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
		if (null != mDataArr) {
			// Click positions are one ahead of mDataArr indices, so position 1 reads item 0. Items
			// without an "id" key are ignored.
			if (mDataArr.optJSONObject(position - 1).has("id")) {
				Intent intent = new Intent(this, InformationDetailsActivity.class);
				// An introStyleCode of 2 opens ImageTextActivity; any other or missing value keeps
				// InformationDetailsActivity. Both pass the id and a resouceType of 4.
				if (mDataArr.optJSONObject(position - 1).has("introStyleCode")
						&& mDataArr.optJSONObject(position - 1).optInt("introStyleCode", 0) == 2) {
					intent = new Intent(AnnouncementActivity.this, ImageTextActivity.class);
					intent.putExtra("id", mDataArr.optJSONObject(position - 1).optString("id"));
					intent.putExtra("resouceType", 4);

					startActivity(intent);
				} else {
					intent.putExtra("id", mDataArr.optJSONObject(position - 1).optString("id"));
					intent.putExtra("resouceType", 4);

					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void OnRefreshListener() {

		// Always asks for page 1 with a page size of 20, so each refresh reloads from the start.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", getIntent().getStringExtra("id")); // 公告ID标识
		params.put("pageNo", 1);
		params.put("pageSize", 20);

		// Passing this as the listener makes the result come back through taskFinished.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationListInformations, params, this);

	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLoadFromCache) {

		super.taskFinished(taskType, obj, isLoadFromCache);
		// complete() runs before the null and error checks, so the refresh indicator stops even
		// when the result is unusable.
		mListView.complete();
		if (obj == null) {
			return;
		}

		// On an Error the message is toasted and the previous mDataArr is kept.
		if (obj instanceof Error) {

			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		// 公告动态列表
		case TaskOrMethod_InformationListInformations:

			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				// If the response lacks "items", the old data stays but the adapter is still
				// notified.
				if (jsonObj.has("items")) {

					mDataArr = jsonObj.optJSONArray("items");
				}

				if (null != mListAdapter) {
					mListAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
}
