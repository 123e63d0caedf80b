/*
 * A RecyclerView adapter for delivery options. Each entry of the type list is a numeric string
 * mapped to a label. The boolean at the same index of the parallel list chooses a tick or an
 * empty-option icon. Both lists are held by reference, so a caller can change the selection in
 * them and notify the adapter to redraw. The count follows the type list only, so the boolean list
 * must be at least as long.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavo.gky.R;

import java.util.List;

/**
 * @Title: DeliveryTypeAdapter
 * @Description: 配送方式列表适配器
 */
public class DeliveryTypeAdapter extends RecyclerView.Adapter<DeliveryTypeAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mTypeList;
    /**
     * mIsSelectList.get(i) is the selected flag for mTypeList.get(i).
     */
    private List<Boolean> mIsSelectList;

    public DeliveryTypeAdapter(Context context, List<String> typeList, List<Boolean> isSelectList) {
        mContext = context;
        mTypeList = typeList;
        mIsSelectList = isSelectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout params and leaves
        // attaching the view to RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_delivery_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A non-numeric string throws NumberFormatException here. The mapping is "0" to merchant
        // delivery, "1" to take-self, "2" to delivery to home and "3" to delivery to cabinets.
        // Other numbers set no text.
        int type = Integer.valueOf(mTypeList.get(position));
        switch (type) {
            case 0:
                holder.mTvDeliveryType.setText(R.string.merchant_delivery);
                break;
            case 2:
                holder.mTvDeliveryType.setText(R.string.delivery_to_home);
                break;
            case 3:
                holder.mTvDeliveryType.setText(R.string.delivery_to_cabinets);
                break;
            case 1:
                holder.mTvDeliveryType.setText(R.string.take_self);
                break;
        }
        // A true flag shows the red tick; false shows the empty option.
        holder.mIvDeliveryType.setImageResource(mIsSelectList.get(position) ? R.drawable.list_red_option_tick : R.drawable.list_option_no);
    }

    @Override
    public int getItemCount() {
        // A null type list gives an empty list rather than an exception.
        return mTypeList == null ? 0 : mTypeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvDeliveryType;
        ImageView mIvDeliveryType;
        View mVLine;

        /**
         * Looks up the label, the icon and the line view once per created holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTvDeliveryType = (TextView) itemView.findViewById(R.id.tv_delivery_type);
            mIvDeliveryType = (ImageView) itemView.findViewById(R.id.iv_delivery_type);
            mVLine = itemView.findViewById(R.id.line);
        }
    }
}
