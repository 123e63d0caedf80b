/*
 * Shows the mall's shops in a pull-to-refresh list with no paging. A refresh requests the mall
 * home data in one call. taskFinished stores its shopList as mDataList and notifies the anonymous
 * adapter, which reads mDataList directly. Rows and clicks both go through getShop to find a
 * shop's fields, and tapping a row opens that shop by its id.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.PageListViewPullFragment;

import org.json.JSONObject;

/**
 * 校园生活(旧版主页 MainActivity 的生活选项卡)：生活超市首页的店铺列表，点击进入店铺
 */
public class SchoolifeFragment extends PageListViewPullFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首页数据一次返回，没有加载更多
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	/**
	 * @return 店铺列表中的一项的店铺信息(有 shop 时为 shop)
	 */
	private JSONObject getShop(int position) {
		JSONObject item = mDataList == null ? null : mDataList.optJSONObject(position);
		// An item may wrap its shop under "shop"; otherwise the item itself is treated as the
		// shop, so both shapes supply logo, name, description and id.
		if (item != null && item.optJSONObject("shop") != null) {
			return item.optJSONObject("shop");
		}
		return item;
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Equivalent to the array length, or 0 when there is no list.
				return (mDataList == null || mDataList.length() <= 0) ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.itemcell_newphase_serivce_typelist, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							Utils.dipToPixels(mActivity, 80)));
				}
				JSONObject shop = getShop(position);
				// An out-of-range or non-object entry gives null, and the row is left as it was
				// inflated or recycled.
				if (shop != null) {
					ImageLoadHelper.loadImage(mActivity, (ImageView) convertView.findViewById(R.id.imageview),
							shop.optString("logo"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
					((TextView) convertView.findViewById(R.id.textview_title)).setText(shop.optString("name"));
					((TextView) convertView.findViewById(R.id.textview_desc)).setText(shop.optString("description"));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so the list position maps to the data index.
		JSONObject shop = getShop(position - ((ListView) parent).getHeaderViewsCount());
		if (shop == null) return;
		Intent intent = new Intent(mActivity, StorePersonActivity.class);
		intent.putExtra("shopId", shop.optString("id"));
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		// No parameters are sent; the whole list comes back in one response.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MallHomeHome, null, this);
	}

	@Override
	public void OnReMoreListener() {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		if (result == null || mActivity == null) return;
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType != TaskType.TaskOrMethod_MallHomeHome || !(result instanceof JSONObject)) return;

		mDataObj = (JSONObject) result;
		// Each result replaces the whole list; a missing shopList gives null, which the adapter
		// shows as no rows.
		mDataList = mDataObj.optJSONArray("shopList");
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}
}
