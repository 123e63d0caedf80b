/*
 * Shows four fixed tiles, and setModuleList loads their images from the first four module entries.
 * Tapping the first tile opens the today-special screen. The other tiles open a store detail
 * screen with the nativeCode of the module entry at the same zero-based index, but only when a
 * non-empty goods type list has been set. The view's height is derived from the screen width.
 */
package com.bellavo.gky.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.ImageLoadHelper;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreDetailActivity;
import com.bellavo.gky.store.StoreTodaySpecialActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetModuleView extends FrameLayout{

	Context mContext;
	View mGroupView;
	JSONArray mModuleList;
	JSONArray mGoodsTypeList;
	public HSStreetModuleView(Context context) {
		super(context);
		initView(context);
	}

	public HSStreetModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Image ids and group ids line up by index, and the loops below assume exactly four of each.
	 */
	public static final Integer[] moduleImgIds = 
        {
        	R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4,
        };
	public static final Integer[] groupIds = 
		{
			R.id.group_1, R.id.group_2, R.id.group_3, R.id.group_4,
	};
	
	private void initView(final Context aContext) {
		mContext = aContext;
		mGroupView = View.inflate(mContext, R.layout.group_newphase_hsstreet_module, null);
		// Example: at 1080px width, half = 1080 × 0.625 / 2 = 337.5, then 337.5 + 225 = 562.5
		// truncates to 562, and 11dp at density 3 adds 33, giving 595px.
		double half = (mContext.getResources().getDisplayMetrics().widthPixels 
				* 0.625) / 2.0;
		int height = (int)(half + (1/1.5) * half) + Utils.dipToPixels(mContext, 11);
		addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
		// Each group gets its own listener instance, and every instance reads the same outer
		// fields at click time.
		for (int i = 0; i < 4; i++) mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
	}
	
	/**
	 * Tiles 2 to 4 do nothing on click until this holds a non-empty list.
	 */
	public void setGoodsTypeList(JSONArray list) {
		mGoodsTypeList = list;
	}
	public void setModuleList(JSONArray aModuleList) {
		// Null or empty input is ignored, which keeps the previous images and module list.
		if (aModuleList == null || aModuleList.length() == 0) return;
		
		mModuleList = aModuleList;
		for (int i = 0; i < 4; i++) {
			// Tiles past the end of the list get the placeholder through an empty URL; a two-entry
			// list leaves tiles 3 and 4 as placeholders.
			if (i > (aModuleList.length() - 1)) {
				ImageLoadHelper.loadImage(mContext, (ImageView)mGroupView.findViewById(moduleImgIds[i]), "", ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				continue;
			}
			
			JSONObject obj = aModuleList.optJSONObject(i);
			if (obj == null) {
				ImageLoadHelper.loadImage(mContext, (ImageView)mGroupView.findViewById(moduleImgIds[i]), "", ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				continue;
			}
			ImageLoadHelper.loadImage(mContext, (ImageView)mGroupView.findViewById(moduleImgIds[i]), obj.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
		}
	}
	
	class OnItemClick implements OnClickListener {
		
		public void onClick(View v) {
			// The first tile works without module data, while the others return until
			// setModuleList has stored a list.
			if (mModuleList == null && v.getId() != R.id.group_1) return;
			switch (v.getId()) {
			case R.id.group_1:
				mContext.startActivity(new Intent(mContext, StoreTodaySpecialActivity.class));
				break;
			case R.id.group_2:
				// group_2 reads entry 1, group_3 entry 2 and group_4 entry 3, so the tile order
				// matches the module order.
				JSONObject ob2 = mModuleList.optJSONObject(1);
				if (ob2 == null) break;
				if (mGoodsTypeList != null && mGoodsTypeList.length() > 0) {
					Intent intent = new Intent(mContext, StoreDetailActivity.class);
                	intent.putExtra("nativeCode", ob2.optInt("nativeCode"));
                	// The store screen receives storeGoods 1 and the whole goods type list as a
                	// JSON string under "Data".
                	intent.putExtra("storeGoods", 1);
                	intent.putExtra("Data", mGoodsTypeList.toString());
                	mContext.startActivity(intent);
				}
				break;
			case R.id.group_3:
				JSONObject ob3 = mModuleList.optJSONObject(2);
				if (ob3 == null) break;
				if (mGoodsTypeList != null && mGoodsTypeList.length() > 0) {
					Intent intent = new Intent(mContext, StoreDetailActivity.class);
                	intent.putExtra("nativeCode", ob3.optInt("nativeCode"));
                	intent.putExtra("storeGoods", 1);
                	intent.putExtra("Data", mGoodsTypeList.toString());
                	mContext.startActivity(intent);
				}
				break;
			case R.id.group_4:
				JSONObject ob4 = mModuleList.optJSONObject(3);
				if (ob4 == null) break;
				if (mGoodsTypeList != null && mGoodsTypeList.length() > 0) {
					Intent intent = new Intent(mContext, StoreDetailActivity.class);
                	intent.putExtra("nativeCode", ob4.optInt("nativeCode"));
                	intent.putExtra("storeGoods", 1);
                	intent.putExtra("Data", mGoodsTypeList.toString());
                	mContext.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
		
	}
}
