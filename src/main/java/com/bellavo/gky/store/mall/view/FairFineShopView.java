/*
 * Builds a horizontally scrolling row of shop cards under a fixed title, each showing a shop's
 * logo and name and opening StorePersonActivity for that shop when tapped. Construction hides the
 * title's "more" link and computes one slot width from the screen width. setImageItems then
 * rebuilds every card from a JSON array, keeping the array so tap handlers look up their shop when
 * tapped.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairFineShopView extends FrameLayout{
	JSONArray mItems;
	HorizontalScrollView mContainer_sl;
	LinearLayout mShopList_ll;
	/**
	 * Slot width in pixels: a third of the screen width less 20dp, computed once at construction.
	 */
	int mItemSize;
	private View mViewGroup;
	Context mContext;
	public FairFineShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public FairFineShopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public FairFineShopView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		// Inflated with no parent, so the layout root's own layout attributes are not applied;
		// addView then gives it this frame's default parameters.
		mViewGroup = LayoutInflater.from(context).inflate(R.layout.fair_home_fine_shop_view, null);
		addView(mViewGroup);
		
		TextView tv = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title);
		((TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore)).setVisibility(View.GONE);
		tv.setText(R.string.mall_fair_fine_shop_title);
		mContainer_sl =  (HorizontalScrollView) mViewGroup.findViewById(R.id.fine_shop_scroll);
		mShopList_ll =  (LinearLayout) mContainer_sl.findViewById(R.id.shop_list_ll);
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Example: a 1080 px wide screen at density 3 gives (1080 - 60) / 3 = 340 px per slot.
		mItemSize = (int) ((dm.widthPixels - Utils.dipToPixels(getContext(), 20)) / 3F);
	}

	public void setImageItems(JSONArray items){
		mItems = items;
		// Old cards are removed first, so each call replaces the row rather than appending to it.
		mShopList_ll.removeAllViews();
		for (int i = 0; i < items.length(); i++) {
			View itemView = View.inflate(mContext, R.layout.fair_home_fine_shop_item, null);
			View h_clickView = itemView.findViewById(R.id.h_view_id);
			ImageView shopImage = (ImageView) itemView.findViewById(R.id.shop_iv);
			
			// Cards are square. With the 340 px slot above at density 3, each side is 340 - 51 =
			// 289 px, and the logo height below becomes 289 - 135 = 154 px.
			int item_c_size = mItemSize - Utils.dipToPixels(getContext(), 17);
			LinearLayout.LayoutParams item_parms = new LinearLayout.LayoutParams(item_c_size, item_c_size);
			// Outer cards get a 10dp edge margin and inner gaps are 5dp; a single card gets 10dp
			// on both sides.
			item_parms.leftMargin = Utils.dipToPixels(getContext(), i == 0 ? 10 : 5);
			item_parms.rightMargin = Utils.dipToPixels(getContext(), i == items.length() - 1 ? 10 : 0);
			item_parms.bottomMargin = Utils.dipToPixels(getContext(), 8);
			itemView.setLayoutParams(item_parms);
			
			LinearLayout.LayoutParams si_parms = (LinearLayout.LayoutParams)shopImage.getLayoutParams();
			si_parms.topMargin = Utils.dipToPixels(getContext(), 7);
			si_parms.leftMargin = Utils.dipToPixels(getContext(), 10);
			si_parms.rightMargin = Utils.dipToPixels(getContext(), 10);
			si_parms.height = item_c_size - Utils.dipToPixels(getContext(), 45);
			shopImage.setLayoutParams(si_parms);
			
			
			
			JSONObject item = items.optJSONObject(i);
			// Each entry is expected to hold an object under "shopId" with name, logo and id
			// fields.
			JSONObject shop = item.optJSONObject("shopId");
			((TextView)itemView.findViewById(R.id.shop_name)).setText(shop.optString("name"));
			try {
				ImageLoader.getInstance().displayImage(shop.optString("logo"), shopImage, ImageLoaderConfigs.displayImageOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The index is captured, and the shop is read from mItems on tap.
			final int finalI = i;
			h_clickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject item = mItems.optJSONObject(finalI);
					JSONObject shop = item.optJSONObject("shopId");
					Intent intent = new Intent(mContext, StorePersonActivity.class);
					intent.putExtra("shopId", shop.optString("id"));
					mContext.startActivity(intent);
				}
			});
			mShopList_ll.addView(itemView);
		}
	}

}
