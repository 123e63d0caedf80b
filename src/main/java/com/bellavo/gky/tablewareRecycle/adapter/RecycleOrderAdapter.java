/*
 * Binds tableware recycling orders to rows of the item_wait_recycle layout and passes row taps to
 * an IRecycleCallback. Each bind fills in the order details and a tableware summary. It then picks
 * the row's mode from the numeric status: statuses 7 and 9 show who recycled the order and when,
 * and status 8 shows a confirm button. Taps on the phone area send the phone number to the
 * callback, and taps on the confirm button send the order id. The host decides what either action
 * does.
 */
package com.bellavo.gky.tablewareRecycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.tablewareRecycle.RecycleOrderListEntity;

import java.util.List;

public class RecycleOrderAdapter extends RecyclerView.Adapter<RecycleOrderAdapter.ViewHolder> {

    /**
     * Kept as the caller's own list reference; null is allowed and counts as empty in
     * getItemCount.
     */
    private List<RecycleOrderListEntity.ItemBean> mRecycleOrderList;
    private Context mContext;
    /**
     * May be null, in which case taps do nothing.
     */
    private IRecycleCallback mCallback;

    public RecycleOrderAdapter(Context context, List<RecycleOrderListEntity.ItemBean> data, IRecycleCallback callback) {
        mContext = context;
        mRecycleOrderList = data;
        mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wait_recycle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecycleOrderListEntity.ItemBean itemBean = mRecycleOrderList.get(position);

        holder.mTvTime.setText(Utils.getDateTimeToMdHms(itemBean.getDeliveryDate()));
        holder.mTvOrderNum.setText(String.format(mContext.getString(R.string.orderNum_format), itemBean.getOrderNum()));
        holder.mTvBuild.setText(itemBean.getAddress());
        holder.mTvName.setText(itemBean.getName());
        holder.mTvPhone.setText(itemBean.getPhone());

        // Each entry is appended as name*count followed by two spaces, so two entries give
        // "餐具：<name1>*<n1>  <name2>*<n2>  "; a null or empty list leaves only the label.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("餐具：");
        if (itemBean.getRecyclingContentJson()!=null&&!itemBean.getRecyclingContentJson().isEmpty()) {
            for (RecycleOrderListEntity.ItemBean.RecyclingContentJsonBean recyclingContentJsonBean : itemBean.getRecyclingContentJson()) {
                stringBuilder.append(recyclingContentJsonBean.getTableware());
                stringBuilder.append("*");
                stringBuilder.append(recyclingContentJsonBean.getNumber());
                stringBuilder.append("  ");
            }
        }
        holder.mTvTableware.setText(stringBuilder.toString());

        //根据状态显示
        int status = Integer.valueOf(itemBean.getStatus());
        // The status string is parsed with Integer.valueOf, which throws NumberFormatException for
        // null or non-numeric text. Values other than 7, 8 and 9 change none of the mode-dependent
        // views.
        switch (status) {
            case 7:
            case 9:
                holder.mTvTimeDes.setText(R.string.complete_time_des);
                holder.mLlRecycleTime.setVisibility(View.VISIBLE);
                holder.mBtnConfirm.setVisibility(View.GONE);
                // Rows are recycled, so the listener set by a status 8 binding is cleared here;
                // otherwise a completed order would still fire confirmRecycle.
                holder.mBtnConfirm.setOnClickListener(null);
                holder.mTvRecyclable.setVisibility(View.GONE);
                StringBuilder s = new StringBuilder();
                // Status 7 gives "<recycler name>于<recycling time>完成回收", while status 9 drops the
                // name and gives "于<recycling time>完成回收".
                s.append(status == 7 ? itemBean.getRecyclingUserName() + "于" : "于").append(Utils.getDateTimeToMdHms(itemBean.getRecyclingDate())).append("完成回收");
                holder.mTvRecycleTime.setText(s);
                break;
            case 8: //待回收
                // The recyclable label shows only when recyclingStatus is exactly "1"; null or any
                // other value hides it.
                if (itemBean.getRecyclingStatus() != null && itemBean.getRecyclingStatus().equals("1")) {
                    holder.mTvRecyclable.setVisibility(View.VISIBLE);
                } else {
                    holder.mTvRecyclable.setVisibility(View.GONE);
                }

                holder.mTvTimeDes.setText(R.string.order_time_des);
                holder.mLlRecycleTime.setVisibility(View.GONE);
                holder.mBtnConfirm.setVisibility(View.VISIBLE);
                // itemBean is final, so the lambda captures this row's order and sends its id to
                // confirmRecycle.
                holder.mBtnConfirm.setOnClickListener(view -> {
                    if (mCallback != null) {
                        mCallback.confirmRecycle(itemBean.getId());
                    }
                });
                break;
        }

        // Set on every bind so that a recycled row always passes on the phone number of the order
        // it now shows.
        holder.mLlCallPhone.setOnClickListener(view -> {
            if (mCallback != null) {
                mCallback.callPhone(itemBean.getPhone());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecycleOrderList == null ? 0 : mRecycleOrderList.size();
    }

    /**
     * Caches the row's views once per inflated row. onBindViewHolder uses every field, so each id
     * must exist in item_wait_recycle.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTimeDes;//时间描述，待回收/完成回收
        TextView mTvTime;//时间

        TextView mTvOrderNum;//购买单号
        TextView mTvBuild;//楼栋
        TextView mTvName;//用户名
        TextView mTvPhone;//联系方式

        LinearLayout mLlCallPhone;//拨打电话

        TextView mTvTableware;//订购餐具

        Button mBtnConfirm;//待回收按钮

        LinearLayout mLlRecycleTime;//回收时间容器
        TextView mTvRecycleTime;//已回收几月几日填充

        TextView mTvRecyclable;//可回收餐具

        public ViewHolder(View itemView) {
            super(itemView);

            mTvTime = itemView.findViewById(R.id.tv_time);

            mTvOrderNum = itemView.findViewById(R.id.tv_order_num);
            mTvBuild = itemView.findViewById(R.id.tv_build);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvPhone = itemView.findViewById(R.id.tv_phone);

            mLlCallPhone = itemView.findViewById(R.id.ll_call_phone);

            mTvTableware = itemView.findViewById(R.id.tv_tableware);

            mBtnConfirm = itemView.findViewById(R.id.btn_confirm);

            mLlRecycleTime = itemView.findViewById(R.id.ll_recycle_time);

            mTvRecycleTime = itemView.findViewById(R.id.tv_recycle_time);

            mTvRecyclable = itemView.findViewById(R.id.tv_recyclable);

            mTvTimeDes = itemView.findViewById(R.id.tv_time_description);
        }
    }

    /**
     * Implemented by the host to act on row taps; the adapter only forwards the phone string and
     * the order id.
     */
    public interface IRecycleCallback {
        void callPhone(String phone);

        void confirmRecycle(long orderId);
    }
}
