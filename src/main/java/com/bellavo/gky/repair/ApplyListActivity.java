/*
 * Shows the repair orders from the RepairOrdersList task, 20 per page, and opens
 * RepairDetailActivity for a tapped row. Refresh asks for page 1 and replaces mDataList, while
 * load-more raises mPageNo, sets mIsReadmore and joins the new page onto mDataList. A failed
 * load-more rolls both back. The list refreshes again on a handler message with what 0x45 from
 * EventManager, or when the detail screen returns RESULT_OK.
 */
package com.bellavo.gky.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.RepairApplyListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description:申请列表
 */
public class ApplyListActivity extends ListViewPullActivity {
    private int mPageNo = 1;
    /**
     * The page size; it also decides whether load-more stays on.
     */
    private int mPageNum = 20;
    private JSONArray mDataList;
    /**
     * Marks the pending request as a load-more, so taskFinished appends instead of replacing and
     * knows to roll back on failure.
     */
    private boolean mIsReadmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.repair_apply_list));
        mListView.startRefresh();
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0x45) {
                    //刷新列表
                    mListView.startRefresh();
                }
            }
        });
    }

    @Override
    public void getHeaderView() {

    }

    @Override
    public void getAdapter() {
        mListAdapter = new RepairApplyListAdapter(this);
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        if (mListAdapter != null) {
            // The click position is shifted down by one before reading the adapter, so position 1
            // reads item 0.
            JSONObject object = (JSONObject) mListAdapter.getItem(position - 1);
            if (object != null) {
                Intent intent = new Intent(this, RepairDetailActivity.class);
                intent.putExtra("orderId", object.optString("id"));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                // Request code 101 is matched in onActivityResult to refresh after the detail
                // screen returns RESULT_OK.
                startActivityForResult(intent, 101);
            }
        }
    }

    @Override
    public void OnRefreshListener() {
        mPageNo = 1;
        mIsReadmore = false;
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairOrdersList, DataLoader.getInstance().repairOrdersList(mPageNo, mPageNum, null), this);
    }

    @Override
    public void OnRemoreListener() {
        mPageNo++;
        mIsReadmore = true;
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairOrdersList, DataLoader.getInstance().repairOrdersList(mPageNo, mPageNum, null), this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            mPageNo = 1;
            // Resets the data and page before refreshing, so the refresh starts from an empty
            // list.
            mDataList = new JSONArray();
            mListView.startRefresh();
        }
    }


    @Override
    public void taskFinished(TaskType taskType, Object object, boolean isSucceed) {
        super.taskFinished(taskType, object, isSucceed);

        removeDialogCustom();
        mListView.complete();
        // Only a failed load-more rolls back; for example, a failed page 3 returns mPageNo to 2,
        // so the next load-more retries page 3.
        if (mIsReadmore && (object == null || object instanceof Error)) {
            mIsReadmore = false;
            mPageNo--;
        }
        if (object == null) {
            return;
        }

        if (object instanceof java.lang.Error) {
            Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_GKY_RepairOrdersList:
                if (object instanceof JSONObject && ((JSONObject) object).has("item")) {
                    JSONArray jsonArray = ((JSONObject) object).optJSONArray("item");
                    // A page of at least mPageNum items, 20 here, leaves load-more on; 19 or fewer
                    // turns it off.
                    if (jsonArray != null && jsonArray.length() > mPageNum - 1) {
                        mListView.setRemoreable(true);
                    } else {
                        mListView.setRemoreable(false);
                    }
                    if (mIsReadmore) {
                        mIsReadmore = false;
                        mDataList = DataLoader.getInstance().joinJSONArray(mDataList, jsonArray);
                    } else {
                        mDataList = jsonArray;
                    }
                } else {
                    // A response without "item" turns load-more off and leaves mDataList as it
                    // was, which is then set on the adapter again.
                    mListView.setRemoreable(false);
                }
                if (mListAdapter != null) {
                    ((RepairApplyListAdapter) mListAdapter).setData(mDataList);
                }
                break;
        }
    }
}
