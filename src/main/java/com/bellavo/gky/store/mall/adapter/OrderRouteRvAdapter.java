/*
 * Draws a vertical timeline of tracking steps, one RecyclerView row per JSON element.
 * onBindViewHolder first picks the dot icon and connector lines by position: the first row has no
 * upper line, and the last row swaps its bottom line for a terminal one. It then fills the status
 * text and shows the user and message blocks only when their keys are present. Tapping either
 * phone field passes that number to Utils.call. The array is fixed at construction, and
 * getItemCount treats null as empty.
 */
package com.bellavo.gky.store.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @function 物流信息RecyclerView 适配器
 */
public class OrderRouteRvAdapter extends RecyclerView.Adapter<OrderRouteRvAdapter.OrderRouteHolder> {
    /**
     * Ordered tracking entries; each row's adapter position is its index in this array.
     */
    private JSONArray mOrderRouteArray;
    private Context mContext;
    public OrderRouteRvAdapter(Context context, JSONArray orderRouteArray) {
        mContext = context;
        mOrderRouteArray = orderRouteArray;
    }

    @Override
    public OrderRouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout's root
        // parameters while leaving RecyclerView to attach the view.
        return new OrderRouteHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_route,parent,false));
    }

    @Override
    public void onBindViewHolder(OrderRouteHolder holder, int position) {
        // Both branches set the icon and the upper line because holders are reused across
        // positions, and a holder last bound at position 0 would otherwise keep its hidden line.
        if (position == 0) {
            holder.mIvCirclePoint.setImageResource(R.drawable.icon_luyuan);
            holder.mTvCircleTopLine.setVisibility(View.GONE);
        }else {
            holder.mIvCirclePoint.setImageResource(R.drawable.icon_huiyuan2);
            holder.mTvCircleTopLine.setVisibility(View.VISIBLE);
        }

        // The last entry (for example position 4 of 5) hides the regular bottom line and shows the
        // terminal one. With a single entry, position 0 is both first and last, so it gets the
        // first-row dot and the terminal line.
        if (position == mOrderRouteArray.length() - 1) {
            holder.mTvBottomLine.setVisibility(View.GONE);
            holder.mTvBottomLine.setVisibility(View.GONE);
            holder.mTvLastBottomLine.setVisibility(View.VISIBLE);
        }else {
            holder.mTvBottomLine.setVisibility(View.VISIBLE);
            holder.mTvBottomLine.setVisibility(View.VISIBLE);
            holder.mTvLastBottomLine.setVisibility(View.GONE);
        }

        final JSONObject orderJb = mOrderRouteArray.optJSONObject(position);

        // The order_time_format string is filled with trackName and then trackTime; a missing key
        // becomes an empty string through optString.
        holder.mTvStatusTime.setText(String.format(mContext.getResources().getString(R.string.order_time_format),orderJb.optString("trackName"),orderJb.optString("trackTime")));
        // Visibility is set in both branches so a recycled row does not keep the user block from
        // an earlier entry.
        if (orderJb.has("phone")) {
            holder.mLlUser.setVisibility(View.VISIBLE);
            holder.mTvPhone.setText(orderJb.optString("phone"));
        }else {
            holder.mLlUser.setVisibility(View.GONE);
        }

        // The name is shown or hidden independently of the phone, so it can be hidden inside a
        // visible user block or filled inside a hidden one.
        if (orderJb.has("userName")) {
            holder.mTvName.setText(orderJb.optString("userName"));
            holder.mTvName.setVisibility(View.VISIBLE);
        }else {
            holder.mTvName.setVisibility(View.GONE);
        }

        // msgPhone is written only when "msg" exists and shows as empty if its own key is missing.
        if (orderJb.has("msg")) {
            holder.mLlMsg.setVisibility(View.VISIBLE);
            holder.mTvMsg.setText(orderJb.optString("msg"));
            holder.mTvMsgPhone.setText(orderJb.optString("msgPhone"));
        }else {
            holder.mLlMsg.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind and capture this entry's object, so a reused holder
        // dials the current row's number. A missing key passes an empty string.
        holder.mTvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.call(mContext,orderJb.optString("phone"));
            }
        });

        holder.mTvMsgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.call(mContext,orderJb.optString("msgPhone"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderRouteArray == null ? 0 : mOrderRouteArray.length();
    }

    /**
     * Holds each row's views, looked up once per inflated layout so that binding does not search
     * the view tree again.
     */
    static class OrderRouteHolder extends RecyclerView.ViewHolder{
        TextView mTvCircleTopLine;
        ImageView mIvCirclePoint;
        TextView mTvCircleBottomLine;
        TextView mTvStatusTime;
        LinearLayout mLlUser;
        TextView mTvName;
        TextView mTvPhone;
        LinearLayout mLlMsg;
        TextView mTvMsg;
        TextView mTvMsgPhone;
        TextView mTvBottomLine;
        TextView mTvLastBottomLine;
        OrderRouteHolder(View itemView) {
            super(itemView);
            mTvCircleTopLine = (TextView) itemView.findViewById(R.id.tv_circle_top_line);
            mIvCirclePoint = (ImageView) itemView.findViewById(R.id.iv_circle_point);
            mTvCircleBottomLine = (TextView) itemView.findViewById(R.id.tv_circle_bottom_line);
            mTvStatusTime = (TextView) itemView.findViewById(R.id.tv_status_time);
            mLlUser = (LinearLayout) itemView.findViewById(R.id.ll_user);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            mLlMsg = (LinearLayout) itemView.findViewById(R.id.ll_msg);
            mTvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            mTvMsgPhone = (TextView) itemView.findViewById(R.id.tv_msg_phone);
            mTvBottomLine = (TextView) itemView.findViewById(R.id.tv_bottom_line);
            mTvLastBottomLine = (TextView) itemView.findViewById(R.id.tv_last__bottom_line);
        }
    }
}
