/*
 * Assembles the fair home header from one layout: a banner, a three-tile module strip, a fine-shop
 * row and a cultural list. Every section except the banner starts hidden. Each data setter shows
 * its section only for a non-empty array and hides it otherwise. setGoodsType only forwards its
 * array to the module strip, which uses it when a tile is tapped.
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

public class FairHomeHeaderView extends FrameLayout{
	Context mContext;
	ViewGroup mGroupView;
	BannerView mBannerView;//广告图
	ViewGroup mCulturalCreativeView;//文创
	LifeCulturalCreativeModuleView mCulturalCreativeModuleView;// 文创3个模块
	FairFineShopView mFineShopView;
	LifeCustomView mCulturalView;
	
	public FairHomeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public FairHomeHeaderView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		// With this frame as root and attach on, inflate returns this frame itself, so mGroupView
		// and this are the same view.
		mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.activity_fair_home_header_view, this);
		mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
		mBannerView.setType(3);
		// The cast requires the banner's parent in the layout to be a LinearLayout; its height is
		// replaced by the value Utils computes for the context.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
		params.height = Utils.realUnlinkageBannerHeight(context);
		mBannerView.setLayoutParams(params);
		mCulturalCreativeView = (ViewGroup) mGroupView.findViewById(R.id.ll_cultural_creative);
		mCulturalCreativeModuleView = (LifeCulturalCreativeModuleView) mGroupView.findViewById(R.id.lifeCulturalCreativeModuleView);
		Utils.setViewStatus(mCulturalCreativeModuleView, View.GONE);
		mFineShopView = (FairFineShopView) mGroupView.findViewById(R.id.fine_shop_view);
		Utils.setViewStatus(mFineShopView, View.GONE);
		mCulturalView = (LifeCustomView) mGroupView.findViewById(R.id.customCulturanView);
		mCulturalView.setType(LifeCustomView.LifeCustomViewType.cultural);
		Utils.setViewStatus(mCulturalView, View.GONE);
	}
	
	public void setBannerList(JSONArray mBannerList, JSONArray shopArray){
		if (mBannerView != null) {
			// Data is passed before the visibility check, so an empty or null list still reaches
			// the banner before it is hidden.
			mBannerView.setData(mBannerList, shopArray);
			if (mBannerList == null || mBannerList.length() == 0) {
				Utils.setViewStatus(mBannerView, View.GONE);
			} else {
				Utils.setViewStatus(mBannerView, View.VISIBLE);
			}
		}
	}
	
	public void setModuleViewData(JSONArray mModuleList){
		if (mModuleList != null && mModuleList.length() != 0) {
			Utils.setViewStatus(mCulturalCreativeModuleView, View.VISIBLE);
			mCulturalCreativeModuleView.setModuleList(mModuleList);
		} else {
			Utils.setViewStatus(mCulturalCreativeModuleView, View.GONE);
		}
	}
	
	public void setGoodsType(JSONArray goodsType){
		mCulturalCreativeModuleView.setGoodsType(goodsType);
	}
	
	public void setFineShopViewData(JSONArray mFieShopList){
		if (mFineShopView != null) {
			if (mFieShopList == null || mFieShopList.length() == 0) {
				Utils.setViewStatus(mFineShopView, View.GONE);
			} else {
				// Cards are rebuilt before the row is made visible, so it is not shown with the
				// previous list.
				mFineShopView.setImageItems(mFieShopList);
				Utils.setViewStatus(mFineShopView, View.VISIBLE);
			}
		}
	}
	
	public void setCulturalViewData(JSONArray culturalList) {
		if (culturalList != null && culturalList.length() != 0) {
			Utils.setViewStatus(mCulturalView, View.VISIBLE);
			mCulturalView.setDataList(culturalList);
		} else {
			Utils.setViewStatus(mCulturalView, View.GONE);
		}
	}
}
