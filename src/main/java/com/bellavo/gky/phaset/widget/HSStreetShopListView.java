/*
 * Shows a titled grid of shops from a JSON array, where each entry wraps a "shop" object whose
 * image, name and id fill and drive one cell. initView builds the layout, adapter and click
 * handlers once at construction, and setShopList later swaps in the data and asks the adapter to
 * redraw. Tapping a cell opens that shop's page by id, and the "more" control opens the shop
 * category screen.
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
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreCategoryActivity;
import com.bellavo.gky.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetShopListView extends FrameLayout {

	Context mContext;
	View mGroupView;
	JSONArray mShopList;
	StaticGridView mGridView;
	ContentAdapter mGridAdapter;
	
	JSONArray mGoodsTypeList;
	
	public HSStreetShopListView(Context context) {
		super(context);
		initView(context);
	}

	public HSStreetShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		
		// Inflated with no parent, so its layout params come from the addView call below: full
		// width, height wrapping the grid, centred.
		mGroupView = ViewGroup.inflate(mContext, R.layout.group_newphase_hsstreet_shoplist, null);
		addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				// With no list yet, or an empty one, the grid has zero cells, so getView never
				// reads mShopList while it is null.
				if(mShopList==null || mShopList.length()<=0) return 0;
				return mShopList.length();
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_hsstreet_shoplist, null);
				}
				JSONObject item = mShopList.optJSONObject(position);
				// Only entries holding a non-null "shop" object fill the cell; any other entry
				// returns the view without binding an image or name.
				if(item!=null && item.has("shop")){
					JSONObject shop = item.optJSONObject("shop");
					if(shop!=null){
						// 图片
						ImageLoadHelper.loadImage(mContext, (ImageView) convertView.findViewById(R.id.imageview), 
								shop.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
						//名称
						((TextView) convertView.findViewById(R.id.tv_name)).setText(shop.optString("name"));
					}
				}
				return convertView;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// These guards mirror getView, so tapping an entry that lacks a "shop" object
				// opens nothing.
				if(mShopList==null || mShopList.length()==0) return;
				JSONObject item = mShopList.optJSONObject(position);
				if(item==null) return;
				JSONObject shop = item.optJSONObject("shop");
				if(shop==null) return;
				Intent it = new Intent(mContext, StorePersonActivity.class);
				// The shop id goes out as a string under "shopId"; optString returns a default
				// instead of throwing if "id" is absent.
				it.putExtra("shopId", shop.optString("id"));
				mContext.startActivity(it);
			}
		});
		
		
		// 更多商铺
		mGroupView.findViewById(R.id.group_service_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, StoreCategoryActivity.class);
				mContext.startActivity(it);
			}
		});
	}
	
	
	public void setShopList(JSONArray shopList){
		// Null or empty input is ignored, so the grid keeps the list it showed before, and an
		// empty array cannot clear it.
		if(shopList==null || shopList.length()==0){
			return;
		}
		this.mShopList = shopList;
		
		if(mGridAdapter!=null) mGridAdapter.notifyDataSetChanged();
	}

}
