/*
 * Shows a list of reservation entries fetched by one server task. Each row is tinted with the
 * item's own color and given an icon chosen from its typeCode. Data flows from OnRefreshListener's
 * task into taskFinished, which stores the whole response in mDataObj and its items array in
 * mDataList. The adapter reads mDataList, and the click handler reads both mDataList and mDataObj.
 * Tapping an "order" item needs a login; any other type opens store detail and passes along the
 * goodsType list from the same response.
 */
package com.bellavo.gky.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreDetailActivity;
import com.bellavo.gky.store.StoreOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrolReservationActivity extends ListViewPullActivity {

	JSONObject mDataObj;
	JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("title"));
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
				// Returns 0 until taskFinished has stored an items array, so no row is built from
				// a null list.
				return (mDataList != null && mDataList.length() > 0) ? mDataList
						.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(EnrolReservationActivity.this, R.layout.itemcell_newphase_enrol_reservation, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(EnrolReservationActivity.this, 85)));
				}
				// optJSONObject gives null for a non-object entry; the row is then returned as it
				// was, possibly showing a recycled item's content.
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					try {
						// parseColor throws on a missing or malformed color. The catch then restores
						// the layout's theme_blue so a recycled row does not keep another item's color.
						convertView.setBackgroundColor(Color.parseColor(obj.optString("color")));
					} catch (Exception e) {
						convertView.setBackgroundResource(R.color.theme_blue);
					}
					((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
					// DefineHandler maps the typeCode string to the drawable used as the row's
					// icon.
					convertView.findViewById(R.id.view_icon).setBackgroundResource(DefineHandler.getEnrolReservationType(obj.optString("typeCode")));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		if (mDataList == null || mDataList.length() == 0) return;
		// Click positions run one ahead of mDataList indexes, so position 1 reads item 0. An index
		// outside the array makes optJSONObject return null, and the click does nothing.
		JSONObject obj = mDataList.optJSONObject(position - 1);
		if (obj != null && obj.has("typeCode")) {
			String typeCode = obj.optString("typeCode");
			if (Utils.isTextEmpty(typeCode)) return;
			Intent intent;
			// The "order" match ignores case. Every other non-empty typeCode opens store detail
			// with the item's id as nativeCode, defaulting to 0.
			if (typeCode.equalsIgnoreCase("order")) {
				if (!DataLoader.getInstance().isLogin()) {
					gotoLogin(this);
					return;
				}
				intent = new Intent(this, StoreOrderActivity.class);
			} else {
				intent = new Intent(this, StoreDetailActivity.class);
				intent.putExtra("nativeCode", obj.optInt("id", 0));
				intent.putExtra("storeGoods", 1);
				try {
					// If the response has no goodsType array, optJSONArray returns null and
					// toString throws. The catch then drops the Data extra, and the screen still
					// opens.
					intent.putExtra("Data", mDataObj.optJSONArray("goodsType").toString());
				} catch (Exception e) {
				}
			}
			startActivity(intent);
		}
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListTypeGoods, null, this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isTimeOut) {
		super.taskFinished(type, result, isTimeOut);
		// The list and dialog are released before any result check, so failed loads also end the
		// refresh. A null result ends silently, while Exception, Error and String results are
		// shown as toasts.
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		if (result == null) return;
		if (result instanceof Exception) {
			Toast.makeText(this, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof String) {
			Toast.makeText(this, (String)result, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrMethod_GoodsListTypeGoods:
			if (result instanceof JSONObject) {
				mDataObj = (JSONObject) result;
				// Without an items key, the earlier mDataList is kept and only mDataObj is
				// replaced.
				if (mDataObj.has("items")) {
					mDataList = mDataObj.optJSONArray("items");
				}
			}
			if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
			break;
		}
	}
}
