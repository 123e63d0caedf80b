/*
 * Lists the user's group-buy orders with their verify codes. PlainPageListActivity runs the list,
 * and this class supplies the task type, each row's title and content text, and the page a click
 * opens.
 */
package com.bellavo.gky.store.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellavo.gky.PlainPageListActivity;
import com.bellavo.gky.R;
import com.model.http.TaskType;

import org.json.JSONObject;

/**
 * 我的卡券：团购订单及其消费码
 */
public class MyCarDollar extends PlainPageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.mycardollar_title);
	}

	@Override
	protected TaskType getListTaskType() {
		return TaskType.TaskOrMethod_GroupBuyingListOrder;
	}

	@Override
	protected String getItemTitle(JSONObject item) {
		return item.optString("goodsName");
	}

	@Override
	protected String getItemContent(JSONObject item) {
		// verifyCode is inserted as given into mycardollar_code.
		return String.format(getString(R.string.mycardollar_code), item.optString("verifyCode"));
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 打开团购订单详情
		JSONObject item = getClickedItem(position);
		if (item != null) {
			// The order id is passed as a long under "id".
			startActivity(new Intent(this, GourpBuyOrderInfoActivity.class).putExtra("id", item.optLong("id")));
		}
	}
}
