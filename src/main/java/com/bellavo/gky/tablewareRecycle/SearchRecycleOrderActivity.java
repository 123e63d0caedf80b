/*
 * Searches recycle orders by a typed key, using the same list task as the order tabs but sending a
 * key and no status. A keyboard search or a pull-to-refresh restarts at page 1, and load-more
 * advances mPageNo. loadData reads the search field each time and sends nothing when it is blank.
 * taskFinished handles list pages, which fill mOrderList (the list given to the adapter) and
 * toggle a no-results panel, and confirmations, which show a toast and set the list refreshing.
 * confirmRecycle asks in a dialog before sending the confirm request.
 */
package com.bellavo.gky.tablewareRecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.SwipeRecyclerView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.tablewareRecycle.adapter.RecycleOrderAdapter;
import com.bellavo.gky.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索回收单
 */
public class SearchRecycleOrderActivity extends BaseActivity implements RecycleOrderAdapter.IRecycleCallback {

    private ImageView mIvClean;
    private EditText mEtSearch;
    private TextView mTvCancel;
    private LinearLayout mLlNoData;
    private SwipeRecyclerView mRv;

    private RecycleOrderAdapter mAdapter;

    private int mPageSize = 10;
    /**
     * Kept locally here, starting at 1, and reset to 1 by every new search or refresh.
     */
    private int mPageNo = 1;

    private List<RecycleOrderListEntity.ItemBean> mOrderList = new ArrayList<>();

    public static void StartAct(Context context) {
        Intent intent = new Intent(context, SearchRecycleOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_recycle_order);
        init();
    }

    private void init() {
        // The base layout's navigation bar is hidden on this screen.
        findViewById(R.id.navbar_base).setVisibility(View.GONE);
        mIvClean = findViewById(R.id.iv_clean);
        mEtSearch = findViewById(R.id.et_search);
        mTvCancel = findViewById(R.id.tv_cancel);
        mLlNoData = findViewById(R.id.ll_no_search_data);
        mRv = findViewById(R.id.swipeRecyclerView);

        mAdapter = new RecycleOrderAdapter(mContext, mOrderList, this);
        mRv.setAdapter(mAdapter);

        setListener();
    }

    private void setListener() {
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action runs a query, and returning true consumes it. A new
            // query starts again from page 1.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard before the results load, using the window of the currently
                // focused view.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                mPageNo = 1;
                loadData();
                return true;
            }
            return false;
        });

        // Clearing the text does not reload; the shown results stay until the next search.
        mIvClean.setOnClickListener(v -> mEtSearch.setText(""));

        mTvCancel.setOnClickListener(v -> finish());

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
        // The tab fragments pass true here, but this screen passes false, so loading waits for a
        // search or a pull-to-refresh.
        mRv.setRefreshing(false);
    }

    private void loadData() {
        // Trimmed, so input made only of spaces counts as blank and no request is sent.
        String key = mEtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageNo", mPageNo);
            map.put("pageSize", mPageSize);
            map.put("key", key);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_List, map, this);
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object objData, boolean isSuccess) {
        super.taskFinished(taskType, objData, isSuccess);

        removeDialogCustom();

        if (objData == null)
            return;

        if (objData instanceof Error) {
            Error error = (Error) objData;
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_RecyclingOrders_Confirm:
                // objData is not read for a confirmation; the screen only shows a toast and puts
                // the list into the refreshing state.
                Toast.makeText(mContext, "确认成功", Toast.LENGTH_SHORT).show();
                mRv.setRefreshing(true);
                break;
            case TaskOrMethod_RecyclingOrders_List:
                mRv.stopLoad();
                RecycleOrderListEntity entity = new Gson().fromJson(objData.toString(), RecycleOrderListEntity.class);
                if (entity != null) {
                    if (mPageNo == 1) {
                        mOrderList.clear();
                    }
                    if (entity.getItem() != null && !entity.getItem().isEmpty()) {
                        mOrderList.addAll(entity.getItem());
                        if (entity.getItem().size() < mPageSize) {
                            mRv.noMoreData();
                        }
                    } else if (mPageNo > 1) {
                        mRv.noMoreData();
                    }
                    // For example, a key with no matches returns page 1 with no items, so the
                    // panel shows over the cleared list. Any page with rows, or an empty later
                    // page, hides it.
                    if (mPageNo == 1 && (entity.getItem() == null || entity.getItem().isEmpty())) {
                        mLlNoData.setVisibility(View.VISIBLE);
                    } else {
                        mLlNoData.setVisibility(View.GONE);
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
        Utils.call(this, phone);
    }

    @Override
    public void confirmRecycle(long id) {
        // Called by the adapter with an order id; nothing is sent unless the dialog's confirm
        // button is pressed.
        AlertDialog dialog = new AlertDialog(mContext);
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
                // This dialog is removed by removeDialogCustom at the top of taskFinished when the
                // confirm reply arrives.
                showDialogCustom(1001);

                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                // Passing the activity routes the reply back to taskFinished under the
                // TaskOrMethod_RecyclingOrders_Confirm case.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_Confirm, map, SearchRecycleOrderActivity.this);
            }
        });
        dialog.show();
    }
}
