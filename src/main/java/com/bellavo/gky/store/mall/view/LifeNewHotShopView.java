/*
 * Shows up to four shops from a JSON list as a row of equal-width items inside a horizontal scroll
 * container. Above the row is a title whose more button opens StoreHotListActivity. Each setData
 * call clears the row and rebuilds it. Every item fits its image into a 3:2 box, shows a mask and
 * shadow for isBusiness 9, and opens StorePersonActivity for its shop when tapped.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreHotListActivity;
import com.bellavo.gky.store.StorePersonActivity;
import com.bellavo.gky.store.view.MyHorizontalScrollView;

import org.json.JSONArray;

/**
 * 文化创意
 * 菜单下方的热门商店组件
 *
 */
public class LifeNewHotShopView extends FrameLayout {

    private LinearLayout mContainer;
    private ViewGroup mGroupView;
    private Context mContext;
    private JSONArray mHotShopList;
    private MyHorizontalScrollView myScrollView;
    private int mShapPoint;

    public LifeNewHotShopView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public LifeNewHotShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.unlinkage_life_new_shop_guide, this);
        myScrollView = mGroupView.findViewById(R.id.myScrollView);
        mContainer = (LinearLayout) mGroupView.findViewById(R.id.scroll_container);
        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
            }
        });
        ((TextView) mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title)).setText(R.string.life_curtal_stores_title);
    }

    /**
     * hide true sets head_view inside the title block to GONE, so it takes no space; false shows
     * it again.
     */
    public void setHeadViewStatus(boolean hide){
        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setData(JSONArray list) {
        mHotShopList = list;
        mContainer.removeAllViews();
        // Four items share the screen width left after 107dp of spacing. For example, on a 1080px
        // screen where dipPx(mContext, 107) returns 321, (1080-321)/4 = 189.75, which is cast down
        // to 189px.
        final int itemWidth = (int) ((Utils.getScreenWidth(mContext) - Utils.dipPx(mContext, 107.0F)) / 4.0);
        // Only the first four entries are shown. Each shown entry must carry a shopId object,
        // because its fields are read without checks.
        for (int i = 0; i < (list.length() > 4 ? 4 : list.length()) ; i++) {
            final int currentPosition = i;
            // 宽高为3:2
            final ShopNewItemView shopItemView = new ShopNewItemView(mContext);
            LayoutParams shopParams = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            shopItemView.setLayoutParams(shopParams);
            // 间隔：第一个13dp，其余27dp
            View divider = new View(mContext);
            // The spacer is added before each item, so a full row runs 13dp, item, 27dp, item,
            // 27dp, item, 27dp, item.
            divider.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipPx(mContext, i == 0 ? 13 : 27), 1));
            mContainer.addView(divider);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shopItemView.mImgView.getLayoutParams();
            lp.width = itemWidth;
            // Integer division comes first: for itemWidth 189, 189/3 = 63 and 63*2 = 126px. The
            // mask below gets the same box so it covers the image exactly.
            lp.height = itemWidth / 3 * 2;
            shopItemView.mImgView.setLayoutParams(lp);

            FrameLayout.LayoutParams lpMask = (FrameLayout.LayoutParams) shopItemView.goods_mask.getLayoutParams();
            lpMask.width = itemWidth;
            lpMask.height = itemWidth / 3 * 2;
            shopItemView.goods_mask.setLayoutParams(lpMask);

            shopItemView.mTvView.setText(mHotShopList.optJSONObject(i).optJSONObject("shopId").optString("name"));
            ImageLoader.getInstance().displayImage(mHotShopList.optJSONObject(i).optJSONObject("shopId").optString("logo"), shopItemView.mImgView, ImageLoaderConfigs.displayImageOptionsRoundCenter5);

            // isBusiness 7 and 8 hide both shadow and mask, and 9 shows both. Any other value,
            // including 0 when the key is absent, leaves them as the item layout sets them.
            switch (mHotShopList.optJSONObject(i).optJSONObject("shopId").optInt("isBusiness")) {
                case 7://"营业时间" : 表示美食类商家在吃货社区中且在营业期间"7",
                case 8://"休息中" : 表示美食类商家在吃货社区中，但是不在营业期间"8",
                    shopItemView.imgShadow.setVisibility(View.GONE);
                    shopItemView.goods_mask.setVisibility(View.GONE);

                    break;
                case 9://"休假中" : 表示美食类商家，不在吃货社区"9",
                    shopItemView.imgShadow.setVisibility(View.VISIBLE);
                    shopItemView.goods_mask.setVisibility(View.VISIBLE);
                    break;
            }

            mContainer.addView(shopItemView);

            shopItemView.setOnclickListener(new ShopNewItemView.OnclickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StorePersonActivity.class);
                    // The entry is read at tap time from mHotShopList by the captured index.
                    // advertType is sent as the literal string "advertType", and advertId falls
                    // back to 0 when missing.
                    intent.putExtra("shopId", mHotShopList.optJSONObject(currentPosition).optJSONObject("shopId").optString("id"));
                    intent.putExtra("advertType", "advertType");
                    intent.putExtra("advertId", mHotShopList.optJSONObject(currentPosition).optLong("advertId"));
                    mContext.startActivity(intent);
                }
            });

        }
    }

}
