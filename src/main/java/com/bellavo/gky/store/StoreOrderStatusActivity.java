/*
 * Lists mall orders of one status through PlainPageListActivity's hooks. The hooks supply the
 * order list task and an "orderStatus" parameter copied unchanged from the extra. They also supply
 * each item's shop name as its title, and its order number and money as its content.
 */
package com.bellavo.gky.store;

import android.os.Bundle;

import com.bellavo.gky.PlainPageListActivity;
import com.bellavo.gky.R;
import com.model.http.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 某一状态的商城订单列表，extras：orderStatus(订单状态，逗号分隔)、title(标题)
 */
public class StoreOrderStatusActivity extends PlainPageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	protected TaskType getListTaskType() {
		return TaskType.TaskOrMethod_OrdersListOrders;
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("orderStatus", getIntent().getStringExtra("orderStatus"));
	}

	@Override
	protected String getItemTitle(JSONObject item) {
		return item.optString("shopName");
	}

	@Override
	protected String getItemContent(JSONObject item) {
		// The money is inserted as the raw string from the reply, not formatted to two decimals.
		return String.format(getString(R.string.store_order_status_item), item.optString("orderNum"), item.optString("money"));
	}
}
