/*
 * Builds the takeaway header by inflating one layout that holds a banner, a category grid, a shop
 * recommendation section and a hot goods section, and starts the three lower sections hidden.
 * Callers then feed each section a JSONArray through its own setter. Each setter shows its section
 * when the array has entries and hides it again when the array is null or empty, so a later call
 * can undo an earlier one. The two title setters forward a flag to the shop and goods sections and
 * need no particular order after construction.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset_unlinkage.BannerView;

import org.json.JSONArray;

public class TakeawayHeaderView extends FrameLayout {
	Context mContext;
	ViewGroup mGroupView;
	BannerView mBannerView;
	LifeNewHotShopView mHotShopView;
	LifeCustomView mCustomGoodsView;
    TakeawayModuleView mTakeawayModuleView;

	public TakeawayHeaderView(Context context) {
		super(context);
		initView(context);
	}

	public TakeawayHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		// Because the root is passed, the layout is attached to this FrameLayout and the returned
		// group is this view itself.
		mGroupView = (ViewGroup) inflate(mContext, R.layout.takeaway_headerview, this);
		mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
		mBannerView.setType(3);
		// The cast requires the banner's parent in takeaway_headerview to be a LinearLayout; any
		// other parent throws ClassCastException during construction.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
		// Overrides whatever height the XML gives with the value computed by
		// Utils.realUnlinkageBannerHeight for this context.
		layoutParams.height = Utils.realUnlinkageBannerHeight(context);
		mBannerView.setLayoutParams(layoutParams);
        //快送品类
        mTakeawayModuleView = (TakeawayModuleView) mGroupView.findViewById(R.id.takeawayModuleView);
        // Stays hidden until setHotShopType receives a non-empty array.
        Utils.setViewStatus(mTakeawayModuleView, View.GONE);
		//名店推荐
		mHotShopView = (LifeNewHotShopView) mGroupView.findViewById(R.id.lifeShopGuideView);
		Utils.setViewStatus(mHotShopView, View.GONE);
		 //热销单品
		mCustomGoodsView = (LifeCustomView) mGroupView.findViewById(R.id.customGoodsView);
		// The display type is set once here, before any data reaches the goods view.
		mCustomGoodsView.setType(LifeCustomView.LifeCustomViewType.takeaway);
		Utils.setViewStatus(mCustomGoodsView, View.GONE);
	}

	/**
	 * 设置名店推荐标题显示
	 */
	public void setHotShopViewTopViewVisible(boolean visible) {
		mHotShopView.setHeadViewStatus(visible);
	}
	
	/**
	 * 设置热销单品标题显示
	 */
	public void setCustomGoodsViewTopViewVisible(boolean visible) {
		mCustomGoodsView.setHeadViewStatus(visible);
	}
	
    public void setHotShopType(JSONArray typeArray) {
    	
    	if (null == mTakeawayModuleView) {
			return;
		}
    	
    	// With an empty array the grid is hidden and keeps its old data; with three entries it is
    	// shown and all three are handed to the grid.
    	if(null == typeArray || typeArray.length() == 0){
    		Utils.setViewStatus(mTakeawayModuleView, View.GONE);
    		return ;
    	}
    	Utils.setViewStatus(mTakeawayModuleView, View.VISIBLE);
    	mTakeawayModuleView.setData(typeArray);
    	
    }
    
	/**
	 * 设置banner
	 */
	public void setBannerList(JSONArray bannerArray, JSONArray launchPageadArray){
		if (null != mBannerView) {
			// The banner always receives the data, even a null or empty bannerArray, together with
			// launchPageadArray; only the visibility below depends on bannerArray.
			mBannerView.setData(bannerArray, launchPageadArray);
			if (bannerArray == null || bannerArray.length() == 0) {
				Utils.setViewStatus(mBannerView, View.GONE);
			} else {
				Utils.setViewStatus(mBannerView, View.VISIBLE);
			}
		}
	}
	
	/**
	 * 名店推荐
	 */
	public void setHotShopList(JSONArray hotShopArray){
		if (null == mHotShopView) {
			return;
		}
		
		if(null == hotShopArray || hotShopArray.length() == 0){
			Utils.setViewStatus(mHotShopView, View.GONE);
			return ;
		}
		Utils.setViewStatus(mHotShopView, View.VISIBLE);
		mHotShopView.setData(hotShopArray);
	}
	
	/**
	 * 热销单品
	 */
	public void setCustomGoodsView(JSONArray customGoodsArray, String cityid){
		// Unlike setHotShopType and setHotShopList, this does not check the view for null and uses
		// the one found in initView directly; cityid is passed along unchanged.
		if(null == customGoodsArray || customGoodsArray.length() == 0){
			Utils.setViewStatus(mCustomGoodsView, View.GONE);
			return ;
		}
		Utils.setViewStatus(mCustomGoodsView, View.VISIBLE);
		mCustomGoodsView.setDataList(customGoodsArray, cityid);
	}
	
}
