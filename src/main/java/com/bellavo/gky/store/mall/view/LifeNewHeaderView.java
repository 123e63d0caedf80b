/*
 * Builds the life module header as a vertical stack of sections inside the inflated view_group
 * container, and feeds each section its JSON data. The sections are not created in the
 * constructors. setMealTime stores two flags and rebuilds every child through addContentView, so
 * it has to run before the data setters. Each later call throws away the old children along with
 * the data they showed. Most sections are added hidden, and the data setters show a section when
 * its list is non-empty and hide it otherwise.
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

/**
 * 生活模块headerview
 *
 */
public class LifeNewHeaderView extends FrameLayout {
    Context mContext;
    ViewGroup mRootView;
    ViewGroup mOrderView;
    //文化创意模块
    LifeCulturalCreativeModuleView mCulturalCreativeModuleView;
    ViewGroup mCulturalCreativeView;
    LinearLayout mGroupView;
    BannerView mBannerView;//轮播
    LifeExpressEntranceView mExpressEntranceView;//热门寄存
    LifeCustomView mCulturalView;//文化创意组件
    LifeNewHotShopView mHotShopView;
    LifeNewShopListView mLifeShopListView;
    LifeCustomView mEasybuyView;
    LifeCustomView mCustomGoodsView;

    public LifeNewHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public LifeNewHeaderView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflating with this as the root attaches the layout to this FrameLayout and returns
        // this, so mRootView is the header itself and view_group is looked up inside it.
        mRootView = (ViewGroup) ViewGroup.inflate(context, R.layout.unlinkage_life_new_headerview, this);
        mGroupView = mRootView.findViewById(R.id.view_group);
    }

    /**
     * Clears view_group and adds the sections from top to bottom, with only the two flags deciding
     * the order. After mBannerView and mExpressEntranceView, isMealTime true gives mHotShopView,
     * mCustomGoodsView, mCulturalCreativeModuleView, mEasybuyView, while false moves mEasybuyView
     * ahead of mHotShopView. mCulturalView sits under the express entrance when isOverheadPosition
     * is true, otherwise at the end of either branch. mLifeShopListView always comes last.
     */
    private void addContentView() {
        // Removing first keeps a repeated setMealTime call from stacking a second set of sections
        // under the first.
        mGroupView.removeAllViews();
        mBannerView = new BannerView(mContext);
        mBannerView.setType(3);
        LinearLayout.LayoutParams lp_1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed height from Utils replaces WRAP_CONTENT, so the banner keeps that height
        // whatever its content measures.
        lp_1.height = Utils.realUnlinkageBannerHeight(mContext);
        mGroupView.addView(mBannerView, lp_1);

        //高速寄物
        mExpressEntranceView = new LifeExpressEntranceView(mContext);
        LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mGroupView.addView(mExpressEntranceView,lp_2);
        // 文化创意置顶时放在轮播下
        if(isOverheadPosition){
            //文化创意组件
            mCulturalView = new LifeCustomView(mContext);
            mCulturalView.setType(LifeCustomView.LifeCustomViewType.cultural);
            // Added as GONE; setCulturalViewData makes it visible once it receives a non-empty
            // list.
            Utils.setViewStatus(mCulturalView,View.GONE);
            LinearLayout.LayoutParams lp_11 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mCulturalView, lp_11);
        }

        // isMealTime only changes the order: both branches create the same four views, so the
        // setters find them either way.
        if (isMealTime){
            //吃货通道橱窗
            mHotShopView = new LifeNewHotShopView(mContext);
            Utils.setViewStatus(mHotShopView,View.GONE);
            LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mHotShopView,lp_3);

            //人气组件
            mCustomGoodsView = new LifeCustomView(mContext);
            mCustomGoodsView.setType(LifeCustomView.LifeCustomViewType.takeaway);
            Utils.setViewStatus(mCustomGoodsView,View.GONE);
            LinearLayout.LayoutParams lp_10 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mCustomGoodsView, lp_10);

            //文创模块
            mCulturalCreativeModuleView = new LifeCulturalCreativeModuleView(mContext);
            // Unlike the other sections in this branch, the module view is not hidden when added,
            // so it shows until setModuleViewData receives a null or empty list.
            LinearLayout.LayoutParams lp_12 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mCulturalCreativeModuleView, lp_12);

            //便利购
            mEasybuyView = new LifeCustomView(mContext);
            mEasybuyView.setType(LifeCustomView.LifeCustomViewType.easy);
            Utils.setViewStatus(mEasybuyView,View.GONE);
            LinearLayout.LayoutParams lp_9 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mEasybuyView, lp_9);

            //文化创意组件
            if(!isOverheadPosition){
                // Runs only when mCulturalView was not already placed under the express entrance,
                // so exactly one of the two placements builds it.
                mCulturalView = new LifeCustomView(mContext);
                mCulturalView.setType(LifeCustomView.LifeCustomViewType.cultural);
                Utils.setViewStatus(mCulturalView,View.GONE);
                LinearLayout.LayoutParams lp_11 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mGroupView.addView(mCulturalView, lp_11);
            }
        }else {
            // 便利购
            mEasybuyView = new LifeCustomView(mContext);
            mEasybuyView.setType(LifeCustomView.LifeCustomViewType.easy);
            Utils.setViewStatus(mEasybuyView,View.GONE);
            LinearLayout.LayoutParams lp_9 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mEasybuyView, lp_9);
            //橱窗
            mHotShopView = new LifeNewHotShopView(mContext);
            Utils.setViewStatus(mHotShopView,View.GONE);
            LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mHotShopView,lp_3);
            //人气组件
            mCustomGoodsView = new LifeCustomView(mContext);
            mCustomGoodsView.setType(LifeCustomView.LifeCustomViewType.takeaway);
            Utils.setViewStatus(mCustomGoodsView,View.GONE);
            LinearLayout.LayoutParams lp_10 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mCustomGoodsView, lp_10);

            //文创模块
            mCulturalCreativeModuleView = new LifeCulturalCreativeModuleView(mContext);
            // In this branch the module view starts hidden and needs a non-empty list from
            // setModuleViewData to appear.
            Utils.setViewStatus(mCulturalCreativeModuleView,View.GONE);
            LinearLayout.LayoutParams lp_12 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mGroupView.addView(mCulturalCreativeModuleView, lp_12);

            //文化创意组件
            if(!isOverheadPosition){
                mCulturalView = new LifeCustomView(mContext);
                mCulturalView.setType(LifeCustomView.LifeCustomViewType.cultural);
                Utils.setViewStatus(mCulturalView,View.GONE);
                LinearLayout.LayoutParams lp_11 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mGroupView.addView(mCulturalView, lp_11);
            }
        }
        //附近商店
        mLifeShopListView = new LifeNewShopListView(mContext);
        // Always the last section and added hidden; setLifeShopList reveals it once it has shops.
        Utils.setViewStatus(mLifeShopListView,View.GONE);
        LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mGroupView.addView(mLifeShopListView,lp_3);
    }

    private boolean isMealTime = false;//美食营业时间
    private boolean isOverheadPosition = false;//文化创意组件是否置顶
    /**
     * Stores both flags before rebuilding because addContentView reads them. Every call recreates
     * all sections, and data given to the setters earlier is not carried over, so callers must
     * send it again afterwards.
     */
    public void setMealTime(boolean isMealTime,boolean isPosition) {
        this.isMealTime = isMealTime;
        this.isOverheadPosition = isPosition;
        addContentView();
    }

    public void setBannerList(JSONArray bannerList,JSONArray noticeList) {
        // The null check makes banner data that arrives before setMealTime a no-op. The banner
        // hides whenever bannerList is null or empty, even if noticeList has entries.
        if (mBannerView != null) {
            mBannerView.setData(bannerList,noticeList);
            if(bannerList == null || bannerList.length() == 0){
                Utils.setViewStatus(mBannerView, View.GONE);
            }else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }

    /**
     * This setter and the similar ones below call into their section on the non-empty branch
     * without a null check, so they rely on setMealTime having built the sections.
     */
    public void setModuleViewData(JSONArray list){
        if (list == null || list.length() == 0){
            Utils.setViewStatus(mCulturalCreativeModuleView,View.GONE);
        }else {
            Utils.setViewStatus(mCulturalCreativeModuleView,View.VISIBLE);
            mCulturalCreativeModuleView.setModuleList(list);
        }
    }

    public void setGoodsType(JSONArray goodsType){
        // A null goodsType is ignored and leaves the module's current goods types in place;
        // visibility is never changed here.
        if (null == goodsType)return;
        mCulturalCreativeModuleView.setGoodsType(goodsType);
    }

    public void setCulturalViewData(JSONArray list){
        if (list == null || list.length() == 0){
            Utils.setViewStatus(mCulturalView,View.GONE);
        }else {
            Utils.setViewStatus(mCulturalView,View.VISIBLE);
            mCulturalView.setDataList(list);
        }
    }

    public void setHotShopList(JSONArray shopList){
        if (mHotShopView == null){
            return;
        }
        if (shopList == null || shopList.length() == 0){
            Utils.setViewStatus(mHotShopView,View.GONE);
        }else {
            Utils.setViewStatus(mHotShopView,View.VISIBLE);
            mHotShopView.setData(shopList);
        }
    }

    /**
     * A non-empty list goes to mCustomGoodsView together with customId; a null or empty list only
     * hides the view and customId is not used.
     */
    public void setCustomGoodsView(JSONArray list,String customId){
        if (list == null || list.length() == 0){
            Utils.setViewStatus(mCustomGoodsView,View.GONE);
        }else {
            Utils.setViewStatus(mCustomGoodsView,View.VISIBLE);
            mCustomGoodsView.setDataList(list,customId);
        }
    }

    /**
     * groupList feeds mEasybuyView; null or empty hides it.
     */
    public void setGroupBuyingList(JSONArray groupList) {
        if (groupList == null || groupList.length() == 0){
            Utils.setViewStatus(mEasybuyView,View.GONE);
        }else {
            Utils.setViewStatus(mEasybuyView,View.VISIBLE);
            mEasybuyView.setDataList(groupList);
        }
    }

    /**
     * 三个附近商店（一，二，三环热门商店）
     */
    public void setLifeShopList(JSONArray shopList){
        // Like setHotShopList, this returns quietly when setMealTime has not yet created the
        // section.
        if (mLifeShopListView == null){
            return;
        }
        if (shopList == null || shopList.length() == 0){
            Utils.setViewStatus(mLifeShopListView,View.GONE);
        }else {
            Utils.setViewStatus(mLifeShopListView,View.VISIBLE);
            mLifeShopListView.setData(shopList);
        }
    }
}
