/*
 * Shows a grid of liked goods from a JSON array in which each entry wraps a "goods" object. Its
 * image, name and price fill a cell, and tapping a cell opens the goods details screen with that
 * goods id as "shopId". setGoodsList stores the array and refreshes the adapter. The grid only
 * exists when the view is built through the XML constructor, which calls initView.
 */
package com.bellavo.gky.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetLikeView extends FrameLayout{

	Context mContext;
	View mGroupView;
	StaticGridView mGridView;
	JSONArray mGoodsList;
	public HSStreetLikeView(Context context) {
		super(context);
	}
	public HSStreetLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(final Context aContext) {
		mContext = aContext;
		mGroupView = View.inflate(aContext, R.layout.group_newphase_hsstreet_like, null);
		
		// Full width with wrapped height, so the grid's own height decides the view's size.
		addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mGridView = (StaticGridView)mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Stops silently when there is no list, no entry at the position, or no "goods"
				// object.
				if (mGoodsList == null || mGoodsList.length() == 0) return;
				JSONObject obj = mGoodsList.optJSONObject(position);
				if (obj == null) return;
				obj = obj.optJSONObject("goods");
				if (obj == null) return;
				Intent intent = new Intent(aContext, StoreGoodsMoreDetailsActivity.class);
				intent.putExtra("shopId", obj.optString("id"));
        		aContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Field initializers run before the constructor body, so the adapter is already set when
	 * initView attaches it.
	 */
	ContentAdapter mGridAdapter = new ContentAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.itemcell_newphase_hsstreet_like, null);
				// Image height is half of the screen width minus 30dp; at 1080px and density 3
				// that is (1080 - 90) / 2 = 495px. It is set only on newly inflated cells.
				convertView.findViewById(R.id.group_img).setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						(mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 30)) / 2));
			}
			
			// getView runs only when getCount is above zero, which requires a non-null list.
			JSONObject obj = mGoodsList.optJSONObject(position);
			// A missing or non-object "goods" entry returns the reused cell unchanged, so it may
			// still show an earlier item.
			if (obj == null || !obj.has("goods")) return convertView;
			JSONObject goods = obj.optJSONObject("goods");
			if (goods == null) return convertView;
			
			ImageLoadHelper.loadImage(mContext, (ImageView)convertView.findViewById(R.id.imageview), goods.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
			((TextView)convertView.findViewById(R.id.tv_name)).setText(goods.optString("name"));
			((TextView)convertView.findViewById(R.id.tv_prices)).setText("¥" + 
					(goods.has("price") ? new DecimalFormat("0.00").format(goods.optDouble("price")) : new DecimalFormat("0.00").format(goods.optDouble("money")) ));
			return convertView;
		}
		
		public int getCount() {
			if (mGoodsList == null || mGoodsList.length() <= 0) return 0;
			
			return mGoodsList.length();
		}
	};
	
	/**
	 * 设置猜你喜欢
	 */
	public void setGoodsList(JSONArray aGoodsList) {
		// Null or empty input is ignored and the previous list stays shown.
		if (aGoodsList == null || aGoodsList.length() == 0) return;
		
		mGoodsList = aGoodsList;
		if (mGridAdapter != null) mGridAdapter.notifyDataSetChanged();
	}
}
