/*
 * Confirmation screen after a store order. It shows the deal number when one is passed and offers
 * two exits: to the order list, or back to the store.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.store.StoreOrderActivity;

/**
 * 商城下单完成(货到付款提交后或在线支付完成后)
 * <p>
 * 参数：dealNumber 交易号，可没有
 */
public class StorePayFinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_pay_finish);
		setTitleText(R.string.store_order_success);

		String dealNumber = getIntent().getStringExtra("dealNumber");
		// The deal number line is made visible only when the extra is non-empty; otherwise it
		// keeps its layout state.
		if (!Utils.isTextEmptyNull(dealNumber)) {
			TextView dealView = (TextView) findViewById(R.id.tv_deal_number);
			dealView.setText(getString(R.string.store_deal_number) + dealNumber);
			dealView.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.tv_look_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StorePayFinishActivity.this, StoreOrderActivity.class));
				// This screen finishes after opening the order list, so Back from the order list
				// does not return here.
				finish();
			}
		});
		findViewById(R.id.tv_back_store).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭商城中打开的页面，回到商城首页
				((CreatESchoolApp) getApplication()).finishActivityListStore();
				finish();
			}
		});
	}
}
