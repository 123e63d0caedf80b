/*
 * Lays out a goods list two items per row. getCount folds the flat JSON array into rows, getView
 * hands each row's two child cells their items by index, and setItemView binds name, sales, price,
 * image, an optional shop-status shadow and a click handler to each cell. setData swaps in a new
 * array and a data type, and only "newGoods" makes cells show the creation time. Clicks go to the
 * listener registered with setOnitemClickListener, with the item's index in the flat array rather
 * than the row index.
 */
package com.bellavo.gky.store.mall.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsMoreAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private JSONArray mGoodsList = null;
    private Context mContext;
    private DisplayMetrics mWindowManager = null;
    /**
     * Number of items per row. getCount and getView both index the flat array with it, and getView
     * expects the row layout to have that many children.
     */
    private int mRows = 2;
    private String mDataType;

    public GoodsMoreAdapter(JSONArray data, Context context) {
        mGoodsList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = context.getResources().getDisplayMetrics();
        this.mContext = context;
    }

    /**
     * Replaces the array and type but does not call notifyDataSetChanged itself.
     */
    public void setData(JSONArray data, String dataType) {
        this.mGoodsList = null;
        this.mGoodsList = data;
        this.mDataType = dataType;
    }

    @Override
    public int getCount() {
        if (mGoodsList == null) {
            return 0;
        }
        // Ceiling division: 5 items give 5 / 2 = 2 full rows plus 1 for the remainder, so 3 rows.
        return mGoodsList.length() / mRows + (((mGoodsList.length() % mRows) > 0) ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listcell_store_grid_order_food, parent, false);
        }
        // Row p covers flat indices 2p and 2p + 1. In the last row of an odd-length list,
        // optJSONObject returns null for the index past the end, and setItemView then hides that
        // cell.
        for (int i = 0; i < mRows; i++) {
            JSONObject goodsJb = mGoodsList.optJSONObject(position * mRows + i);

            // Even slots go to the first child of the row and odd slots to the second.
            if (i % 2 == 0) {
                setItemView(((LinearLayout) convertView).getChildAt(0), goodsJb, position * mRows + i);
            } else {
                setItemView(((LinearLayout) convertView).getChildAt(1), goodsJb, position * mRows + i);
            }
        }
        return convertView;
    }

    private void setItemView(View rootView, final JSONObject goodJb, final int position) {
        // getChildAt returns null when the row has fewer children than requested, and that slot is
        // then skipped.
        if (rootView == null) {
            return;
        }
        final ImageView good_image = (ImageView) rootView.findViewById(R.id.good_image);
        if (goodJb == null) {
            // INVISIBLE keeps the empty cell's layout space, so the other cell does not shift.
            // Disabling the cell stops a listener left from an earlier binding from acting on
            // clicks.
            rootView.setVisibility(View.INVISIBLE);
            rootView.setEnabled(false);
            return;
        } else {
            // A recycled cell may have been hidden for an earlier short row, so its visibility and
            // enabled state are restored on every bind.
            rootView.setVisibility(View.VISIBLE);
            rootView.setEnabled(true);
            good_image.setVisibility(View.VISIBLE);
        }
        ((TextView) rootView.findViewById(R.id.tv_details)).setText(goodJb.optString("goodName"));
        ((TextView) rootView.findViewById(R.id.tv_stock)).setText(mContext.getResources().getString(R.string.goods_already_sold) + goodJb.optString("sales")
                + mContext.getResources().getString(R.string.goods_inventory2));
        // tv_time is written only for "newGoods". For other types it keeps what the layout or a
        // previous binding left in it.
        if ("newGoods".equalsIgnoreCase(mDataType)) {
            String time = "";
            String pattern = "yyyy-MM-dd HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            try {
                // createDate is read as epoch milliseconds (0 when absent) and formatted in the
                // device's default time zone.
                time = sdf.format(new Date(goodJb.optLong("createDate")));
            } catch (Exception e) {
                time = "";
            }
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(time);
        }
        // Both values default to 0 when absent. If they differ, "price" is shown; if equal,
        // "money" is shown, with two decimals, so 12.5 becomes 12.50. tv_mark_price is cleared in
        // the else branch, and in the first branch only when "money" exists.
        if (goodJb.optDouble("price", 0) != goodJb.optDouble("money", 0)) {
            ((TextView) rootView.findViewById(R.id.tv_price)).setText(mContext.getResources().getString(R.string.money_sigh)
                    + new DecimalFormat("0.00").format(goodJb.optDouble("price")));
            if (goodJb.has("money")) {
                ((TextView) rootView.findViewById(R.id.tv_mark_price)).setText("");
            }
        } else {
            ((TextView) rootView.findViewById(R.id.tv_price)).setText(mContext.getResources().getString(R.string.money_sigh)
                    + new DecimalFormat("0.00").format(goodJb.optDouble("money")));
            ((TextView) rootView.findViewById(R.id.tv_mark_price)).setText("");
        }
        // After the image request, the shadow is reset to GONE so a recycled cell does not keep
        // the previous item's shadow when "shopStatus" is absent.
        ImageLoader.getInstance().displayImage(goodJb.optString("image"), good_image, ImageLoaderConfigs.displayImageOptionsBg);
        ((ImageView) rootView.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
        if (goodJb.has("shopStatus")) {
            // Status 7 and 8 hide the shadow and 9 shows it. Any other value, or a missing key,
            // leaves the shadow hidden.
            switch (goodJb.optInt("shopStatus")) {
                case 7:
                    ((ImageView) rootView.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
                    break;
                case 8:
                    ((ImageView) rootView.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
                    break;
                case 9:
                    ((ImageView) rootView.findViewById(R.id.goods_img_shadow)).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // The image box height is (screen width − Utils.dipToPixels(context, 4)) / 3 in integer
        // pixels. For example, if that call returns 12 on a 1080 px screen, the height is 1068 / 3
        // = 356 px.
        rootView.findViewById(R.id.container_img).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(
                        mContext, 4.0F)) / 3));
        // A new listener is attached on each bind and captures this item's flat index, so a reused
        // cell reports the item it currently shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(view, position);
            }
        });
    }

    /**
     * Called from each cell's click with the tapped view and the item's index in the flat array.
     */
    private itemOnclickListener onItemClick;

    public void setOnitemClickListener(itemOnclickListener onItemClickListener) {
        this.onItemClick = onItemClickListener;
    }

    /**
     * pos is the element's index in the data array, not the row position.
     */
    public interface itemOnclickListener {
        void onItemClick(View view, int pos);
    }

    class ViewHolder {
        TextView vDetails;
        TextView vPrice;
        TextView vMarkPrice;
        TextView vStock;
        ImageView vImageGoods;
    }
}
