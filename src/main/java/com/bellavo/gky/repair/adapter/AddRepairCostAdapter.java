/*
 * Shows repair cost items as selectable rows with a quantity stepper, and writes every tap
 * straight back into the backing item list. setEditList pre-marks the items that already appear on
 * an existing repair order, matched by name, and then redraws the list. Each tap on the select
 * area, the minus or the plus changes the item in the shared list and then calls
 * IModifyMoneyCallback, so the owner can rebuild the total from that same list. setCallback must
 * therefore be called before the user can tap a row.
 */
package com.bellavo.gky.repair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.repair.model.GetRepairItemsResultBean;
import com.bellavo.gky.repair.model.GetRepairOrderResultBean;

import java.util.List;

public class AddRepairCostAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller and not copied, so selection, fare flag and count changes made here
     * land directly in the caller's items.
     */
    private List<GetRepairItemsResultBean.ItemsBean> mDataList;
    /**
     * Called after each select, minus or plus tap; the listeners in getView call it without a null
     * check, so it must be set first.
     */
    private IModifyMoneyCallback mCallback;

    private boolean mIsFree;

    public AddRepairCostAdapter(Context context, List<GetRepairItemsResultBean.ItemsBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * 设置编辑数据
     *
     * @param repairList 维修单中已有的费用项列表
     */
    public void setEditList(List<GetRepairOrderResultBean.ItemsBean> repairList) {
        // A null or empty order list skips the matching, but the list is still refreshed below.
        if (repairList != null && repairList.size() > 0) {
            for (GetRepairOrderResultBean.ItemsBean repairBean : repairList) {
                // Every cost item is compared against every order item, so each cost item sharing
                // a name with an order item is marked; for example an order item named Lock with
                // free "true" and num "2" makes the Lock row selected, free and count 2.
                for (GetRepairItemsResultBean.ItemsBean cost : mDataList) {
                    if (repairBean.getName().equals(cost.getName())) {
                        // Only the exact string "true" sets the fare flag; any other value clears
                        // it, and a null free value throws.
                        cost.setFare(repairBean.getFree().equals("true"));
                        cost.setSelected(true);
                        // num is parsed as a whole number; a non-numeric value throws
                        // NumberFormatException.
                        cost.setCount(Integer.valueOf(repairBean.getNum()));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setCallback(IModifyMoneyCallback callback) {
        mCallback = callback;
    }

    public void setFree(boolean isFree) {
        mIsFree = isFree;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        FrameLayout mFlSelectStatus;//选择状态区域
        ImageView mIvSelectStatus;
        TextView mTvName;
        TextView mTvPrice;
        ImageView mIvPlus;
        ImageView mIvReduce;
        TextView mTvCount;

        ImageView mIvFare;
        TextView mTvFare;
        LinearLayout mLlFare;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated and its children are looked up; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_fare, null);
            holder.mIvSelectStatus = convertView.findViewById(R.id.iv_select_status);
            holder.mTvName = convertView.findViewById(R.id.tv_name);
            holder.mTvPrice = convertView.findViewById(R.id.tv_price);
            holder.mIvPlus = convertView.findViewById(R.id.iv_plus);
            holder.mIvReduce = convertView.findViewById(R.id.iv_reduce);
            holder.mTvCount = convertView.findViewById(R.id.tv_count);
            holder.mFlSelectStatus = convertView.findViewById(R.id.fl_select_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bound field is set from the model on each call, because a recycled row still shows
        // the values of the item it displayed last.
        holder.mIvSelectStatus.setSelected(mDataList.get(position).isSelected());
        holder.mTvName.setText(mDataList.get(position).getName());

        holder.mTvCount.setText(String.valueOf(mDataList.get(position).getCount()));
        // The unit price is the item's money value placed into the single_price_format string
        // resource.
        holder.mTvPrice.setText(String.format(mContext.getString(R.string.single_price_format), String.valueOf(mDataList.get(position).getMoney())));

        //选择监听
        holder.mFlSelectStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's selected state decides the toggle; the bind above and the two
                // branches here keep it equal to the model's flag.
                if (holder.mIvSelectStatus.isSelected()) {
                    holder.mIvSelectStatus.setSelected(false);
                    mDataList.get(position).setSelected(false);
                    // Deselecting also clears the fare flag, while selecting leaves the fare flag
                    // as it was.
                    mDataList.get(position).setFare(false);
                } else {
                    holder.mIvSelectStatus.setSelected(true);
                    mDataList.get(position).setSelected(true);
                }
                mCallback.modifyTotalMoney();
            }
        });

        holder.mIvReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count is read back from the shown text, which the bind and these
                // listeners keep equal to the model count.
                int count = Integer.valueOf(holder.mTvCount.getText().toString().trim());
                // The count never drops below 1: at 1 the tap does nothing and the total is not
                // recalculated.
                if (count > 1) {
                    count--;
                    mDataList.get(position).setCount(count);
                    holder.mTvCount.setText(String.valueOf(count));
                    mCallback.modifyTotalMoney();
                }
            }
        });
        holder.mIvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.valueOf(holder.mTvCount.getText().toString().trim());
                // Plus has no upper limit.
                count++;
                mDataList.get(position).setCount(count);
                holder.mTvCount.setText(String.valueOf(count));
                mCallback.modifyTotalMoney();
            }
        });
        return convertView;
    }


    /**
     * 通知修改总金额的回调
     */
    public interface IModifyMoneyCallback {
        /**
         * Takes no arguments; the changed values exist only in the shared item list.
         */
        void modifyTotalMoney();
    }
}
