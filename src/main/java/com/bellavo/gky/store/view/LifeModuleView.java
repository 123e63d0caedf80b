/*
 * Shows a three-tile image grid whose height is derived from the screen width. Tiles 1 to 3 take
 * their images from entries 1 to 3 of a JSON module list. A tap on tile n opens a detail screen,
 * passing entry n's "nativeCode" and the stored category list. setModuleList must have run before
 * any tap, and setGoodsTypeList must hold a non-empty list, otherwise the tap opens nothing.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 生活宫格 模块
 */
public class LifeModuleView extends FrameLayout {
    ViewGroup mGroupView;
    Context mContext;
    JSONArray mModuleList;
    /**
     * Read only when a tile is tapped; while it is null or empty, taps open nothing.
     */
    JSONArray mGoodsTypeList; //生活- 宫格 分类列表

    //下标0 表示没有值
    public static final Integer[] groupIds = {0,R.id.group_1,R.id.group_2,R.id.group_3};

    public static final Integer[] moduleImgIds = {0,R.id.image_1,R.id.image_2,R.id.image_3};

    public LifeModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LifeModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LifeModuleView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        mGroupView = (ViewGroup)View.inflate(context,R.layout.group_unlinkage_life_module,this);

        // The grid height is the screen width divided by a fixed ratio and truncated: a 1080 px
        // wide screen gives (int) (1080 / 2.450980392156863) = 440 px.
        int mImageHeight = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.450980392156863);
        // Here LayoutParams is FrameLayout.LayoutParams, so group_0's parent in the layout has to
        // be a FrameLayout.
        FrameLayout.LayoutParams params = (LayoutParams) mGroupView.findViewById(R.id.group_0).getLayoutParams();
        params.height = mImageHeight;
        mGroupView.findViewById(R.id.group_0).setLayoutParams(params);

        // Each tile gets its own OnItemClick; the handler tells the tiles apart by view id.
        for (int i = 1; i < groupIds.length; i++) {
            mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
        }
    }

    /** 生活- 宫格 分类列表 **/
    public void setGoodsTypeList(JSONArray array){
        // Only stores the list; nothing is redrawn, and the value is consulted on the next tap.
        mGoodsTypeList = array;
    }

    /** 模块列表 **/
    public void setModuleList(JSONArray array){
        // Null or empty input returns before mModuleList is assigned, so the earlier list and
        // images stay in place.
        if (array == null||array.length() == 0) {
            return;
        }
        mModuleList = array;
        for (int i = 1; i < moduleImgIds.length; i++) {
            // A slot past the end of the array gets an empty image URI with the same display
            // options. For example, an array of length 2 loads entry 1 into tile 1 and leaves
            // tiles 2 and 3 without an image.
            if (i > array.length() - 1) {
                //没有模块的设置灰色图片
                ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]),ImageLoaderConfigs.displayImageOptionsBg);
            }else {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]),ImageLoaderConfigs.displayImageOptionsBg);
                }else {
                    ImageLoader.getInstance().displayImage(obj.optString("image"), (ImageView)mGroupView.findViewById(moduleImgIds[i]),ImageLoaderConfigs.displayImageOptionsBg);
                }
            }
        }
    }

    /**
     * Calls optJSONObject on mModuleList, so a tap before any non-empty setModuleList call throws
     * NullPointerException.
     */
    class OnItemClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.group_1:
                    JSONObject img_1 = (JSONObject) mModuleList.optJSONObject(1);
                    // Opens the detail screen only when the tile's entry exists and the category
                    // list is non-empty. It passes the entry's "nativeCode" (0 when absent, per
                    // optInt), a storeGoods flag of 1 and the category list serialized as a
                    // string.
                    if(img_1 != null && mGoodsTypeList !=null && mGoodsTypeList.length()>0){
                        intent = new Intent(mContext, StoreDetailActivity.class);
                        intent.putExtra("nativeCode", img_1.optInt("nativeCode"));
                        intent.putExtra("storeGoods", 1);
                        intent.putExtra("Data", mGoodsTypeList.toString());
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.group_2:
                    JSONObject img_2 = (JSONObject) mModuleList.optJSONObject(2);
                    if(img_2 != null && mGoodsTypeList !=null && mGoodsTypeList.length()>0){
                        intent = new Intent(mContext, StoreDetailActivity.class);
                        intent.putExtra("nativeCode", img_2.optInt("nativeCode"));
                        intent.putExtra("storeGoods", 1);
                        intent.putExtra("Data", mGoodsTypeList.toString());
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.group_3:
                    JSONObject img_3 = (JSONObject) mModuleList.optJSONObject(3);
                    if(img_3 != null && mGoodsTypeList !=null && mGoodsTypeList.length()>0){
                        intent = new Intent(mContext, StoreDetailActivity.class);
                        intent.putExtra("nativeCode", img_3.optInt("nativeCode"));
                        intent.putExtra("storeGoods", 1);
                        intent.putExtra("Data", mGoodsTypeList.toString());
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
