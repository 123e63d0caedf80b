/*
 * Lists a shop's discount options as single-choice rows and ticks the selected one. getItem
 * classifies each option object by which key it holds. getView uses that type to pick the label
 * and the key whose value is shown as the amount deducted. The selection is kept in
 * discountPosition, and changing it does not refresh the list by itself.
 */
package com.bellavo.gky.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单页一个店铺的优惠列表（满减、折扣、首单立减），单选
 */
public class DiscountAdapter extends BaseAdapter {

	/** 优惠类型 */
	public enum DiscountType {
		FullDiscount, Discount, IsFirst, NoDiscount
	}

	private JSONArray mOptions; // 每项为 {"fullDiscount"|"discount"|"isFirst": "优惠金额"}
	private Context mContext;
	private JSONObject mObj; // 店铺数据

	/** 当前选中的优惠，默认第一项 */
	public int discountPosition = 0;

	public DiscountAdapter(JSONArray options, Context context, JSONObject obj) {
		mOptions = options;
		mContext = context;
		mObj = obj;
	}

	/**
	 * Only stores the index. The caller must call notifyDataSetChanged for the tick to move.
	 */
	public void setCurrentPosition(int position) {
		discountPosition = position;
	}

	/**
	 * Returns the shop object passed to the constructor; the adapter itself never reads it.
	 */
	public JSONObject getObj() {
		return mObj;
	}

	@Override
	public int getCount() {
		return mOptions == null ? 0 : mOptions.length();
	}

	/**
	 * @return 该项的优惠类型；没有该项时为 NoDiscount
	 */
	@Override
	public DiscountType getItem(int position) {
		JSONObject option = mOptions == null ? null : mOptions.optJSONObject(position);
		if (option == null) {
			return DiscountType.NoDiscount;
		}
		// The keys are tested in this order, so an option holding both fullDiscount and discount
		// counts as FullDiscount.
		if (option.has("fullDiscount")) {
			return DiscountType.FullDiscount;
		}
		if (option.has("discount")) {
			return DiscountType.Discount;
		}
		if (option.has("isFirst")) {
			return DiscountType.IsFirst;
		}
		return DiscountType.NoDiscount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_store_discount, null);
		}
		// mOptions needs no null check here, because getCount returns 0 when it is null and so no
		// rows are requested.
		JSONObject option = mOptions.optJSONObject(position);
		String name = "";
		String money = "";
		// Example: {"discount":"5"} gives the rate label and the text "-" + money_sigh + "5". A
		// NoDiscount row keeps both strings empty and shows only the minus and the sign.
		switch (getItem(position)) {
			case FullDiscount:
				name = mContext.getString(R.string.store_discount_full);
				money = option.optString("fullDiscount");
				break;
			case Discount:
				name = mContext.getString(R.string.store_discount_rate);
				money = option.optString("discount");
				break;
			case IsFirst:
				name = mContext.getString(R.string.store_discount_first);
				money = option.optString("isFirst");
				break;
			default:
				break;
		}
		((TextView) convertView.findViewById(R.id.tv_discount_name)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_discount_money)).setText("-" + mContext.getString(R.string.money_sigh) + money);
		((ImageView) convertView.findViewById(R.id.iv_discount_select)).setImageResource(
				position == discountPosition ? R.drawable.list_red_option_tick : R.drawable.list_option_no);
		return convertView;
	}
}
