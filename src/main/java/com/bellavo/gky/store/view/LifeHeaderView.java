/*
 * Builds a header screen from one inflated layout: a banner, a hot-shop row, recommended
 * categories, group buying, second-hand items, a three-tile grid, a shop list, a goods list and
 * custom goods. Every section starts hidden. Each setter shows its section only when given
 * non-empty JSON and hides it otherwise, so callers can feed sections in any order. Taps in the
 * hot-shop section come back through the listener field and open either the full hot list or one
 * shop's page.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.widget.HSStreetLikeView;
import com.bellavo.gky.phaset_unlinkage.BannerView;
import com.bellavo.gky.store.StoreHotListActivity;
import com.bellavo.gky.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**不联盟商家生活i的首页view*/
public class LifeHeaderView extends FrameLayout {
    ViewGroup mGroupView;
    Context mContext;
    BannerView mBannerView;
    LifeModuleView mLifeModuleView;//宫格 模块
    private ShopHomeModuleView mHotShopView; //热门商家

    private HSStreetEasybuyView mRecommendTypeView; //推荐类目
    private HSStreetEasybuyView mHsStreetEasybuyView;//团购
    private HSStreetEasybuyView mHsStreetSecondHandView;//二手特卖
    private LifeShopListView mLifeShopListView;//商家列表
    private HSStreetLikeView mHSStreetLikeView;//商品列表
    //自定义商品
    private HSStreetEasybuyView mCustomGoodsView;
    public LifeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LifeHeaderView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context) {
        mContext = context;
        // Inflating with this view as root attaches the layout's children here and returns this
        // view. That is why every findViewById below searches the inflated layout, and why each
        // cast needs the layout to declare the matching type for that id.
        mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.unlinkage_life_headerview, this);
        //banner
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(1);
        // The cast needs the banner's parent in the layout to be a LinearLayout, otherwise
        // construction throws ClassCastException; only the height is replaced, with a value
        // computed from the context.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        params.height = Utils.realUnlinkageLifeBannerHeight(context);
        mBannerView.setLayoutParams(params);
        //热门商家
        mHotShopView = (ShopHomeModuleView) mGroupView.findViewById(R.id.lifeShopGuideView);
        // From here on each section is hidden until its setter receives data, so a section that is
        // never fed stays GONE.
        Utils.setViewStatus(mHotShopView,View.GONE);
        mHotShopView.setModuleType(ShopHomeModuleView.ShopHomeModuleType.shop_hot_type);
        // moduleViewListener is set by a field initializer, which Java runs after super(...)
        // returns and before initView in the constructor body, so it is already non-null when
        // handed over here.
        mHotShopView.setListener(moduleViewListener);
        //推荐类目
        mRecommendTypeView = (HSStreetEasybuyView)mGroupView.findViewById(R.id.recommendTypeView);
        Utils.setViewStatus(mRecommendTypeView,View.GONE);
        //团购
        mHsStreetEasybuyView = (HSStreetEasybuyView)mGroupView.findViewById(R.id.easyBuy);
        Utils.setViewStatus(mHsStreetEasybuyView,View.GONE);
        //二手特卖
        mHsStreetSecondHandView = (HSStreetEasybuyView)mGroupView.findViewById(R.id.second_hand);
        Utils.setViewStatus(mHsStreetSecondHandView,View.GONE);
        //模块
        mLifeModuleView = (LifeModuleView)mGroupView.findViewById(R.id.module);
        Utils.setViewStatus(mLifeModuleView,View.GONE);
        //商家列表
        mLifeShopListView = (LifeShopListView)mGroupView.findViewById(R.id.shoplist);
        Utils.setViewStatus(mLifeShopListView,View.GONE);
        //商品列表
        mHSStreetLikeView = (HSStreetLikeView) mGroupView.findViewById(R.id.view_goodslist);
        Utils.setViewStatus(mHSStreetLikeView,View.GONE);

        //自定义商品
        mCustomGoodsView = (HSStreetEasybuyView)mGroupView.findViewById(R.id.customGoodsView);
        Utils.setViewStatus(mCustomGoodsView,View.GONE);

    }

    /**
     * banner 数据
     * @param bannerModule banner模块
     * @param bannerData banner数据
     */
    public void setBannerList(JSONArray bannerModule,JSONArray bannerData){
        // The data is passed on even when it is empty, so the banner never keeps stale items;
        // visibility depends on bannerModule alone, so an empty bannerData with a non-empty
        // bannerModule still shows the banner.
        if (mBannerView != null) {
            mBannerView.setData(bannerModule,bannerData);
            if (bannerModule == null || bannerModule.length() == 0) {
                Utils.setViewStatus(mBannerView, View.GONE);
            }else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }
    /**设置热门商家列表*/
    public void setHotShopList(JSONArray hotShopList){
        if(mHotShopView == null){
            return;
        }
        // Null or empty data hides the row and returns before setItemList, so the previous items
        // stay in the hidden view until the next non-empty call.
        if (hotShopList == null || hotShopList.length() == 0) {
            Utils.setViewStatus(mHotShopView,View.GONE);
            return;
        }
        Utils.setViewStatus(mHotShopView,View.VISIBLE);
        mHotShopView.setItemList(hotShopList);
    }
    //商品列表分类
    public void setRecommendType(JSONObject goodsTypeArray,JSONArray typeArray){
        // The section appears only when the object has a "goods" key holding a non-empty array:
        // {"goods":[]} hides it, and a "goods" value that is not an array makes optJSONArray
        // return null, which also hides it. The whole object, not just the array, is passed on
        // together with typeArray.
        if (goodsTypeArray == null||!goodsTypeArray.has("goods")) {
            Utils.setViewStatus(mRecommendTypeView,View.GONE);
            return;
        }
        JSONArray data = goodsTypeArray.optJSONArray("goods");
        if (data == null||data.length() == 0) {
            Utils.setViewStatus(mRecommendTypeView,View.GONE);
        }else {
            Utils.setViewStatus(mRecommendTypeView,View.VISIBLE);
            mRecommendTypeView.initRecommendTypeAndMoreType("recommendType",goodsTypeArray,typeArray);
        }
    }
    //自定义商品
    public void setCustomGoodsView(JSONArray data,String title){
        if (data == null||data.length() == 0) {
            Utils.setViewStatus(mCustomGoodsView,View.GONE);
        }else {
            Utils.setViewStatus(mCustomGoodsView,View.VISIBLE);

            // When Utils.isTextEmptyNull reports the title as empty, a single space is passed
            // instead, so initCustomGoods never receives the raw empty or null title.
            String name = title;
            if(Utils.isTextEmptyNull(title)){
               name = " ";
            }
            mCustomGoodsView.initCustomGoods(data,name);
        }
    }
    //团购
    public void setGroupBuyingList(JSONArray easyBuyData){
        // Same show-or-hide rule as the other list sections; the fixed string passed with the data
        // selects how the shared HSStreetEasybuyView fills itself.
        if (easyBuyData == null||easyBuyData.length() == 0) {
            Utils.setViewStatus(mHsStreetEasybuyView,View.GONE);
        }else {
            Utils.setViewStatus(mHsStreetEasybuyView,View.VISIBLE);
            mHsStreetEasybuyView.initEasyBuyData("easybuy",easyBuyData);
        }
    }
    //二手特卖
    public void setSecondHandList(JSONArray secondaryData){
        if (secondaryData == null||secondaryData.length() == 0) {
            Utils.setViewStatus(mHsStreetSecondHandView,View.GONE);
        }else {
            Utils.setViewStatus(mHsStreetSecondHandView,View.VISIBLE);
            mHsStreetSecondHandView.initSecondaryMarketData("secondaryMarket",secondaryData);
        }
    }
    //商家列表
    public void setLifeShopList(JSONArray list){
        // The null guard keeps this setter a no-op if the layout lacks the shop list; the other
        // list setters have no such guard.
        if (mLifeShopListView == null) {
            return;
        }
        if(list == null || list.length() == 0){
            Utils.setViewStatus(mLifeShopListView,View.GONE);
        }else {
            Utils.setViewStatus(mLifeShopListView,View.VISIBLE);
            mLifeShopListView.setData(list);
        }
    }

    /**
     * 生活-宫格 分类数据
     * @param array
     */
    public void setModuleViewTypeData(JSONArray array){
        // Only stores the category list and leaves visibility alone. The grid's tap handler needs
        // this list to be non-empty, so it has to be set before a user taps a tile for the tap to
        // open anything.
        if (mLifeModuleView != null) {
            mLifeModuleView.setGoodsTypeList(array);
        }
    }
    /**
     * 生活-宫格 模块数据
     * @param array
     */
    public void setModuleViewData(JSONArray array){
        // An empty array hides the grid; LifeModuleView.setModuleList also ignores empty input, so
        // the tiles keep whatever images they had before.
        if (array == null||array.length() == 0) {
            Utils.setViewStatus(mLifeModuleView,View.GONE);
        }else {
            Utils.setViewStatus(mLifeModuleView,View.VISIBLE);
            mLifeModuleView.setModuleList(array);
        }
    }

    /***商品列表*/

    public void setGoodsList(JSONArray goodsList) {
        if (goodsList == null || goodsList.length() == 0) {
            Utils.setViewStatus(mHSStreetLikeView, View.GONE);
        } else {
            Utils.setViewStatus(mHSStreetLikeView, View.VISIBLE);
            mHSStreetLikeView.setGoodsList(goodsList);
        }
    }

    /**
     * Both callbacks act only for shop_hot_type, the one type set on the hot-shop view above.
     * onModuleItem reads "id" from data directly, so it relies on the hot-shop view never passing
     * null.
     */
    private ShopHomeModuleView.ShopHomeModuleViewListener moduleViewListener = new ShopHomeModuleView.ShopHomeModuleViewListener() {
        @Override
        public void onModuleMore(ShopHomeModuleView.ShopHomeModuleType itemType) {
            if (itemType == ShopHomeModuleView.ShopHomeModuleType.shop_hot_type) {
                mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
            }
        }

        @Override
        public void onModuleItem(ShopHomeModuleView.ShopHomeModuleType itemType, JSONObject data) {
            if (itemType == ShopHomeModuleView.ShopHomeModuleType.shop_hot_type) {
                Intent intent = new Intent(mContext, StorePersonActivity.class);
                intent.putExtra("shopId", data.optString("id"));
                mContext.startActivity(intent);
            }
        }
    };

}
