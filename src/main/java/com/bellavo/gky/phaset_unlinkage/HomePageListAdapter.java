/*
 * Adapts a JSONArray of home-page items to four row layouts: community, small single picture,
 * large single picture and three pictures. getItemViewType maps each item's ownerResource code,
 * and for some codes its styleCode, to layout type 0 to 3. getView then inflates or reuses the
 * matching layout and keeps its child views in a holder of that type, stored as the view's tag.
 * Each row takes its text from the item and loads up to three images from its logos array through
 * ImageLoadHelper. setData swaps in a whole new array and refreshes the list.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageListAdapter extends ContentAdapter {

	// 资源类型
	public final static int OwnerResource_Post = 9; //帖子
	public final static int OwnerResource_Community = 2; //微社区
	/**
	 * getViewTypeCount returns this value. It must cover every layout type 0 to 3 that
	 * getItemViewType returns, because a ListView expects item types in the range 0 to count minus
	 * 1 and keeps recycled views per type.
	 */
	public final static int OwnerResource_TypeNum = 4; //总行数
	
	/****定义布局样式*(总共有4种样式)****/
	public final static int OwnerResource_Type_Community = 0; //社区
	public final static int OwnerResource_Type_OnePic_Small = 1; //一张图小的
	public final static int OwnerResource_Type_OnePic_Big = 2; //一张图大的
	public final static int OwnerResource_Type_ThreePic = 3; //三张图
	
	
	/*****定义资源类型******/
	public final static int OwnerResource_Activity = 3; //活动资源
	public final static int OwnerResource_Info = 4; //信息资源
	public final static int OwnerResource_Service = 5; //服务资源
	public final static int OwnerResource_Tybs = 19; //投遗报失
	/**
	 * Codes 22 and 23, like any other code not matched in getItemViewType, fall through to the
	 * small single-picture layout.
	 */
	public final static int OwnerResource_Vote = 22; //调查
	public final static int OwnerResource_Survey = 23; //问卷调查
	Context mContext;
	JSONArray mDataList;
	
	public HomePageListAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * The array is stored as passed, not copied, and the list is redrawn at once.
	 */
	public void setData(JSONArray mData){
		this.mDataList = mData;
		notifyDataSetChanged();
	}
	
	

	@Override
	public int getCount() {
		if(mDataList == null || mDataList.length() == 0){
			return 0;
		}else{
			return mDataList.length();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		//默认布局展示成小的一张图
		if(mDataList == null || mDataList.length() == 0)return OwnerResource_Type_OnePic_Small;
		
		JSONObject mItemObject = mDataList.optJSONObject(position);
		// An entry that is missing, is not an object, or has no ownerResource key falls back to
		// the small single-picture layout.
		if(mItemObject == null || !mItemObject.has("ownerResource"))return OwnerResource_Type_OnePic_Small;
		
		int mType = mItemObject.optInt("ownerResource",OwnerResource_Type_OnePic_Small);
		
		// Example: code 4 with styleCode 2 gives layout 2, with styleCode 3 gives layout 3, and
		// any other styleCode gives 1. Code 9 gives 3 only for styleCode 3 and otherwise 1. Codes
		// 3, 5 and 19 always give 2, and code 2 gives 0.
		switch (mType) {
		case OwnerResource_Community://社区
			return OwnerResource_Type_Community;
		case OwnerResource_Activity://活动
		case OwnerResource_Service://服务
			return OwnerResource_Type_OnePic_Big;
		case OwnerResource_Info://信息
			int mType_Info = mItemObject.optInt("styleCode",0);
			if(mType_Info == 2){
				return OwnerResource_Type_OnePic_Big;
			}else if (mType_Info == 3){
				return OwnerResource_Type_ThreePic;
			}else{
				return OwnerResource_Type_OnePic_Small;
			}
		case OwnerResource_Post:
			int styleCode = mItemObject.optInt("styleCode", 0);
			// styleCode为3：显示三张图
			if(styleCode == 3){
				return OwnerResource_Type_ThreePic;
			}else{
				return OwnerResource_Type_OnePic_Small;
			}
		case OwnerResource_Tybs://投遗报失
			return OwnerResource_Type_OnePic_Big;
		default:
			return OwnerResource_Type_OnePic_Small;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return OwnerResource_TypeNum;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The type is computed again from the data so that the tag of a recycled convertView is
		// cast to the holder of the same type. This relies on the list passing only convertViews
		// of the type reported for this position.
		int mViewType = getItemViewType(position);
		
		ViewHolderCommunity communityHolder = null;
		ViewHolderOnePic_Small onePicSmallHolder = null;
		ViewHolderOnePic_Big onePicBigHolder = null;
		ViewHolderThreePic threePicHolder = null;
		
		// For a new row, the layout for this type is inflated and its child views are cached in a
		// holder set as the tag, so later reuse skips findViewById.
		if(convertView == null){
			
			switch (mViewType) {
			case OwnerResource_Type_Community://微社区
				convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_community, null);
				communityHolder = new ViewHolderCommunity();
				
				communityHolder.pic_iv = (ImageView) convertView.findViewById(R.id.img);
				communityHolder.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
				communityHolder.memberNumber_tv = (TextView) convertView.findViewById(R.id.tv_num);
				communityHolder.createDate_tv = (TextView) convertView.findViewById(R.id.tv_date);
				communityHolder.type_tv = (TextView) convertView.findViewById(R.id.tv_type);
				
				convertView.setTag(communityHolder);
				
				break;
			case OwnerResource_Type_OnePic_Small://一张图
				convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_small, null);
				onePicSmallHolder = new ViewHolderOnePic_Small();
				
				onePicSmallHolder.group_fl = (FrameLayout) convertView.findViewById(R.id.group_img);
				onePicSmallHolder.pic_iv = (ImageView) convertView.findViewById(R.id.img);
				onePicSmallHolder.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
				onePicSmallHolder.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);
				
				convertView.setTag(onePicSmallHolder);
				
				break;
			case OwnerResource_Type_OnePic_Big://一张图
				convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_big, null);
				onePicBigHolder = new ViewHolderOnePic_Big();
				
				onePicBigHolder.pic_iv = (ImageView) convertView.findViewById(R.id.img);
				onePicBigHolder.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
				onePicBigHolder.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);
				
				convertView.setTag(onePicBigHolder);
				
				break;
			case OwnerResource_Type_ThreePic://三张图
				convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_threepic, null);
				threePicHolder = new ViewHolderThreePic();
				
				threePicHolder.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
				threePicHolder.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);
				threePicHolder.pic1_iv = (ImageView) convertView.findViewById(R.id.img_1);
				threePicHolder.pic2_iv = (ImageView) convertView.findViewById(R.id.img_2);
				threePicHolder.pic3_iv = (ImageView) convertView.findViewById(R.id.img_3);
				
				convertView.setTag(threePicHolder);
				
				break;

			default:
				break;
			}
			
		}else{
			switch (mViewType) {
			case OwnerResource_Type_Community://微社区
				
				communityHolder = (ViewHolderCommunity) convertView.getTag();
				break;
			case OwnerResource_Type_OnePic_Small://一张图小的
				
				onePicSmallHolder = (ViewHolderOnePic_Small) convertView.getTag();
				
				break;
			case OwnerResource_Type_OnePic_Big://一张图大的
				
				onePicBigHolder = (ViewHolderOnePic_Big) convertView.getTag();
				
				break;
			case OwnerResource_Type_ThreePic://三张图
				
				threePicHolder = (ViewHolderThreePic) convertView.getTag();
				
				break;

			default:
				break;
			}
		}
		
		//开始填数据
		JSONObject mItemObject = mDataList.optJSONObject(position);
		
		// A null entry returns the row as it was inflated, or as last filled if it was recycled.
		if(mItemObject == null)return convertView;
		//获取图片列表
		JSONArray mLogoList = mItemObject.optJSONArray("logos");
		// With no logos, three empty strings are added so that indices 0 to 2 exist. A non-empty
		// array shorter than three is kept as it is, and optString returns an empty string for
		// each missing index.
		if(mLogoList == null || mLogoList.length() == 0){
			mLogoList = new JSONArray();
			mLogoList.put("");
			mLogoList.put("");
			mLogoList.put("");
		}
		
		switch (mViewType) {
		case OwnerResource_Type_Community://微社区
			
			try {
				ImageLoadHelper.loadImage(mContext, communityHolder.pic_iv, mLogoList.optString(0), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// This row shows a fixed community label, whereas the other layouts pass the whole
			// item to HomePageTypeBar.
			communityHolder.type_tv.setText(R.string.unlinkage_hometype_community);
			communityHolder.name_tv.setText(mItemObject.optString("name"));
			communityHolder.memberNumber_tv.setText(mItemObject.optString("memberNumber"));
			// createDate is read as a long, formatted by Utils.friendlyTime, and inserted into the
			// unlinkage_createtime format string.
			communityHolder.createDate_tv.setText(String.format(mContext.getResources().getString(R.string.unlinkage_createtime)
					,Utils.friendlyTime(mContext, mItemObject.optLong("createDate"))));
			
			break;
		case OwnerResource_Type_OnePic_Small://一张图
			
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) onePicSmallHolder.group_fl.getLayoutParams();
			
			// The picture frame is a third of the screen width less 30dp, and it is set on every
			// bind. For example, on a 1080-pixel screen where 30dp comes to 90 px, the width is
			// (1080 - 90) / 3 = 330 px.
			lParams.width = (int) ((mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 30.0F))/3.0F);
			onePicSmallHolder.group_fl.setLayoutParams(lParams);
			
			try {
				ImageLoadHelper.loadImage(mContext, onePicSmallHolder.pic_iv, mLogoList.optString(0), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			onePicSmallHolder.name_tv.setText(mItemObject.optString("name"));
			onePicSmallHolder.homePageTypeBar_fl.setData(mItemObject);
			
			break;
		case OwnerResource_Type_OnePic_Big://大的一张图
			
			LinearLayout.LayoutParams lg_Params = (LinearLayout.LayoutParams) onePicBigHolder.pic_iv.getLayoutParams();
			// The big picture's height comes from Utils.realUnlinkageOnePicHeight and is set again
			// on every bind, for both new and recycled rows.
			lg_Params.height = Utils.realUnlinkageOnePicHeight(mContext);
			onePicBigHolder.pic_iv.setLayoutParams(lg_Params);
			
			onePicBigHolder.name_tv.setText(mItemObject.optString("name"));
			onePicBigHolder.homePageTypeBar_fl.setData(mItemObject);
			try {
				ImageLoadHelper.loadImage(mContext, onePicBigHolder.pic_iv, mLogoList.optString(0), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case OwnerResource_Type_ThreePic://三张图
			
			threePicHolder.name_tv.setText(mItemObject.optString("name"));
			threePicHolder.homePageTypeBar_fl.setData(mItemObject);
			
			try {
				// Each of the three image slots loads the logo at its own index, 0, 1 or 2.
				ImageLoadHelper.loadImage(mContext, threePicHolder.pic1_iv, mLogoList.optString(0), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				ImageLoadHelper.loadImage(mContext, threePicHolder.pic2_iv, mLogoList.optString(1), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				ImageLoadHelper.loadImage(mContext, threePicHolder.pic3_iv, mLogoList.optString(2), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
			} catch (Exception e) {
			}
			
			break;

		default:
			break;
		}
		
		return convertView;
	}
	
	/****************定义社区读取**************/
	class ViewHolderCommunity{
		ImageView pic_iv;
		TextView name_tv;
		TextView memberNumber_tv;
		TextView createDate_tv;
		TextView type_tv;
	}
	
	/****************定义一张彩图读取**************/
	class ViewHolderOnePic_Small{
		/**
		 * The frame around the small picture; getView sets its width to a third of the usable
		 * screen width.
		 */
		FrameLayout group_fl;
		ImageView pic_iv;
		TextView name_tv;
		HomePageTypeBar homePageTypeBar_fl;
	}
	
	/****************定义一张彩图读取**************/
	class ViewHolderOnePic_Big{
		ImageView pic_iv;
		TextView name_tv;
		HomePageTypeBar homePageTypeBar_fl;
	}
	
	
	/****************定义三张图读取**************/
	class ViewHolderThreePic{
		ImageView pic1_iv;
		ImageView pic2_iv;
		ImageView pic3_iv;
		TextView name_tv;
		HomePageTypeBar homePageTypeBar_fl;
	}

}
