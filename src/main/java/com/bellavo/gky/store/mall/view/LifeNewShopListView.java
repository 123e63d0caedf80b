/*
 * Shows three fixed slots of recommended shops, each with logo, name and an isBusiness mask, under
 * a title whose more button opens StoreCategoryActivity. initView sizes the three images once from
 * the screen width and attaches one OnShopClick per slot. setData then fills the slots from the
 * first three entries of a JSON list, disabling and blanking the slots the list cannot fill. Taps
 * read mShopList at click time, so they follow the most recent setData call.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreCategoryActivity;
import com.bellavo.gky.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

//3个img 展示推荐商店list 数据固定为3家商店
public class LifeNewShopListView extends FrameLayout{

    Context mContext;
    ViewGroup mGroupView;
    JSONArray mShopList;
    RoundedImageView mImageView1,mImageView2,mImageView3;

    public LifeNewShopListView(Context context) {
        super(context);
        initView(context);
    }

    public LifeNewShopListView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.unlinkage_new_life_shoplist, this);
        ((TextView) mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title)).setText(R.string.life_around_stores);
        
        mImageView1 = mGroupView.findViewById(R.id.img1);
        mImageView2 = mGroupView.findViewById(R.id.img2);
        mImageView3 = mGroupView.findViewById(R.id.img3);
        // Each image height is one third of the screen width left after 62dp, times a fixed ratio.
        // For a 1080px screen where dipToPixels gives 186px, (1080-186)/3 = 298, and 298 times the
        // ratio is 240.69, so itemHeight is 240.
        int itemHeight = (int) ((context.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 62.0F)) / 3.0 * 0.8076923076923077);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGroupView.findViewById(R.id.group_shoplist).getLayoutParams();
        // The row is 24dp taller than the images; in the example above, with 72px for 24dp, it is
        // 312px.
        lp.height = itemHeight + Utils.dipToPixels(mContext, 24.0F);
        mGroupView.findViewById(R.id.group_shoplist).setLayoutParams(lp);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mImageView1.getLayoutParams();
        layoutParams1.height = itemHeight;
        mImageView1.setLayoutParams(layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mImageView2.getLayoutParams();
        layoutParams2.height = itemHeight;
        mImageView2.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) mImageView3.getLayoutParams();
        layoutParams3.height = itemHeight;
        mImageView3.setLayoutParams(layoutParams3);

        // Positions 0 to 2 tie each slot group to a list index; the listeners are fixed here and
        // look at the list only when tapped.
        mGroupView.findViewById(R.id.group_1).setOnClickListener(new OnShopClick(0));
        mGroupView.findViewById(R.id.group_2).setOnClickListener(new OnShopClick(1));
        mGroupView.findViewById(R.id.group_3).setOnClickListener(new OnShopClick(2));

        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {mContext.startActivity(new Intent(mContext, StoreCategoryActivity.class));
            }
        });

    }

    public void setData(JSONArray list){
        mShopList = list;
        // The list length decides which slots are live: 1 disables slots 2 and 3, 2 disables slot
        // 3, and anything else (including 0 and more than 3) enables all three. Empty slots use
        // INVISIBLE, so their images still take up layout space.
        switch (list.length()){
            case 1:
                // A disabled group still takes the touch but does not fire its click listener, so
                // an empty slot cannot open a shop.
                mGroupView.findViewById(R.id.group_2).setEnabled(false);
                mGroupView.findViewById(R.id.group_3).setEnabled(false);
                mGroupView.findViewById(R.id.img2).setVisibility(View.INVISIBLE);
                mGroupView.findViewById(R.id.img3).setVisibility(View.INVISIBLE);
                ((TextView)mGroupView.findViewById(R.id.tv_name2)).setText("");
                ((TextView)mGroupView.findViewById(R.id.tv_name3)).setText("");
                break;
            case 2:
                mGroupView.findViewById(R.id.group_2).setEnabled(true);
                mGroupView.findViewById(R.id.group_3).setEnabled(false);
                mGroupView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
                mGroupView.findViewById(R.id.img3).setVisibility(View.INVISIBLE);
                ((TextView)mGroupView.findViewById(R.id.tv_name3)).setText("");
                break;
            default:
                mGroupView.findViewById(R.id.group_2).setEnabled(true);
                mGroupView.findViewById(R.id.group_3).setEnabled(true);
                mGroupView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
                mGroupView.findViewById(R.id.img3).setVisibility(View.VISIBLE);
                break;
        }

        for(int i=0;i<list.length();i++){
            JSONObject obj = list.optJSONObject(i);
            // Entries without a shop object are skipped, which leaves that slot showing whatever
            // an earlier setData put there.
            if (obj == null || !obj.has("shop")){
                continue;
            }
            JSONObject shopObj =  obj.optJSONObject("shop");
            if (shopObj == null){
                continue;
            }
            switch (i){
                case 0:
                    ImageLoader.getInstance().displayImage(shopObj.optString("logo"),(ImageView)mGroupView.findViewById(R.id.img1), ImageLoaderConfigs.displayImageOptionsRoundCenter5);
                    ((TextView)mGroupView.findViewById(R.id.tv_name1)).setText(shopObj.optString("name"));
                    // Only isBusiness 9 shows mask and shadow; every other value, including 0 when
                    // the key is missing, hides them.
                    if(shopObj.optInt("isBusiness") == 9){
                        mGroupView.findViewById(R.id.goods_mask_1).setVisibility(View.VISIBLE);
                        mGroupView.findViewById(R.id.goods_img_shadow_img1).setVisibility(View.VISIBLE);
                    }else{
                        mGroupView.findViewById(R.id.goods_mask_1).setVisibility(View.GONE);
                        mGroupView.findViewById(R.id.goods_img_shadow_img1).setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    ImageLoader.getInstance().displayImage(shopObj.optString("logo"),(ImageView)mGroupView.findViewById(R.id.img2), ImageLoaderConfigs.displayImageOptionsRoundCenter5);
                    ((TextView)mGroupView.findViewById(R.id.tv_name2)).setText(shopObj.optString("name"));
                    if(shopObj.optInt("isBusiness") == 9){
                        mGroupView.findViewById(R.id.goods_mask_2).setVisibility(View.VISIBLE);
                        mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.VISIBLE);
                    }else{
                        mGroupView.findViewById(R.id.goods_mask_2).setVisibility(View.GONE);
                        mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage(shopObj.optString("logo"),(ImageView)mGroupView.findViewById(R.id.img3), ImageLoaderConfigs.displayImageOptionsRoundCenter5);
                    ((TextView)mGroupView.findViewById(R.id.tv_name3)).setText(shopObj.optString("name"));
                    if(shopObj.optInt("isBusiness") == 9){
                        mGroupView.findViewById(R.id.goods_mask_3).setVisibility(View.VISIBLE);
                        mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.VISIBLE);
                    }else{
                        mGroupView.findViewById(R.id.goods_mask_3).setVisibility(View.GONE);
                        mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.GONE);
                    }
                    break;
            }
            // Stops after index 2 because there are only three slots, so entries past the third
            // are ignored.
            if (i == 2){
                break;
            }
        }


    }

    /**
     * Bound to one slot index. It returns without navigating when the list is null or empty, the
     * index has no object entry, or the entry has no shop object.
     */
    class OnShopClick implements View.OnClickListener{
        int position = 0;
        public OnShopClick(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            if (mShopList == null || mShopList.length() == 0 ){
                return;
            }
            JSONObject item = mShopList.optJSONObject(position);
            if (item == null){
                return;
            }
            JSONObject shopObj = item.optJSONObject("shop");
            if (shopObj == null){
                return;
            }
            // shopId String true 商铺Id
            Intent intent = new Intent(mContext, StorePersonActivity.class);
            // Only the shop id is sent; unlike the hot-shop row, no advert extras are added.
            intent.putExtra("shopId", shopObj.optString("id"));
            mContext.startActivity(intent);
        }
    }
}
