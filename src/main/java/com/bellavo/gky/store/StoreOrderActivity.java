/*
 * Shows the user's orders, each with its goods, its total, a cancel button and a remind button.
 * The list reply fills mOrderList. A cancel tap passes the order number to the inherited
 * showPopUpWindows. This class overrides cancelOrderFinish to show a toast and reload. A remind
 * tap requests a reminder unless the order already has a remindDate. A successful reminder also
 * reloads, so the new state appears. Every reload replaces mOrderList as a whole.
 */
package com.bellavo.gky.store;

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
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单：订单列表，每个订单可取消(选择原因)和催一下
 */
public class StoreOrderActivity extends StoreOrderBaseActivity {

	/**
	 * Orders from the latest list reply. The list is empty while this is null, before any reply or
	 * when "items" is missing.
	 */
	private JSONArray mOrderList;
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_order);
		setTitleText(R.string.store_order_title);

		// 取消订单的原因
		mReasonList = new JSONArray();
		// mReasonList is inherited. It gets one entry per string in the resource array, in
		// resource order.
		for (String reason : getResources().getStringArray(R.array.store_cancel_reasons)) {
			mReasonList.put(reason);
		}

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mOrderList == null ? 0 : mOrderList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreOrderActivity.this, R.layout.listcell_store_order, null);
				}
				final JSONObject order = mOrderList.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(order.optString("shopName"));
				((TextView) convertView.findViewById(R.id.tv_order_number)).setText(getString(R.string.groupbuying_order_number) + order.optString("orderNum"));
				LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.ll_goods);
				// Rows are recycled, so the goods views left by the previously shown order must be
				// removed, or they would pile up under this order.
				goodsLayout.removeAllViews();
				JSONArray goodsArr = order.optJSONArray("goods");
				// A missing "goods" array leaves the order with no goods rows. In each goods row,
				// a missing price shows as 0.00 and the count shows as X followed by the number,
				// such as X2.
				for (int i = 0; goodsArr != null && i < goodsArr.length(); i++) {
					JSONObject goods = goodsArr.optJSONObject(i);
					View goodsView = View.inflate(StoreOrderActivity.this, R.layout.store_order_list_item, null);
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_name)).setText(goods.optString("goodsName"));
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_color)).setText(goods.optString("colour"));
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_size)).setText(goods.optString("spec"));
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_price)).setText(getString(R.string.money_sigh)
							+ new DecimalFormat("0.00").format(goods.optDouble("price", 0)));
					((TextView) goodsView.findViewById(R.id.store_my_order_goods_sum)).setText("X" + goods.optInt("number"));
					ImageLoader.getInstance().displayImage(goods.optString("image"),
							(ImageView) goodsView.findViewById(R.id.store_my_order_goods_images), ImageLoaderConfigs.displayImageOptionsBg);
					goodsLayout.addView(goodsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				((TextView) convertView.findViewById(R.id.tv_order_money)).setText(getString(R.string.store_total_price)
						+ getString(R.string.money_sigh) + new DecimalFormat("0.00").format(order.optDouble("money", 0)));

				// Listeners are set again on every getView call, so a recycled row acts on the
				// order it now shows and not on the order it showed before.
				convertView.findViewById(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopUpWindows(v, order.optString("orderNum"));
					}
				});
				TextView hurryView = (TextView) convertView.findViewById(R.id.tv_hurry_up);
				// btnStatusChange gets the same order object that the remind listener below
				// captures.
				btnStatusChange(hurryView, order);
				hurryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 已催过的订单不再催
						if (!com.util.Utils.isTextEmptyNull(order.optString("remindDate"))) {
							return;
						}
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("orderNum", order.optString("orderNum"));
						showDialogCustom(1001);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopAndOrdersRemindOrders, params, StoreOrderActivity.this);
					}
				});
				return convertView;
			}
		});

		loadOrders();
	}

	/**
	 * The first load, a finished cancel and a successful reminder all use this method. Each call
	 * shows the progress dialog, and the reply replaces the whole list.
	 */
	private void loadOrders() {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersListOrders, null, this);
	}

	@Override
	protected void cancelOrderFinish() {
		Toast.makeText(this, R.string.store_cancel_order_success, Toast.LENGTH_SHORT).show();
		loadOrders();
	}

	@Override
	public void taskFinished(TaskType taskType, Object resultData, boolean canceled) {
		// Error results from cancel requests get no toast here. Every other error result shows its
		// message before the base class sees the result.
		if (resultData instanceof Error && taskType != TaskType.TaskOrMethod_CancelOrders) {
			Toast.makeText(this, ((Error) resultData).getMessage(), Toast.LENGTH_SHORT).show();
		}
		super.taskFinished(taskType, resultData, canceled);
		// Null and error results stop after the base class has run, so the list keeps its last
		// contents.
		if (resultData == null || resultData instanceof Error) {
			return;
		}
		switch (taskType) {
			case TaskOrMethod_OrdersListOrders:
				if (resultData instanceof JSONObject) {
					mOrderList = ((JSONObject) resultData).optJSONArray("items");
					mAdapter.notifyDataSetChanged();
					// The empty view shows when "items" is missing or has zero entries.
					findViewById(R.id.tv_empty).setVisibility(mOrderList == null || mOrderList.length() == 0 ? View.VISIBLE : View.GONE);
				}
				break;
			case TaskOrMethod_ShopAndOrdersRemindOrders:// 催单后重新加载，显示已催单
				Toast.makeText(this, R.string.store_orders_hurryup_success, Toast.LENGTH_SHORT).show();
				loadOrders();
				break;
			default:
				break;
		}
	}
}
