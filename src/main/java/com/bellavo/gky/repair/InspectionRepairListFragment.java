/*
 * Shows a paged, pull-to-refresh expandable list of repair orders, filtered by a status and a type
 * passed in as fragment arguments, and opens a detail screen when a child row is tapped.
 * onCreateView builds the list and adapter and wires the listeners through initEvent, then
 * onActivityCreated requests page 1. Every response comes back through taskFinished. Pull-down
 * reloads page 1 and replaces the adapter data, while pull-up requests the next page and appends
 * to it. The flags mClearAll and isReadMore are set before each request so that taskFinished knows
 * which case it is handling, and a message with code 71 from EventManager starts a refresh from
 * code.
 */
package com.bellavo.gky.repair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.RepairWorkersAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionRepairListFragment extends BaseFragment implements TaskListener {

    private RepairWorkersAdapter adapter;

    private PullToRefreshExpandableListView mListView;

    private String mStatus, mType;

    /**
     * mPageNom is the last page loaded successfully and moves forward only in taskFinished, after
     * a non-empty "load more" response. mPageSize is both the requested page size and the
     * threshold for deciding that no further page exists.
     */
    private int mPageNom = 1, mPageSize = 10;

    private Activity mActivity;

    private Handler mHandler;

    /**
     * Holds the "item" array of the latest parsed response and is replaced on each successful
     * parse, so if parsing fails the array from the previous response stays in place.
     */
    private JSONArray jsonarray = new JSONArray();

    private boolean isReadMore = false; //是否是加载更多的数据，默认为否

    /**
     * True when the next response should replace the adapter contents instead of appending. It
     * starts true so the first load replaces, and taskFinished sets it back to false after using
     * it.
     */
    private boolean mClearAll = true;

    private static final int REQUEST_CODE = 1001;

    /**
     * Stores status and type in the arguments bundle so that onCreate can read them back,
     * including when the system re-creates the fragment.
     */
    public static InspectionRepairListFragment getInstance(String status, String type) {
        InspectionRepairListFragment fragmnt = new InspectionRepairListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("type", type);
        fragmnt.setArguments(bundle);
        return fragmnt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStatus = bundle.getString("status");
            mType = bundle.getString("type");
        }
    }

    /**
     * Uses mListView and adapter, so it must run after onCreateView has created both.
     */
    private void initEvent() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-down resets both flags and turns pull-up back on (mode BOTH), in case an
                // earlier short page switched it off, before asking for page 1 again.
                mClearAll = true;
                isReadMore = false;
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadData(1);
                mPageNom = 1;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // 在这里，判断视图是否更新完了
                if (adapter.getGroupCount() < mPageSize) {
                    mListView.onRefreshComplete();
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    isReadMore = true;
                    // Asks for the page after mPageNom without changing it; mPageNom is increased
                    // only when that page comes back with items.
                    loadData(mPageNom + 1);
                }
            }
        });
        mListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // The child at this position is expected to be a JSONObject, and its "id" is
                // passed to the detail screen as "orderId".
                JSONObject obj = (JSONObject) adapter.getChild(groupPosition, childPosition);
                if (obj != null) {
                    Intent intent = new Intent(mActivity, RepairDetailActivity.class);
                    intent.putExtra("orderId", obj.optString("id"));
                    startActivityForResult(intent, REQUEST_CODE);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        // Registers a handler with EventManager and also keeps it in mHandler; a message with what
        // == 71 puts the list into its refreshing state.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 71) {
                    mListView.setRefreshing();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it becomes the fragment's root view.
        View rootView = ViewGroup.inflate(mActivity, R.layout.fragment_inspection_repair_list, null);
        mListView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.expand_list);
        adapter = new RepairWorkersAdapter(mActivity, "repair_repair_personnel_inspectors");
        mListView.getRefreshableView().setGroupIndicator(null);
        mListView.getRefreshableView().setDivider(null);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
        // these labels change the footer text and leave the header as it is.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_release_label));
        mListView.getRefreshableView().setAdapter(adapter);
        initEvent();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested once the activity exists; because mClearAll starts as true,
        // this result replaces the adapter data.
        loadData(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference; taskFinished checks it before showing a toast, so errors
        // that arrive after detach are dropped without a message.
        mActivity = null;
    }

    /**
     * Builds the request for the given page with the fixed page size, type and status; this
     * fragment is the listener, so the result arrives in taskFinished.
     */
    private void loadData(int pageno) {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairInspectList, DataLoader.getInstance().repairOrdersList(pageno, mPageSize, mType, mStatus), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCache) {
        // Stops the refresh spinner first, so it ends on every outcome, including null and error
        // results.
        mListView.onRefreshComplete();
        if (result == null)
            return;
        if (result instanceof Error) {
            if (mActivity != null) {
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GKY_RepairInspectList:
                JSONObject itemobj;
                try {
                    // The response is parsed from its string form; optJSONArray returns null when
                    // "item" is missing or is not an array.
                    itemobj = new JSONObject(result.toString());
                    jsonarray = itemobj.optJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter either replaces its data or appends to it, depending on mClearAll.
                adapter.addData(jsonarray, mClearAll);
                if (mClearAll) {
                    // After a replacing load that has rows, only group 0 is expanded, because the
                    // loop acts only when i is 0.
                    if (jsonarray != null && jsonarray.length() > 0) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            if (i == 0) {
                                mListView.getRefreshableView().expandGroup(0, false);
                            }
                        }
                    }
                }
                if (mClearAll) {
                    mClearAll = false;
                }
                // A missing page, or one shorter than mPageSize (for example 4 of 10), is treated
                // as the last page, so pull-up stays off until a pull-down sets mode BOTH again.
                if (jsonarray == null || jsonarray.length() < mPageSize) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                // Example: mPageNom is 1 and a pull-up requests page 2. If 10 items come back,
                // mPageNom becomes 2. An empty response leaves it at 1, so the next pull-up asks
                // for page 2 again.
                if (isReadMore) {
                    isReadMore = false;
                    if (jsonarray != null && jsonarray.length() != 0) {
                        mPageNom += 1;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {

    }

    @Override
    public void taskStarted(TaskType taskType) {

    }


}
