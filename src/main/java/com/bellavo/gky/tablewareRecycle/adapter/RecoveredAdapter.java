/*
 * RecyclerView adapter whose rows are built from the item_recovered layout. onCreateViewHolder
 * inflates each row through the stored Context and wraps it in a ViewHolder that looks up the
 * row's views once. The adapter reports a fixed count of ten rows, and binding sets nothing, so
 * each row shows the layout as inflated.
 */
package com.bellavo.gky.tablewareRecycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavo.gky.R;

public class RecoveredAdapter extends RecyclerView.Adapter<RecoveredAdapter.ViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context mContext;

    public RecoveredAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recovered, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


    }

    @Override
    public int getItemCount() {
        return 10;
    }

    /**
     * Caches the row's views so a recycled row does not need findViewById again when it is bound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTime;//时间

        TextView mTvOrderNum;//购买单号
        TextView mTvBuild;//楼栋
        TextView mTvName;//用户名
        TextView mTvPhone;//联系方式

        LinearLayout mLlCallPhone;//拨打电话

        TextView mTvTableware;//订购餐具

        TextView mTvRecoveredTime;//已回收几月几日填充

        /**
         * Each lookup uses an id expected in item_recovered; an id missing from that layout leaves
         * its field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mTvTime = itemView.findViewById(R.id.tv_time);

            mTvOrderNum = itemView.findViewById(R.id.tv_order_num);
            mTvBuild = itemView.findViewById(R.id.tv_build);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvPhone = itemView.findViewById(R.id.tv_phone);

            mLlCallPhone = itemView.findViewById(R.id.ll_call_phone);

            mTvTableware = itemView.findViewById(R.id.tv_tableware);

            mTvRecoveredTime = itemView.findViewById(R.id.tv_recovered_time);
        }
    }
}
