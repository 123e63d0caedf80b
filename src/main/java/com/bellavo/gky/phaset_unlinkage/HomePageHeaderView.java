/*
 * A composite list header that inflates a layout into itself and exposes a banner and a
 * service-module view, with setters that pass JSON data to each. The banner's height is fixed at
 * construction from Utils.realUnlinkageBannerHeight.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageHeaderView extends FrameLayout{

	
	ViewGroup mGroupView;
	Context mContext;
	BannerView mBannerView;
	HomepageServiceModuleView mServiceView;
	
	public HomePageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public HomePageHeaderView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		// Passing this as the root attaches the inflated layout to this FrameLayout, and inflate
		// returns that root, so mGroupView is this view.
		mGroupView = (ViewGroup) View.inflate(context, R.layout.unlinkage_homepage_headerview, this);
		
		mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
		mServiceView = (HomepageServiceModuleView) mGroupView.findViewById(R.id.service);
		
		mBannerView.setType(0);
		// The cast requires the banner's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams bParams = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
		bParams.height = Utils.realUnlinkageBannerHeight(context);
		mBannerView.setLayoutParams(bParams);
	}
	
	/****************Banner***************/
	
	public void setBannerList(JSONArray mDataArray){
		if(mBannerView != null){
			mBannerView.setData(mDataArray);
			// The data reaches the banner even when it is empty. A null or zero-length array then
			// hides the banner, and any other array shows it.
			if(mDataArray == null || mDataArray.length() == 0){
				Utils.setViewStatus(mBannerView, View.GONE);
			}else{
				Utils.setViewStatus(mBannerView, View.VISIBLE);
			}
		}
	}
	
	/****************Service**************/
	public void setServiceList(JSONArray mDataArray, JSONObject mDataObject){
		
		if(mServiceView != null){
			mServiceView.setData(mDataArray, mDataObject);
		}
	}
	
	public BannerView getBannerView(){
		return mBannerView;
	}
}
