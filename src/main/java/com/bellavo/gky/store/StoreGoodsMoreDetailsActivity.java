/*
 * Shows one goods item's details and a cart count that leads to the shopping cart. onCreate reads
 * the count, sets up the cart button, and requests the item using the "shopId" extra as its id.
 * taskFinished fills the image and text views from the reply. The cart opens only when DataLoader
 * reports a login; otherwise gotoLogin is called.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商品详情
 * <p>
 * 参数：shopId 商品id；count 购物车商品数(没有时取保存的数量)；advertId、advertType 从广告位进入时的广告
 */
public class StoreGoodsMoreDetailsActivity extends BaseActivity {

	/**
	 * The cart count on the cart button. It is set once in onCreate and not changed afterwards on
	 * this screen.
	 */
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_goods_detail);
		setTitleText(R.string.store_goods_detail_title);

		// The saved cart count is only a default, used when the caller passes no "count" extra.
		mCount = getIntent().getIntExtra("count", SharedPreferenceHandler.getShopcarNum(this));
		TextView carView = (TextView) findViewById(R.id.tv_goods_car);
		carView.setText(String.format(getString(R.string.store_shopping_car_count), mCount));
		carView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataLoader.getInstance().isLogin()) {
					startActivity(new Intent(StoreGoodsMoreDetailsActivity.this, StoreShoppingCarActivity.class));
				} else {
					gotoLogin(StoreGoodsMoreDetailsActivity.this);
				}
			}
		});

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("shopId"));
		// advertId is sent only when the extra exists, so an absent id is never sent as 0.
		// advertType is always put, possibly as null.
		if (getIntent().hasExtra("advertId")) {
			params.put("advertId", getIntent().getLongExtra("advertId", 0));
		}
		params.put("advertType", getIntent().getStringExtra("advertType"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsGoodsData, params, this);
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
		if (taskType == TaskType.TaskOrMethod_GoodsGoodsData && result instanceof JSONObject) {
			JSONObject goods = ((JSONObject) result).optJSONObject("item");
			// The reply may wrap the goods in an "item" object or may be the goods object itself.
			// Both shapes render the same way.
			if (goods == null) {
				goods = (JSONObject) result;
			}
			// The fields follow the same rules as the list cells: goodName over name, price over
			// money, and two decimals for the price. Sales count, shop name and content are shown
			// as plain strings.
			ImageLoader.getInstance().displayImage(goods.optString("image"),
					(ImageView) findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) findViewById(R.id.tv_goods_name)).setText(goods.has("goodName") ? goods.optString("goodName") : goods.optString("name"));
			((TextView) findViewById(R.id.tv_goods_price)).setText(getString(R.string.money_sigh)
					+ new DecimalFormat("0.00").format(goods.has("price") ? goods.optDouble("price") : goods.optDouble("money")));
			((TextView) findViewById(R.id.tv_goods_sales)).setText(String.format(getString(R.string.life_salesnums), goods.optString("sales")));
			((TextView) findViewById(R.id.tv_goods_shop)).setText(goods.optString("shopName"));
			((TextView) findViewById(R.id.tv_goods_content)).setText(goods.optString("content"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
