/*
 * Lists the recycle orders returned for status "9", with day, month and all-time counts shown
 * above them. onCreateView inflates the layout and wires the adapter and swipe list. The list's
 * refresh and load-more callbacks set the inherited mPageNo and call loadData. The reply comes
 * back through taskFinished, which fills or extends mOrderList, the list given to the adapter, and
 * then notifies the adapter. Phone taps from the adapter are passed to Utils.call.
 */
package com.bellavo.gky.tablewareRecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

public class MyRecoveredFragment extends BaseFragment implements RecycleOrderAdapter.IRecycleCallback {

    private TextView mTvTodayRecycleNum;
    private TextView mTvMonthRecycleNum;
    private TextView mTvHistoryRecycleNum;
    private SwipeRecyclerView mRv;

    private RecycleOrderAdapter mAdapter;

    /**
     * Rows asked for per request; taskFinished compares each reply's size with it to tell when the
     * last page has arrived.
     */
    private int mPageSize = 10;

    /**
     * Passed to the adapter in init and afterwards only cleared or appended to, each time followed
     * by notifyDataSetChanged.
     */
    private List<RecycleOrderListEntity.ItemBean> mOrderList = new ArrayList<>();

    public static MyRecoveredFragment newInstance() {
        return new MyRecoveredFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_recovered, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mTvTodayRecycleNum = view.findViewById(R.id.tv_today_recycle_num);
        mTvMonthRecycleNum = view.findViewById(R.id.tv_month_recycle_num);
        mTvHistoryRecycleNum = view.findViewById(R.id.tv_history_recycle_num);

        mRv = view.findViewById(R.id.swipeRecyclerView);

        mAdapter = new RecycleOrderAdapter(mActivity, mOrderList, this);
        mRv.setAdapter(mAdapter);

        setListener();
    }

    private void setListener() {
        mRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, which makes taskFinished clear the list
                // before adding rows.
                mPageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request goes out; taskFinished steps it back if the request
                // fails.
                mPageNo++;
                loadData();
            }
        });
        mRv.addLoadMoreView();
        // Set last, once the load listener and load-more footer are in place.
        mRv.setRefreshing(true);
    }

    private void loadData() {
        HashMap<String, Object> map = new HashMap<>();
        // The status value picks which orders the shared list task returns; the other tabs send 7
        // or 8 instead.
        map.put("status", "9");
        map.put("pageNo", mPageNo);
        map.put("pageSize", mPageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_List, map, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object objData, boolean isSuccess) {
        super.taskFinished(taskType, objData, isSuccess);

        removeDialogCustom();
        mRv.stopLoad();

        // A failed or null reply undoes the load-more step. If page 3 fails, mPageNo returns to 2,
        // so the next load-more asks for page 3 again. Page 1 is never stepped below.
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
                    // The three counters are rewritten from every successful page, not only from
                    // page 1.
                    mTvTodayRecycleNum.setText(String.valueOf(entity.getStatistics().getDay()));
                    mTvMonthRecycleNum.setText(String.valueOf(entity.getStatistics().getMonth()));
                    mTvHistoryRecycleNum.setText(String.valueOf(entity.getStatistics().getAll()));

                    mRv.stopLoad();
                    if (mPageNo == 1) {
                        // Page 1 replaces the list and later pages append to it.
                        mOrderList.clear();
                    }
                    if (entity.getItem() != null && !entity.getItem().isEmpty()) {
                        mOrderList.addAll(entity.getItem());
                        // A short page is the last one. With 23 orders and mPageSize 10, page 3
                        // returns 3 rows and paging stops. An empty or missing item list adds
                        // nothing and also ends paging.
                        if (entity.getItem().size() < mPageSize) {
                            mRv.noMoreData();
                        }
                    } else {
                        mRv.noMoreData();
                    }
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
