/*
 * Shows the repair items the caller marked as selected in a bottom sheet half the screen tall.
 * Each row shows an item's name and count, with the total of count times money underneath, and the
 * user can close the sheet or confirm. The constructor keeps only the selected items, in the list
 * the adapter renders. onCreate binds the views, computes and formats the total and wires the
 * clicks, and onStart sizes and places the window. Confirming dismisses the dialog and then calls
 * the submit callback supplied by the caller.
 */
package com.bellavo.gky.repair.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.repair.AddRepairCostActivity;
import com.bellavo.gky.repair.model.GetRepairItemsResultBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MaterialDetailDialog extends Dialog {

    private RecyclerView mRvMaterial;
    private ImageView mIvClose;
    private LinearLayout mLlTotalMoney;
    private Button mBtnSubmit;
    private TextView mTvTotalMoney;

    private Context mContext;
    private AddRepairCostActivity.IDialogSubmitCallback mCallback;
    /**
     * Holds the caller's own item objects, only those selected at construction time, and the
     * adapter renders this same list.
     */
    private List<GetRepairItemsResultBean.ItemsBean> mDataList = new ArrayList<>();
    private RvAdapter mAdapter;
    /**
     * Accumulated in onCreate from mDataList; it stays 0 for a free repair or when no item is
     * selected.
     */
    private double mTotalAmount = 0;
    /** 免费维修(公共报修)：提交的金额为 0 */
    private boolean mIsFree;

    /**
     * The selection is filtered only once, here, so items selected later in the caller's list are
     * not picked up; iterating the list means it must not be null.
     */
    public MaterialDetailDialog(Context context, AddRepairCostActivity.IDialogSubmitCallback callback, List<GetRepairItemsResultBean.ItemsBean> list, boolean isFree) {
        super(context, R.style.transparentFrameWindowStyle);
        this.mContext = context;
        this.mCallback = callback;
        this.mIsFree = isFree;
        for (GetRepairItemsResultBean.ItemsBean itemsBean : list) {
            if (itemsBean.isSelected()) {
                mDataList.add(itemsBean);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_material);

        mRvMaterial = (RecyclerView) findViewById(R.id.rv_material);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mLlTotalMoney = (LinearLayout) findViewById(R.id.ll_total_money);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mTvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        mAdapter = new RvAdapter(mDataList);

        mRvMaterial.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRvMaterial.setAdapter(mAdapter);

        // The total is summed once when the content is built, so later changes to the items do not
        // show here. A free repair totals 0, as the activity submits it.
        for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
            // Worked example: items with count 2 and money 3.5 and with count 1 and money 10 give
            // 2*3.5 + 1*10 = 17.0, since the int count is promoted to double.
            int count = itemsBean.getCount();
            double money = itemsBean.getMoney();
            if (!mIsFree) {
                mTotalAmount += count * money;
            }
        }
        // The pattern forces exactly two decimals and at least one integer digit, so 17.0 shows as
        // "17.00" and 0 as "0.00"; the result fills the placeholder in the money_format2 resource.
        DecimalFormat df = new DecimalFormat("######0.00");
        mTvTotalMoney.setText(String.format(mContext.getString(R.string.money_format2), df.format(mTotalAmount)));

        mIvClose.setOnClickListener(v -> dismiss());
        // Tapping the total row closes the sheet just like the close icon, without submitting.
        mLlTotalMoney.setOnClickListener(v -> dismiss());
        // The submit button is the only place the callback is invoked; the dialog is dismissed
        // first, then the callback runs.
        mBtnSubmit.setOnClickListener(v -> {
            dismiss();
            mCallback.submit();
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the dialog is shown, so this placement is reapplied on every
        // show.
        Window window = getWindow();
        window.setWindowAnimations(R
                .style.main_menu_animstyle);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The context must be an Activity, or this cast throws ClassCastException; the height is
        // half the default display height, e.g. 960 on a display 1920 pixels tall.
        wl.height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() / 2;

        // Pushes the edited attributes to the window so the full width, half height and bottom
        // gravity take effect.
        onWindowAttributesChanged(wl);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Binds each item's name and count into an item_material row; rows show no money, only the
     * dialog's total does.
     */
    private static class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {

        List<GetRepairItemsResultBean.ItemsBean> mDataList;

        RvAdapter(List<GetRepairItemsResultBean.ItemsBean> list) {
            super();
            this.mDataList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The int count is turned into a string before it fills the placeholder of the
            // goods_number resource.
            holder.mTvMaterialName.setText(mDataList.get(position).getName());
            holder.mTvMaterialCount.setText(String.format(holder.mTvMaterialCount.getContext()
                    .getString(R.string.goods_number), String.valueOf(mDataList.get(position).getCount())));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTvMaterialName;
            TextView mTvMaterialCount;

            ViewHolder(View itemView) {
                super(itemView);
                mTvMaterialName = (TextView) itemView.findViewById(R.id.tv_material_name);
                mTvMaterialCount = (TextView) itemView.findViewById(R.id.tv_count);

            }
        }
    }
}
