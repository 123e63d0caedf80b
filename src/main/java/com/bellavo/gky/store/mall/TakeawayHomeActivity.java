/*
 * Shows the takeaway home page as a header over the shared pull-to-refresh list. A pull starts the
 * MallHomeFoodArea task. taskFinished, after the base class has ruled out errors, reloads the
 * banner, shop-type, hot-shop, custom-goods and goods-type arrays from the response. It then
 * decides which section in the header shows its top view and passes every array to the header. The
 * header stays hidden until the first response that the base handler does not mark as an error.
 */
package com.bellavo.gky.store.mall;

import android.os.Bundle;
import android.view.View;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.store.mall.view.TakeawayHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外卖首页
 */
public class TakeawayHomeActivity extends MallPullBaseActivity implements View.OnClickListener{
    TakeawayHeaderView mTakeawayHeaderView;
    JSONObject mDataObj;
    JSONArray mBannerList;// 首页广告栏
    JSONArray mHotShopType;// 分类
    JSONArray mHotShopList; // 精品店铺
    JSONArray mCustomGoodsList;//自定义优惠商品
    JSONArray mGoodsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("外卖点餐");
    }

    @Override
    protected void refreshListener() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeFoodArea, null, this);
    }

    @Override
    protected void getHeaderView() {
        mTakeawayHeaderView = new TakeawayHeaderView(this);
        mTakeawayHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mTakeawayHeaderView);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        // The super call sets mTask_error, which is checked on the next line, so it must run
        // first.
        super.taskFinished(type, result, isSuccess);
        if (!mTask_error) {
            switch (type) {
                case TaskOrderMethod_MallHomeFoodArea:
                    // 首次加载数据才会显示头部
                    if (mTakeawayHeaderView != null && mTakeawayHeaderView.getVisibility() == View.GONE) {
                        mTakeawayHeaderView.setVisibility(View.VISIBLE);
                    }
                    // Clearing first means a section missing from the new response becomes null
                    // instead of showing the previous refresh's data.
                    clearData();
                    if (result instanceof JSONObject) {
                        mDataObj = (JSONObject) result;
                        if (mDataObj.has("banner")) {
                            mBannerList = mDataObj.optJSONArray("banner");
                        }
                        if (mDataObj.has("hotShopType")) {
                            mHotShopType = mDataObj.optJSONArray("hotShopType");
                        }
                        if (mDataObj.has("HotShopList")) {
                            mHotShopList = mDataObj.optJSONArray("HotShopList");
                        }
                        if (mDataObj.has("CustomGoodsList")) {
                            mCustomGoodsList = mDataObj.optJSONArray("CustomGoodsList");
                        }
                        if (mDataObj.has("goodType")) {
                            mGoodsType = mDataObj.optJSONArray("goodType");
                        }
                    }
                    if (mTakeawayHeaderView != null) {
                        // The first non-empty section from the top gets the top view. If there are
                        // no banners and no shop types, the hot-shop section shows it; if hot
                        // shops are also empty, the custom-goods section shows it too. For
                        // example, banners [], types [] and shops [a] show the hot-shop top view
                        // and hide the custom-goods one. When banners or types are present, only
                        // the hot-shop top view is hidden and the custom-goods setting is left
                        // unchanged.
                        if (mBannerList == null || mBannerList.length() <= 0) {
                            if (mHotShopType == null || mHotShopType.length() <= 0) {
                                mTakeawayHeaderView.setHotShopViewTopViewVisible(true);
                                if (mHotShopList == null || mHotShopList.length() <= 0) {
                                    mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(true);
                                } else {
                                    mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(false);
                                }
                            } else {
                                mTakeawayHeaderView.setHotShopViewTopViewVisible(false);
                            }
                        } else {
                            mTakeawayHeaderView.setHotShopViewTopViewVisible(false);
                        }
                        mTakeawayHeaderView.setBannerList(mBannerList, mGoodsType);
                        mTakeawayHeaderView.setHotShopType(mHotShopType);
                        mTakeawayHeaderView.setHotShopList(mHotShopList);
                        // optString returns an empty string when the response has no
                        // "CustomTypeName".
                        mTakeawayHeaderView.setCustomGoodsView(mCustomGoodsList, mDataObj.optString("CustomTypeName"));
                    }
                    try {
                        // The adapter is the ContentAdapter set by the base class. The cast sits
                        // inside the try, so a different adapter type only logs the exception.
                        if (mListView != null && mListView.getAdapter() != null) {
                            ((ContentAdapter) mListView.getAdapter()).notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void clearData() {
        mBannerList = null;
        mHotShopType = null;
        mHotShopList = null;
        mCustomGoodsList = null;
        mGoodsType = null;
    }

    @Override
    public void onClick(View v) {
    }
}
