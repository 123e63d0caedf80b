/*
 * Shows a list of recommended goods that have a fixed title. onCreate inflates the layout, shows a
 * progress dialog and requests the goods list for the "showType" extra. taskFinished removes the
 * dialog, hands the "item" array to the adapter and switches between the list and the empty view.
 * Taps on a row arrive through the adapter's item callback, which opens the goods detail screen.
 */
package com.bellavo.gky.store.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreGoodsMoreDetailsActivity;
import com.bellavo.gky.store.mall.adapter.GoodsMoreAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsRecommendMoreActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GoodsMoreAdapter.itemOnclickListener {
	private PullToRefreshListView mListView;
	public static Boolean isGridView = true;

	private GoodsMoreAdapter mAdapter;

	private JSONArray mItemArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		// The base layout's children are removed before this screen's own layout is set.
		mMainLayout.removeAllViews();
		setContentView(R.layout.activity_goods_recommend_more);
		initView();
		// Dialog 1001 stays up until taskFinished calls removeDialogCustom, which happens before
		// any result check.
		showDialogCustom(1001);
		// If the caller sent no "showType" extra, the request uses 1.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_CustomgoodsGoodsList,
				DataLoader.getInstance().getMoreGoodsListParams(getIntent().getIntExtra("showType", 1)), this);
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.app_list);
		TextView textView = ((TextView) findViewById(R.id.details_list));
		textView.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.main_left).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// Loading more on scroll is turned off, so one request fills the whole list.
		mListView.setRemoreable(false);
		// mItemArr is still null at this point; data reaches the adapter later through setData in
		// taskFinished.
		mAdapter = new GoodsMoreAdapter(mItemArr, this);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnitemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
		case R.id.store_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		removeDialogCustom();
		// A null result returns only after the dialog is removed, so the spinner never hangs.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrderMethod_CustomgoodsGoodsList:
			if (result instanceof JSONObject) {
				JSONObject obj = (JSONObject) result;
				// If the response has no "item" key, the list and the empty view are left exactly
				// as they were.
				if (obj.has("item")) {
					mItemArr = obj.optJSONArray("item");
					// A missing or zero-length array triggers both a toast and, below, the noData
					// view, with the list set INVISIBLE.
					if (mItemArr == null || mItemArr.length() == 0) {
						Toast.makeText(this, getResources().getString(R.string.goods_search_null),
								Toast.LENGTH_SHORT).show();
					}
					mAdapter.setData(mItemArr, "");
					mAdapter.notifyDataSetChanged();
					if (mItemArr == null || mItemArr.length() == 0) {
						findViewById(R.id.noData).setVisibility(View.VISIBLE);
						mListView.setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.noData).setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Maps null to an empty string and returns any other input unchanged.
	 */
	public String parseData(String src) {
		return src != null ? src : "";
	}

	/**
	 * Sets the whole window's opacity: 1.0f is opaque and, for example, 0.5f makes it half
	 * transparent.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onItemClick(View v, int position) {
		// position indexes mItemArr directly. optJSONObject returns null for an index out of
		// range, so the null check covers a stale position.
		if (mItemArr != null && mItemArr.length() != 0) {
			JSONObject itemObj = mItemArr.optJSONObject(position);
			if (itemObj != null) {
				Intent intent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
				// The item's "goodId" is passed under the extra key "shopId".
				intent.putExtra("shopId", itemObj.optString("goodId"));
				intent.putExtra("count", SharedPreferenceHandler.getShopcarNum(this));
				// optLong returns 0 when the item has no "advertId".
				intent.putExtra("advertId", itemObj.optLong("advertId"));
				startActivity(intent);
			}
		}

	}
}
