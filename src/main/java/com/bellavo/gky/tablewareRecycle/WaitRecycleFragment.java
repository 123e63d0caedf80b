/*
 * Lists recycle orders with status "8", ten per page, behind two filters: an order type taken from
 * a string-array resource and a building list fetched from the server. init builds the type picker
 * and adapter, registers the swipe callbacks, then requests the building list. Picking in either
 * popup stores a filter field and sets the list refreshing. Each refresh or load-more calls
 * loadData, which reads the filter fields and the inherited mPageNo. taskFinished routes list
 * pages into mOrderList, the building reply into a second picker, and confirmations into a toast
 * and a refresh.
 */
package com.bellavo.gky.tablewareRecycle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.google.gson.Gson;
import com.priledor.SwipeRecyclerView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.tablewareRecycle.adapter.RecycleOrderAdapter;
import com.bellavo.gky.view.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitRecycleFragment extends BaseFragment implements RecycleOrderAdapter.IRecycleCallback {

    private LinearLayout mLlType, mLlArea;
    private TextView mTvType, mTvArea;
    private SwipeRecyclerView mRv;

    private OptionsPopupWindow mPopOrderType, mPopBuild;
    private RecycleOrderAdapter mAdapter;

    /**
     * Kept as the anchor against which both popups are shown at the bottom.
     */
    private View mView;

    private List<String> mOrderTypeList;
    private List<String> mBuildList;
    /**
     * Empty until a type is picked; while empty, loadData sends no ordersType.
     */
    private String mOrdersType = "";
    /**
     * Empty until a building is picked; loadData treats the 全部 entry the same as empty.
     */
    private String mBuilding = "";

    private int mPageSize = 10;

    private List<RecycleOrderListEntity.ItemBean> mOrderList = new ArrayList<>();

    public static WaitRecycleFragment newInstance() {
        return new WaitRecycleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wait_recycle, container, false);
        init(mView);
        return mView;
    }

    private void init(View view) {
        mLlType = view.findViewById(R.id.ll_type);
        mTvType = view.findViewById(R.id.tv_type);
        mLlArea = view.findViewById(R.id.ll_area);
        mTvArea = view.findViewById(R.id.tv_area);
        mRv = view.findViewById(R.id.swipeRecyclerView);

        // The picker shows the resource entries in order, and the selection listener maps
        // positions 0 and 1 to request values.
        mOrderTypeList = Arrays.asList(getResources().getStringArray(R.array.tableware_recycle_orders_type));
        mPopOrderType = new OptionsPopupWindow(mActivity);
        mPopOrderType.setPicker(mOrderTypeList);
        mPopOrderType.setSelectOptions(0);

        mAdapter = new RecycleOrderAdapter(mActivity, mOrderList, this);
        mRv.setAdapter(mAdapter);

        setListener();

        // Sent with no parameters. The reply builds the building picker, and until it arrives the
        // area row has no click listener.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressGetBuildingList, null, this);
    }

    private void loadData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", "8");
        if (!TextUtils.isEmpty(mOrdersType)) {
            map.put("ordersType", mOrdersType);
        }
        // Choosing 全部, the first building entry, drops the building filter from the request.
        if (!TextUtils.isEmpty(mBuilding) && !mBuilding.equals("全部")) {
            map.put("building", mBuilding);
        }
        map.put("pageNo", mPageNo);
        map.put("pageSize", mPageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_List, map, this);
    }

    private void setListener() {
        mLlType.setOnClickListener(v -> mPopOrderType.showAtLocation(mView, Gravity.BOTTOM, 0, 0));

        mPopOrderType.setOnoptionsSelectListener((options1, option2, options3) -> {
            mTvType.setText(mOrderTypeList.get(options1));

            // Position 0 sends time and 1 sends building. Any other position keeps the previous
            // value, while the label still changes.
            if (options1 == 0) {
                mOrdersType = "time";
            } else if (options1 == 1) {
                mOrdersType = "building";
            }

            mPopOrderType.dismiss();
            mRv.setRefreshing(true);
        });

        mPopOrderType.setOnOptionsCancelListener(() -> mPopOrderType.dismiss());

        mRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                mPageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                mPageNo++;
                loadData();
            }
        });
        mRv.addLoadMoreView();
        mRv.setRefreshing(true);
    }

    @Override
    public void taskFinished(TaskType taskType, Object objData, boolean isSuccess) {
        super.taskFinished(taskType, objData, isSuccess);

        removeDialogCustom();
        mRv.stopLoad();

        // Only list failures step the page back; a failed confirmation or building request leaves
        // mPageNo alone. For example, if page 2 fails, mPageNo returns to 1.
        if ((objData == null || objData instanceof Error)
                && taskType == TaskType.TaskOrMethod_RecyclingOrders_List && mPageNo > 1) {
            mPageNo--;
        }
        if (objData == null)
            return;

        if (objData instanceof Error) {
            Error error = (Error) objData;
            Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_RecyclingOrders_Confirm:
                Toast.makeText(mActivity, "确认成功", Toast.LENGTH_SHORT).show();
                mRv.setRefreshing(true);
                break;
            case TaskOrMethod_RecyclingOrders_List:
                RecycleOrderListEntity entity = new Gson().fromJson(objData.toString(), RecycleOrderListEntity.class);
                if (entity != null) {
                    if (mPageNo == 1) {
                        mOrderList.clear();
                    }
                    if (entity.getItem() != null && !entity.getItem().isEmpty()) {
                        mOrderList.addAll(entity.getItem());
                    }
                    // A single test ends paging here: a null list, or any count below 10 including
                    // zero.
                    if (entity.getItem() == null || entity.getItem().size() < mPageSize) {
                        mRv.noMoreData();
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case TaskOrMethod_UserAddressGetBuildingList:
                JSONArray jsBuildList = new JSONArray();
                // The building reply is read as a JSONObject. Without a list key, jsBuildList
                // stays the empty array, leaving only 全部 in the picker.
                JSONObject jsObj = (JSONObject) objData;
                if (jsObj.has("list")) {
                    jsBuildList = jsObj.optJSONArray("list");
                }
                // The list and the popup are built only on the first reply, so a repeated reply
                // adds no duplicate entries and no second popup.
                if (mBuildList == null) {
                    mBuildList = new ArrayList<>();
                    mBuildList.add("全部");
                    for (int i = 0; i < jsBuildList.length(); i++) {
                        mBuildList.add(jsBuildList.optString(i));
                    }
                }

                if (mPopBuild == null) {
                    mPopBuild = new OptionsPopupWindow(mActivity);
                    mPopBuild.setPicker(mBuildList);
                    mPopBuild.setSelectOptions(0);
                    mPopBuild.setOnoptionsSelectListener((options1, option2, options3) -> {
                        // options1 indexes mBuildList directly, so position 0 is 全部 and position n
                        // is the nth building from the reply.
                        mBuilding = mBuildList.get(options1);
                        mTvArea.setText(mBuilding);

                        mPopBuild.dismiss();
                        mRv.setRefreshing(true);
                    });
                    mPopBuild.setOnOptionsCancelListener(() -> mPopBuild.dismiss());
                }

                // Attached only here, after the popup exists, so tapping the area row cannot open
                // a popup that has not been built.
                mLlArea.setOnClickListener(v -> mPopBuild.showAtLocation(mView, Gravity.BOTTOM, 0, 0));

                break;
            default:
                break;
        }
    }

    @Override
    public void callPhone(String phone) {
        Utils.call(mActivity, phone);
    }

    @Override
    public void confirmRecycle(long id) {
        AlertDialog dialog = new AlertDialog(mActivity);
        dialog.setTitle(getString(R.string.recycle));
        dialog.setMessage(getString(R.string.whether_recycle));
        dialog.setConfimStr(getString(R.string.confirm));
        dialog.setListener(new AlertDialog.onClickListener() {
            @Override
            public void cancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void confirmClick(AlertDialog dialog) {
                dialog.dismiss();
                // Removed by removeDialogCustom when taskFinished receives the confirm reply.
                showDialogCustom();

                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_Confirm, map, WaitRecycleFragment.this);
            }
        });
        dialog.show();
    }
}
