/*
 * Confirmation page shown after an order is placed. It fills the name, order number and formatted
 * amount from intent extras. The pay button hands the order to the payment page and then closes
 * this page.
 */
package com.bellavo.gky.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/**
 * 商品详情(下单后的确认页)：显示商品名称、订单号和金额，点"立即支付"进入支付页
 */
public class CommodityDetails extends BaseActivity {

	/** 第三方服务订单在 common/saveNewOrders 下单时的资源类型 */
	private static final String THIRD_SERVICE_RESOURCE_TYPE = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.pay_commodity_details_title);
		// The extras "name", "orderNum" and "money" are read below. Money is a double that
		// defaults to 0 when absent and is formatted with the pay_commodity_money pattern.
		setContentView(R.layout.activity_commodity_details);

		((TextView) findViewById(R.id.tv_commodity_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tv_commodity_order_num)).setText(getIntent().getStringExtra("orderNum"));
		((TextView) findViewById(R.id.tv_commodity_money))
				.setText(String.format(getString(R.string.pay_commodity_money), getIntent().getDoubleExtra("money", 0)));
	}

	/**
	 * 立即支付：支付方式(pay_show)和支付类型(pay_type)交给支付页
	 */
	public void onPayClick(View view) {
		// pay_type falls back to the third-service goods type when the caller gave none, while the
		// resource type sent is always "3".
		PayWebActivity.startPayServer(this,
				getIntent().getIntExtra("pay_type", PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE),
				getIntent().getStringExtra("orderNum"), THIRD_SERVICE_RESOURCE_TYPE,
				getIntent().getStringExtra("pay_show"));
		// Finishing here means that returning from the payment page does not land on this
		// confirmation again.
		finish();
	}
}
