/*
 * Lists hot recommended goods in a pull-to-refresh list and opens a goods detail page on tap.
 * onCreate starts a refresh, and its listener requests the hot-recommendation task. taskFinished
 * stores the "items" array in mGoodsList and refreshes mListAdapter, which both getView and the
 * click handler read. Loading more is turned off, so a single response holds the whole list.
 */
package com.bellavo.gky.store;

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

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日特价：热门推荐商品列表，点商品进入商品详情
 */
public class StoreTodaySpecialActivity extends ListViewPullActivity {

	/**
	 * Null until the first response, and set back to null if a response has no "items".
	 */
	private JSONArray mGoodsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.store_today_special_title);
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
				// Zero rows while mGoodsList is null.
				return mGoodsList == null ? 0 : mGoodsList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreTodaySpecialActivity.this, R.layout.listcell_store_goods, null);
				}
				JSONObject goods = mGoodsList.optJSONObject(position);
				// Goods may come in either of two shapes: goodName or name for the title, price or
				// money for the amount. The keys are checked with has(), so the first key wins
				// even when its value is empty.
				if (goods != null) {
					ImageLoader.getInstance().displayImage(goods.optString("image"),
							(ImageView) convertView.findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.has("goodName") ? goods.optString("goodName") : goods.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_goods_price)).setText(getString(R.string.money_sigh)
							+ new DecimalFormat("0.00").format(goods.has("price") ? goods.optDouble("price") : goods.optDouble("money")));
					((TextView) convertView.findViewById(R.id.tv_goods_info)).setText(goods.optString("shopName"));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 列表带下拉头部，数据的位置要减一
		JSONObject goods = mGoodsList == null ? null : mGoodsList.optJSONObject(position - 1);
		if (goods != null) {
			Intent intent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
			// The detail page receives the goods id under "shopId", using goodId when present and
			// id otherwise. For example, {"goodId":"12"} sends "12".
			intent.putExtra("shopId", goods.has("goodId") ? goods.optString("goodId") : goods.optString("id"));
			startActivity(intent);
		}
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HotRecommendlistGoods, null, this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// Called before the early returns, so complete() runs for every finished task, including
		// null and Error results.
		mListView.complete();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == TaskType.TaskOrMethod_HotRecommendlistGoods && result instanceof JSONObject) {
			mGoodsList = ((JSONObject) result).optJSONArray("items");
			// Guarded in case getAdapter has not yet set mListAdapter.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
}
