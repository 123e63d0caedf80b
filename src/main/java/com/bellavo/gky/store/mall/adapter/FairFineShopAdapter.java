/*
 * Shows shop logos as square cells from a JSON array. setItems stores the array and refreshes the
 * list, getCount reports its length, and getView inflates or reuses a cell holding one ImageView,
 * sizes it from the screen width, and loads the logo from the element's nested "shopId" object.
 */
package com.bellavo.gky.store.mall.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairFineShopAdapter extends ContentAdapter {

	private Context mContext;
	private JSONArray mItems;

	public FairFineShopAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * getCount reads this array's length directly, so it must be set before the list first asks
	 * for its count.
	 */
	public void setItems(JSONArray jsonArray) {
		this.mItems = jsonArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// The ViewHolder kept in the view's tag saves repeating findViewById when a view is
		// recycled.
		if (view == null) {
			view = View.inflate(mContext, R.layout.fair_home_fine_shop_item, null);
			holder = new ViewHolder();
			holder.shop_iv = (ImageView) view.findViewById(R.id.shop_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
		int width = outMetrics.widthPixels;
		// The side is (screen width + 20) / 4 pixels, so on a 1080 px screen (1080 + 20) / 4 gives
		// 275 px.
		int w = (int) ((width + 20f) / 4);
		view.setLayoutParams(new LinearLayout.LayoutParams(w, w));

		JSONObject jo = mItems.optJSONObject(i).optJSONObject("shopId");

		// Any exception here is caught and logged, including a missing "shopId" object that leaves
		// jo null. The view is still returned without a logo.
		try {
			ImageLoader.getInstance().displayImage(jo.optString("logo"), holder.shop_iv, ImageLoaderConfigs.displayImageOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}


	class ViewHolder {

		ImageView shop_iv;

	}

}
