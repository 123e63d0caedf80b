/*
 * Shows the recycle orders the list task returns for status "7", ten per page, in a swipe list
 * with pull-to-refresh and load-more. Both gestures set the inherited mPageNo and call loadData.
 * The reply arrives in taskFinished, which rolls the page back on failure. Otherwise it replaces
 * or extends mOrderList, the list handed to the adapter, and tells the swipe list when no pages
 * remain. Phone requests from the adapter are passed to Utils.call.
 */
package com.bellavo.gky.tablewareRecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.SwipeRecyclerView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.tablewareRecycle.adapter.RecycleOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecoveredFragment extends BaseFragment implements RecycleOrderAdapter.IRecycleCallback {

    private SwipeRecyclerView mRv;

    private RecycleOrderAdapter mAdapter;

    private int mPageSize = 10;

    private List<RecycleOrderListEntity.ItemBean> mOrderList = new ArrayList<>();

    public static RecoveredFragment newInstance() {
        return new RecoveredFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recovered, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mRv = view.findViewById(R.id.swipeRecyclerView);

        mAdapter = new RecycleOrderAdapter(mActivity, mOrderList, this);
        mRv.setAdapter(mAdapter);

        setListener();
    }

    private void loadData() {
        HashMap<String, Object> map = new HashMap<>();
        // Status 7 is what separates this list from the status 8 and 9 tabs that use the same
        // task.
        map.put("status", "7");
        map.put("pageNo", mPageNo);
        map.put("pageSize", mPageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_List, map, this);
    }

    private void setListener() {
        mRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                mPageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request is sent, so loadData reads the new page number.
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
        // Stops the refresh or load-more indicator before any outcome is checked, including null
        // and error replies.
        mRv.stopLoad();

        // Only a load-more step is undone. When page 4 fails, mPageNo drops to 3, so the next
        // swipe asks for page 4 again.
        if ((objData == null || objData instanceof Error) && mPageNo > 1) {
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
            case TaskOrMethod_RecyclingOrders_List:
                RecycleOrderListEntity entity = new Gson().fromJson(objData.toString(), RecycleOrderListEntity.class);
                if (entity != null) {
                    if (mPageNo == 1) {
                        mOrderList.clear();
                    }
                    if (entity.getItem() != null && !entity.getItem().isEmpty()) {
                        mOrderList.addAll(entity.getItem());
                        // Fewer than 10 rows means this was the last page; an empty or missing
                        // item list also ends paging.
                        if (entity.getItem().size() < mPageSize) {
                            mRv.noMoreData();
                        }
                    } else {
                        mRv.noMoreData();
                    }
                    // Runs even when nothing was added, so an empty reply for page 1 leaves the
                    // view empty after the clear.
                    mAdapter.notifyDataSetChanged();
                }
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

    }
}
