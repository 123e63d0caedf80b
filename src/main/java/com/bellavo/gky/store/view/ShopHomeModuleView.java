/*
 * Titled module that shows a two-column grid of shop entries from a JSON array and reports taps on
 * "more" and on items to one listener, tagged with the module type. The constructor inflates the
 * layout, wires the grid adapter and the click handlers, and sets the title for the default type.
 * setModuleType and setItemList later change the title and the data. The adapter, the item click
 * handler and the title all switch on moduleType, whose only value is the hot shop type. Each
 * array entry carries its shop under "shopId" and may carry a "shopStatus".
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopHomeModuleView extends LinearLayout {
    private Context context;

    /**
     * This default lets the title and item layout work without a setModuleType call.
     */
    private ShopHomeModuleType moduleType = ShopHomeModuleType.shop_hot_type;

    private TextView title_tv;
    private StaticGridView gridView;

    /**
     * Null until setItemList is called; until then the adapter reports zero items.
     */
    private JSONArray itemList;

    private View viewGroup;

    private ShopHomeModuleViewListener listener;

    /**
     * Forwards the current module type, so one listener can serve several modules.
     */
    private OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onModuleMore(moduleType);
            }
        }
    };

    private ContentAdapter gridViewAdapter = new ContentAdapter() {
        @Override
        public int getCount() {
            if (itemList != null) {
                return itemList.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (itemList != null) {
                return itemList.optJSONObject(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder stays null for any type that has no item layout.
            HotShopHolder holder = null;
            if (convertView == null) {
                switch (moduleType) {
                    case shop_hot_type:
                        convertView = inflate(context, R.layout.shop_home_module_hot_item, null);
                        ImageView icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv_id);
                        // The icon height is a third of the screen width minus 4 dp. For 1080 px
                        // with 4 dp equal to 12 px, 1068 / 3 gives 356 px. The division is done on
                        // ints, so any remainder is dropped before the value becomes a float.
                        int icon_iv_w = context.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(context, 4);
                        float barWidth = icon_iv_w / 3;
                        LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) barWidth);
                        icon_iv.setLayoutParams(layoutParams);

                        HotShopHolder myHolder = new HotShopHolder();
                        myHolder.status_iv = (ImageView) convertView.findViewById(R.id.icon_close_iv_id);
                        myHolder.icon_iv = icon_iv;
                        myHolder.title_tv = (TextView) convertView.findViewById(R.id.title_tv_id);
                        // Tagging the holder lets recycled views skip inflation and view lookups.
                        convertView.setTag(myHolder);
                        holder = myHolder;
                        break;
                    default:
                        break;
                }
            } else {
                holder = (HotShopHolder) convertView.getTag();
            }

            JSONObject jsonObject = itemList.optJSONObject(position);

            // When an entry has no shop object, a recycled view keeps the previous logo and name.
            JSONObject shop = jsonObject.optJSONObject("shopId");
            if (shop != null) {
                ImageLoader.getInstance().displayImage(shop.optString("logo"), holder.icon_iv, ImageLoaderConfigs.displayImageOptionsBg);
                holder.title_tv.setText(shop.optString("name"));
            }
            // The status icon is hidden when "shopStatus" is absent, so a reused view does not
            // keep its earlier visibility.
            if (jsonObject.has("shopStatus")) {
                // A "shopStatus" of 9 shows the status icon; any other value hides it.
                Boolean isShow = jsonObject.optInt("shopStatus") == 9 ? true : false;
                holder.status_iv.setVisibility(isShow ? View.VISIBLE : View.GONE);
            } else {
                holder.status_iv.setVisibility(View.GONE);
            }

            return convertView;
        }
    };

    private AdapterView.OnItemClickListener gridviewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if(listener!=null){
                // Positions past the end are ignored, and so are taps on entries without a
                // "shopId" object.
                if(itemList.length()>i){
                    JSONObject jsonObject = itemList.optJSONObject(i).optJSONObject("shopId");
                    if(jsonObject!=null){
                        listener.onModuleItem(moduleType,jsonObject);
                    }
                }
            }
        }
    };

    public enum ShopHomeModuleType{
        shop_hot_type
    }

    public interface ShopHomeModuleViewListener{
        void onModuleMore(ShopHomeModuleType type);
        void onModuleItem(ShopHomeModuleType type, JSONObject shop);
    }

    /**
     * The base holder has only the status icon; HotShopHolder adds the icon and title used by the
     * hot item layout.
     */
    class ShopHolder{
        ImageView status_iv;
    }
    
    class HotShopHolder extends ShopHolder{
        ImageView icon_iv;
        TextView title_tv;
    }


    /**
     * The constructors chain so that each one reaches setupSubView.
     */
    public ShopHomeModuleView(Context context) {
        this(context,null);

    }

    public ShopHomeModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopHomeModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupSubView(context);
    }

    public void setModuleType(ShopHomeModuleType moduleType){
        this.moduleType = moduleType;
        // The title is refreshed at once, because setupSubView already set it for the previous
        // type.
        setTitle();

    }

    /**
     * 设置监听器
     */
    public void setListener(ShopHomeModuleViewListener listener){
        this.listener = listener;
    }

    /**
     * 设置item列表
     */
    public void setItemList(JSONArray array) {
        this.itemList = array;
        // Notifying the adapter makes the grid rebind to the new array, which is held by
        // reference.
        this.gridViewAdapter.notifyDataSetChanged();
    }

    private void setupSubView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added as a child of this view.
        this.viewGroup = inflater.inflate(R.layout.custom_easybuying_layout, null);
        this.addView(viewGroup);

        title_tv = (TextView) viewGroup.findViewById(R.id.titleTV);
        gridView = (StaticGridView) viewGroup.findViewById(R.id.grideview);
        // The column count is fixed at two here, whatever the layout declares.
        gridView.setNumColumns(2);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(gridviewItemClickListener);
        viewGroup.findViewById(R.id.moreTV).setOnClickListener(moreClickListener);

     setTitle();

    }

    private void setTitle(){

        switch (moduleType) {
            case shop_hot_type:

                Drawable dGoodsType =  getResources().getDrawable(R.drawable.ico_dianpu);
                title_tv.setCompoundDrawablesWithIntrinsicBounds(dGoodsType,null,null,null);
                title_tv.setText(context.getString(R.string.store_hot_shop));
                break;
            default:
                break;
        }

    }
}
