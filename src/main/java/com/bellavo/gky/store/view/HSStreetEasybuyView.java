/*
 * Shows a titled two-column goods grid on the life home page, fed by one of four data sources.
 * Each init method passes a type, a title and an item array to setData, which stores them and
 * refreshes the grid. The grid's getView and click handler read the same mDataList and mType.
 * Items may wrap their goods in a "goods" object, and getGoods unwraps it for both drawing and
 * clicks. Only the group-buy source shows the more link, which opens the group-buy list.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreGoodsMoreDetailsActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyDetailActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyListActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生活首页的商品橱窗：标题加两列商品格子，用于推荐类目、团购、二手特卖和自定义商品
 */
public class HSStreetEasybuyView extends LinearLayout {

	private Context mContext;
	private TextView mTitleTV;
	private TextView mMoreTV;
	private StaticGridView mGridView;
	private ContentAdapter mAdapter;
	/** recommendType、easybuy、secondaryMarket 或 customGoods */
	private String mType;
	/**
	 * Null until an init method runs, and the grid shows no cells until then.
	 */
	private JSONArray mDataList;

	public HSStreetEasybuyView(Context context) {
		super(context);
		initView(context);
	}

	public HSStreetEasybuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		setOrientation(VERTICAL);
		// Inflated without a parent, then added as this layout's child at full width.
		View viewGroup = LayoutInflater.from(context).inflate(R.layout.custom_easybuying_layout, null);
		addView(viewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTitleTV = (TextView) viewGroup.findViewById(R.id.titleTV);
		mMoreTV = (TextView) viewGroup.findViewById(R.id.moreTV);
		// Hidden by default; only initEasyBuyData makes it visible.
		mMoreTV.setVisibility(View.GONE);
		mGridView = (StaticGridView) viewGroup.findViewById(R.id.grideview);
		mGridView.setNumColumns(2);
		mGridView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.itemcell_hsstreet_easybuy, null);
				}
				JSONObject item = mDataList.optJSONObject(position);
				if (item != null) {
					// Fields are read from the unwrapped goods. The title comes from name when
					// that key exists, otherwise from goodName.
					JSONObject goods = getGoods(item);
					ImageLoader.getInstance().displayImage(goods.optString("image"),
							(ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_name)).setText(
							goods.has("name") ? goods.optString("name") : goods.optString("goodName"));
					// The price falls back from price to minPrice to money. For example, a
					// group-buy item with only minPrice 9.9 shows the sign followed by 9.90.
					double price = goods.has("price") ? goods.optDouble("price")
							: goods.has("minPrice") ? goods.optDouble("minPrice") : goods.optDouble("money");
					((TextView) convertView.findViewById(R.id.tv_price)).setText(
							mContext.getString(R.string.money_sigh) + new DecimalFormat("0.00").format(price));
				}
				return convertView;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = mDataList == null ? null : mDataList.optJSONObject(position);
				if (item == null) {
					return;
				}
				JSONObject goods = getGoods(item);
				// easybuy opens the group-buy detail with a long id. recommendType and customGoods
				// open the goods detail with goodId or id under "shopId". secondaryMarket cells do
				// nothing on tap.
				if ("easybuy".equals(mType)) {
					mContext.startActivity(new Intent(mContext, GroupBuyDetailActivity.class).putExtra("id", goods.optLong("id")));
				} else if ("recommendType".equals(mType) || "customGoods".equals(mType)) {
					Intent intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
					intent.putExtra("shopId", goods.has("goodId") ? goods.optString("goodId") : goods.optString("id"));
					mContext.startActivity(intent);
				}
			}
		});
	}

	/** 条目可能把商品包在 "goods" 中 */
	private JSONObject getGoods(JSONObject item) {
		JSONObject goods = item.optJSONObject("goods");
		// An item without a "goods" object is itself the goods.
		return goods != null ? goods : item;
	}

	private void setData(String type, String title, JSONArray list) {
		// mType is set together with the data, so clicks follow the source currently shown.
		mType = type;
		mTitleTV.setText(title);
		mDataList = list;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 推荐类目
	 *
	 * @param goodsType 推荐类目，其 "goods" 为商品列表，"name" 为标题
	 * @param typeList  商品分类列表
	 */
	public void initRecommendTypeAndMoreType(String type, JSONObject goodsType, JSONArray typeList) {
		// typeList is not used. An empty or missing name falls back to the default recommend
		// title.
		String title = goodsType.optString("name");
		setData(type, title.length() > 0 ? title : mContext.getString(R.string.life_recommend_type), goodsType.optJSONArray("goods"));
	}

	/**
	 * 团购，更多进入团购列表
	 */
	public void initEasyBuyData(String type, JSONArray list) {
		setData(type, mContext.getString(R.string.life_easy_title), list);
		// No other method hides the link again, so it stays visible for the life of this view.
		mMoreTV.setVisibility(View.VISIBLE);
		mMoreTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, GroupBuyListActivity.class));
			}
		});
	}

	/**
	 * 二手特卖
	 */
	public void initSecondaryMarketData(String type, JSONArray list) {
		setData(type, mContext.getString(R.string.life_secondary_market), list);
	}

	/**
	 * 自定义商品
	 */
	public void initCustomGoods(JSONArray list, String name) {
		// The type is fixed to customGoods, so taps open the goods detail page.
		setData("customGoods", name, list);
	}
}
