/*
 * Shows up to three shop slots plus a "more" entry inside an area of fixed height, filled from a
 * JSON array whose entries each wrap a "shop" object. initView inflates the layout once and binds
 * the click handlers. setData then stores the array, sets the dividers and slot visibility from
 * its length, and writes the logo, name and overlay for each of the first three entries. The slot
 * handlers read the stored array at click time, so they follow the latest setData call and do
 * nothing before the first one.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreCategoryActivity;
import com.bellavo.gky.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 生活圈商家列表view
 */
public class LifeShopListView extends FrameLayout {
    /**
     * View.inflate is given this view as root, so the layout is attached here and the returned
     * root is this view itself.
     */
    ViewGroup mGroupView;
    JSONArray mShopList;
    /**
     * Kept so the click handlers can start activities.
     */
    Context mContext;


    public LifeShopListView(Context context) {
        super(context);
        initView(context);
    }

    public LifeShopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = (ViewGroup) View.inflate(context,
                R.layout.unlinkage_life_shoplist, this);
        // The cast requires the parent of group_shoplist to be a LinearLayout, and the height from
        // Utils.realUnlinkageShopListHeight replaces the height declared in the layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGroupView.findViewById(R.id.group_shoplist).getLayoutParams();
        lp.height = Utils.realUnlinkageShopListHeight(context);// 设置商家列表显示区域的高度
        // Setting the params back applies the changed height to the view.
        mGroupView.findViewById(R.id.group_shoplist).setLayoutParams(lp);

        // Each slot gets a listener fixed to an array index from 0 to 2, in the same order in
        // which setData fills the slots.
        mGroupView.findViewById(R.id.group_1).setOnClickListener(new OnShopClick(0));
        mGroupView.findViewById(R.id.group_2).setOnClickListener(new OnShopClick(1));
        mGroupView.findViewById(R.id.group_3).setOnClickListener(new OnShopClick(2));
        // The "more" entry needs no data, so it opens the category screen even before setData is
        // called.
        mGroupView.findViewById(R.id.group_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, StoreCategoryActivity.class));
            }
        });
    }

    /**
     * @param shopList 显示的商家内容（只支持3条）
     */
    public void setData(JSONArray shopList) {
        // Kept for the slot listeners, which look entries up by index when clicked.
        mShopList = shopList;
        // Visibility depends only on the array length and is decided before any entry is read. For
        // example, a length of 2 colors divider line_a, whitens line_b, shows img2 and hides img3
        // together with its overlay and name.
        switch (shopList.length()) {
            // With one entry both dividers turn white, and slots 2 and 3 lose their image, overlay
            // and name. INVISIBLE keeps their space, so slot 1 stays where it is.
            case 1:
                mGroupView.findViewById(R.id.line_a).setBackgroundColor(getResources().getColor(R.color.white));
                mGroupView.findViewById(R.id.line_b).setBackgroundColor(getResources().getColor(R.color.white));
                mGroupView.findViewById(R.id.img2).setVisibility(View.INVISIBLE);
                mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.GONE);
                ((TextView) mGroupView.findViewById(R.id.tv_name2)).setText("");
                mGroupView.findViewById(R.id.img3).setVisibility(View.INVISIBLE);
                mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.GONE);
                ((TextView) mGroupView.findViewById(R.id.tv_name3)).setText("");
                break;
            case 2:
                mGroupView.findViewById(R.id.line_a).setBackgroundColor(getResources().getColor(R.color.store_detail));
                mGroupView.findViewById(R.id.line_b).setBackgroundColor(getResources().getColor(R.color.white));
                mGroupView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
                mGroupView.findViewById(R.id.img3).setVisibility(View.INVISIBLE);
                mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.GONE);
                ((TextView) mGroupView.findViewById(R.id.tv_name3)).setText("");
                break;
            // Zero entries and three or more entries both land here, showing all three images and
            // both dividers.
            default:
                mGroupView.findViewById(R.id.line_a).setBackgroundColor(getResources().getColor(R.color.store_detail));
                mGroupView.findViewById(R.id.line_b).setBackgroundColor(getResources().getColor(R.color.store_detail));
                mGroupView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
                mGroupView.findViewById(R.id.img3).setVisibility(View.VISIBLE);
                break;
        }
        JSONObject o;
        JSONObject shop;

        // Entries that are not objects or lack a "shop" object are skipped, so their slot keeps
        // whatever it showed before.
        for (int i = 0; i < shopList.length(); i++) {
            // optJSONObject returns null when the index holds something other than an object, and
            // the null check turns that into a skip.
            o = shopList.optJSONObject(i);
            if (o != null) {
                shop = o.optJSONObject("shop");
                if (shop != null) {
                    // The index picks the slot: entry 0 fills img1 and tv_name1, entry 1 fills
                    // slot 2 and entry 2 fills slot 3.
                    switch (i) {
                        case 0:
                            ImageLoader.getInstance().displayImage(
                                    shop.optString("logo"), (ImageView) mGroupView.findViewById(R.id.img1), ImageLoaderConfigs.displayImageOptionsBg);
                            ((TextView) mGroupView.findViewById(R.id.tv_name1)).setText(shop.optString("name"));
                            // An "isBusiness" value of 9 shows the slot's overlay image. Any other
                            // value hides it, and so does a missing one, since optInt then gives
                            // 0.
                            if (shop.optInt("isBusiness") == 9) {
                                mGroupView.findViewById(R.id.goods_img_shadow_img1).setVisibility(View.VISIBLE);
                            } else {
                                mGroupView.findViewById(R.id.goods_img_shadow_img1).setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            ImageLoader.getInstance().displayImage(
                                    shop.optString("logo"), (ImageView) mGroupView.findViewById(R.id.img2), ImageLoaderConfigs.displayImageOptionsBg);
                            ((TextView) mGroupView.findViewById(R.id.tv_name2)).setText(shop.optString("name"));
                            if (shop.optInt("isBusiness") == 9) {
                                mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.VISIBLE);
                            } else {
                                mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage(
                                    shop.optString("logo"), (ImageView) mGroupView.findViewById(R.id.img3), ImageLoaderConfigs.displayImageOptionsBg);
                            ((TextView) mGroupView.findViewById(R.id.tv_name3)).setText(shop.optString("name"));
                            if (shop.optInt("isBusiness") == 9) {
                                mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.VISIBLE);
                            } else {
                                mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }
            // The loop stops after the third entry, so a longer array shows only its first three
            // items.
            if (i == 2) {
                break;
            }
        }
    }

    /**
     * Click handler bound to one slot index; it reads mShopList when clicked rather than keeping
     * its own copy of the entry.
     */
    class OnShopClick implements View.OnClickListener {
        int position = 0;

        public OnShopClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A click before setData, or with an empty array, does nothing.
            if (mShopList == null || mShopList.length() == 0) {
                return;
            }
            // An index past the end gives null here, so with two entries a click on slot 3 also
            // does nothing.
            JSONObject o = mShopList.optJSONObject(position);
            if (o == null) {
                return;
            }
            JSONObject shop = o.optJSONObject("shop");
            if (shop == null) {
                return;
            }
            // The shop's "id" value is passed to StorePersonActivity as the "shopId" extra.
            Intent actIntent = new Intent(mContext, StorePersonActivity.class);
            actIntent.putExtra("shopId", shop.optString("id"));
            mContext.startActivity(actIntent);
        }
    }
}
