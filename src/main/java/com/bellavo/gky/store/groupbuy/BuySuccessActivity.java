/*
 * Payment-success page with two exits: view the order's coupon code, or simply close.
 */
package com.bellavo.gky.store.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/**
 * 团购支付成功，可查看这笔订单的券码
 * <p>
 * 参数：orderId 团购订单id(字符串)
 */
public class BuySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_success);
		setTitleText(R.string.pay_success);

		findViewById(R.id.tv_car_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuySuccessActivity.this, ConsumerCarCodeActivity.class);
				// The orderId string is passed on as "id". This page then finishes, so going back
				// from the code page skips it.
				intent.putExtra("id", getIntent().getStringExtra("orderId"));
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
