/*
 * Shows the cart grouped by shop and hands the whole list to the order confirmation page. Each
 * onResume requests the cart list. taskFinished stores the "items" array in mShopList, lets
 * countShops fill in each shop's money and totality and sum the grand total, and then refreshes
 * the adapter. The adapter and the settle button only read mShopList, so the subtotal in each row
 * and the JSON passed on both carry the values countShops wrote.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车：按店铺列出选购的商品和金额，去结算进入确认订单
 * <p>
 * 每个店铺的数据即确认订单页读取的格式(shopId、shopName、address、payType、deliver、deliverFee、
 * fullReduction、优惠、timelist、goods)；money(商品金额加配送费)和 totality(商品件数)在这里按商品算出。
 */
public class StoreShoppingCarActivity extends BaseActivity {

	/**
	 * Null until the first cart response arrives, and never null after it, because an absent
	 * "items" array is replaced with an empty one.
	 */
	private JSONArray mShopList;
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_shopping_car);
		setTitleText(R.string.store_shopping_car);

		ListView listView = (ListView) findViewById(R.id.listview);
		// The adapter is kept in mAdapter so taskFinished can refresh it after mShopList is
		// replaced.
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Reporting zero rows before the first response keeps getView from reading a null
				// mShopList.
				return mShopList == null ? 0 : mShopList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreShoppingCarActivity.this, R.layout.listcell_store_car_shop, null);
				}
				// countShops wrote this shop's money as a two-decimal string, and optDouble parses
				// it back for the subtotal line.
				JSONObject shop = mShopList.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(shop.optString("shopName"));
				LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.ll_goods);
				// A recycled shop cell still holds the goods rows of the shop it showed last, so
				// they are cleared before this shop's goods are added.
				goodsLayout.removeAllViews();
				JSONArray goodsArr = shop.optJSONArray("goods");
				for (int i = 0; goodsArr != null && i < goodsArr.length(); i++) {
					JSONObject goods = goodsArr.optJSONObject(i);
					View goodsView = View.inflate(StoreShoppingCarActivity.this, R.layout.store_order_list_item, null);
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_name)).setText(goods.optString("goodsName"));
					// A non-empty newClasses fills the colour slot on its own and leaves the size
					// slot as inflated. Otherwise colour and spec fill the two slots.
					if (goods.optString("newClasses").length() > 0) {
						((TextView) goodsView.findViewById(R.id.store_my_order_goods_color)).setText(goods.optString("newClasses"));
					} else {
						((TextView) goodsView.findViewById(R.id.store_my_order_goods_color)).setText(goods.optString("colour"));
						((TextView) goodsView.findViewById(R.id.store_my_order_goods_size)).setText(goods.optString("spec"));
					}
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_price)).setText(getString(R.string.money_sigh)
							+ new DecimalFormat("0.00").format(goods.optDouble("price", 0)));
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_sum)).setText("X" + goods.optInt("number"));
					ImageLoader.getInstance().displayImage(goods.optString("image"),
							(ImageView) goodsView.findViewById(R.id.store_my_order_goods_images), ImageLoaderConfigs.displayImageOptionsBg);
					goodsLayout.addView(goodsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				((TextView) convertView.findViewById(R.id.tv_shop_sum)).setText(getString(R.string.store_subtotal)
						+ getString(R.string.money_sigh) + new DecimalFormat("0.00").format(shop.optDouble("money", 0)));
				return convertView;
			}
		});

		findViewById(R.id.tv_settle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart shows a toast instead of opening the order page. This also covers
				// a tap before the first response.
				if (mShopList == null || mShopList.length() == 0) {
					Toast.makeText(StoreShoppingCarActivity.this, R.string.store_shopping_car_null, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(StoreShoppingCarActivity.this, StoreCheckOrderActivity.class);
				// The whole list, including the money and totality that countShops added, goes as
				// one JSON string under "ShoppingCar".
				intent.putExtra("ShoppingCar", mShopList.toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 下单后回到购物车时重新加载
		showDialogCustom(1001);
		// The dialog opened just above is removed at the start of taskFinished, whatever the
		// result.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarListShoppingCar, null, this);
	}

	/**
	 * 按商品算出每个店铺的 money(商品金额加配送费)和 totality(件数)，返回全部店铺的合计
	 */
	private double countShops() {
		double total = 0;
		for (int i = 0; i < mShopList.length(); i++) {
			JSONObject shop = mShopList.optJSONObject(i);
			JSONArray goodsArr = shop.optJSONArray("goods");
			// Example: goods at 12.5 x 2 and 3 x 1 with deliverFee 4 give goodsMoney 28, money
			// "32.00" and totality 3.
			double goodsMoney = 0;
			int totality = 0;
			for (int j = 0; goodsArr != null && j < goodsArr.length(); j++) {
				JSONObject goods = goodsArr.optJSONObject(j);
				// Goods without a number count as 0 pieces, so they add nothing to money or
				// totality.
				goodsMoney += goods.optDouble("price", 0) * goods.optInt("number");
				totality += goods.optInt("number");
			}
			double money = goodsMoney + shop.optDouble("deliverFee", 0);
			try {
				// money is stored as a formatted string, while total adds up the unrounded
				// doubles.
				shop.put("money", new DecimalFormat("0.00").format(money));
				shop.put("totality", totality);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			total += money;
		}
		return total;
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		// Null and Error results return only after the dialog is removed, so the dialog is never
		// left open.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == TaskType.TaskOrMethod_ShoppingCarListShoppingCar && result instanceof JSONObject) {
			mShopList = ((JSONObject) result).optJSONArray("items");
			if (mShopList == null) {
				// An absent "items" array is stored as empty so countShops, the empty hint and the
				// adapter can read mShopList without null checks.
				mShopList = new JSONArray();
			}
			double total = countShops();
			((TextView) findViewById(R.id.tv_total_price)).setText(getString(R.string.money_sigh) + new DecimalFormat("0.00").format(total));
			// The empty hint shows only when the cart holds no shops.
			findViewById(R.id.tv_empty).setVisibility(mShopList.length() == 0 ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
