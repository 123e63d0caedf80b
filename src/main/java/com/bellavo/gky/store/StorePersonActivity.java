/*
 * Shows one shop's home page: a header with logo, name and address above a list of the shop's
 * goods. onCreate adds the header, sets up the adapter and click listener, and requests the shop
 * by the "shopId" extra. taskFinished fills the header, sets the title to the shop name and
 * replaces mGoodsList with "items". Tapping a goods row opens StoreGoodsMoreDetailsActivity for
 * that goods item.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺主页：店铺信息和店铺的商品，点商品进入商品详情
 * <p>
 * 参数：shopId 店铺id；advertType、advertId 从广告位进入时的广告
 */
public class StorePersonActivity extends BaseActivity {

	/**
	 * The header is inflated once and kept, so taskFinished can fill it when the reply arrives.
	 */
	private View mHeaderView;
	private ContentAdapter mAdapter;
	private JSONArray mGoodsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_person);
		setTitleText(R.string.store_shop_title);

		ListView listView = (ListView) findViewById(R.id.listview);
		mHeaderView = View.inflate(this, R.layout.header_store_person, null);
		// Passing false makes the header not selectable. It still takes list position 0, which
		// shifts every goods row down by one position.
		listView.addHeaderView(mHeaderView, null, false);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// This counts only goods; the ListView adds the header row itself.
				return mGoodsList == null ? 0 : mGoodsList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StorePersonActivity.this, R.layout.listcell_store_goods, null);
				}
				JSONObject goods = mGoodsList.optJSONObject(position);
				if (goods != null) {
					ImageLoader.getInstance().displayImage(goods.optString("image"),
							(ImageView) convertView.findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.has("goodName") ? goods.optString("goodName") : goods.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_goods_price)).setText(getString(R.string.money_sigh)
							+ new DecimalFormat("0.00").format(goods.has("price") ? goods.optDouble("price") : goods.optDouble("money")));
					((TextView) convertView.findViewById(R.id.tv_goods_info)).setText(String.format(getString(R.string.life_salesnums), goods.optString("sales")));
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有一个头部，商品的位置要减一
				JSONObject goods = mGoodsList == null ? null : mGoodsList.optJSONObject(position - 1);
				// For example, the first goods row is position 1 and reads index 0. Position 0
				// would read index -1, where optJSONObject returns null, so nothing opens.
				if (goods != null) {
					Intent intent = new Intent(StorePersonActivity.this, StoreGoodsMoreDetailsActivity.class);
					// The id is goodId when present and id otherwise, passed under the "shopId"
					// key that the details screen sends as the goods id.
					intent.putExtra("shopId", goods.has("goodId") ? goods.optString("goodId") : goods.optString("id"));
					startActivity(intent);
				}
			}
		});

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", getIntent().getStringExtra("shopId"));
		params.put("advertType", getIntent().getStringExtra("advertType"));
		// advertId is added only when the extra exists. advertType is always put, possibly as
		// null.
		if (getIntent().hasExtra("advertId")) {
			params.put("advertId", getIntent().getLongExtra("advertId", 0));
		}
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopShopData, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == TaskType.TaskOrMethod_ShopShopData && result instanceof JSONObject) {
			JSONObject data = (JSONObject) result;
			JSONObject shop = data.optJSONObject("shop");
			// Without a "shop" object, the header and title keep their defaults, but the goods
			// below still load.
			if (shop != null) {
				setTitleText(shop.optString("name"));
				ImageLoader.getInstance().displayImage(shop.optString("logo"),
						(ImageView) mHeaderView.findViewById(R.id.iv_shop_logo), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) mHeaderView.findViewById(R.id.tv_shop_name)).setText(shop.optString("name"));
				((TextView) mHeaderView.findViewById(R.id.tv_shop_address)).setText(shop.optString("address"));
			}
			// The list is replaced even when "shop" is missing. A reply without "items" empties
			// the list.
			mGoodsList = data.optJSONArray("items");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
