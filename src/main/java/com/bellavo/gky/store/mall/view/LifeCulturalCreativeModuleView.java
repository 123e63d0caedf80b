/*
 * Shows three image tiles from a module array and, when a tile is tapped, opens a goods detail or
 * shop goods screen chosen by that module's type field. Construction sizes the tile area from the
 * screen width and attaches one click handler per tile. setModuleList loads the images and keeps
 * the array the handler reads at tap time, and setGoodsType stores an optional array passed on to
 * the detail screen.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreDetailActivity;
import com.bellavo.gky.store.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCulturalCreativeModuleView extends FrameLayout{
	JSONArray mModuleList;
	ViewGroup mGroupView;
	Context mContext;
	JSONArray mGoodsType;
	
	/**
	 * Parallel arrays: index i holds the i-th tile's clickable group and its image, matching
	 * module i.
	 */
	public static final Integer[] groupIds = {R.id.group_1, R.id.group_2, R.id.group_3};
	public static final Integer[] moduleImgIds = {R.id.image_1, R.id.image_2, R.id.image_3};
	
	
	public LifeCulturalCreativeModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LifeCulturalCreativeModuleView(Context context) {
		super(context);
		initView(context);
	}
	
	public LifeCulturalCreativeModuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_unlinkage_cultural_creative_module, this);
		
		LayoutParams params = (FrameLayout.LayoutParams)mGroupView.findViewById(R.id.group_0).getLayoutParams();
		// Width is the screen width less 34 raw pixels. The height scales it by two fixed factors
		// and adds 10dp; for example, 1080 px gives 1046 * 0.4604 ≈ 481 px plus 10dp.
		int width = context.getResources().getDisplayMetrics().widthPixels - 13 * 2 - 8;
		params.height = (int) (width * 0.5102639296187683 * 0.9022988505747126) + Utils.dipToPixels(mContext, 10);
		mGroupView.findViewById(R.id.group_0).setLayoutParams(params);
		
		for (int i = 0; i < 3; i++) {
			mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
		}
	}
	
	public void setModuleList(JSONArray moduleList){
		// A null or empty array changes nothing, so the previous images and module list stay in
		// place.
		if (moduleList != null && moduleList.length() != 0) {
			mModuleList = moduleList;
			for (int i = 0;i < 3; i++) {
				if (i > moduleList.length()) {
					ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
				} else {
					// Entries that are absent or not JSON objects get an empty URL with the
					// background display options.
					JSONObject module = moduleList.optJSONObject(i);
					if (module == null) {
						ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
					} else {
						ImageLoader.getInstance().displayImage(module.optString("image"), (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
					}
				}
			}
		}
	}
	
	public void setGoodsType(JSONArray goodsType){
		mGoodsType = goodsType;
	}
	
	/**
	 *	type :0商品详情	 2 店铺商品更多详情
	 */
	private void onclickStartActivity(JSONObject obj){
		Intent intent = null;
		// A missing type reads as 0 and opens the goods detail screen; types 1, 3, 4 and any other
		// value start nothing.
		switch (obj.optInt("type")) {
		case 0:
			intent = new Intent(mContext, StoreDetailActivity.class);//商品详情
			intent.putExtra("nativeCode", obj.optInt("nativeCode"));
			intent.putExtra("storeGoods", 1);
			if (mGoodsType != null) {
				// Goods types are sent as JSON text when set; otherwise the module list is sent in
				// their place.
				intent.putExtra("Data", mGoodsType.toString());
			} else {
				intent.putExtra("Data", mModuleList.toString());
			}
			intent.putExtra("advertType", "advertType");
			break;
		case 1:
			break;
		case 2:
			intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
			// Here the nativeCode value is read as a string and sent under the shopId key.
			intent.putExtra("shopId", obj.optString("nativeCode"));
			intent.putExtra("advertType", "advertType");
			break;
		case 3:
			break;
		case 4:
			break;
		}
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}
	
	class OnItemClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			JSONObject obj = null;
			// The tapped view's id selects module 0, 1 or 2.
			switch (v.getId()) {
			case R.id.group_1:
				obj = mModuleList.optJSONObject(0);
				break;
			case R.id.group_2:
				obj = mModuleList.optJSONObject(1);
				break;
			case R.id.group_3:
				obj = mModuleList.optJSONObject(2);
				break;
			}
			if (mModuleList != null && obj != null) {
				onclickStartActivity(obj);
			}
		}
	}

}
