/*
 * Shows a paged list of solutions for one code in a pull-to-refresh list, loading pages through
 * the shared DataLoader and receiving them in taskFinished. A pull resets the page to one and
 * replaces the list; a load-more increments the page and appends. Two flags record which kind of
 * request is in flight. The page number is rolled back when a request fails, so the next attempt
 * asks for the same page. setCode should be called before the view is created, because initView
 * starts the first refresh right away with the code held then.
 */
package com.bellavo.gky.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.priledor.PullToRefreshListView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.OneCardSolutionAdapter;
import com.bellavo.gky.entity.OneCardEntity;

import java.util.HashMap;
import java.util.List;

public class FragmentRefreshListView extends BaseFragment {

    private PullToRefreshListView mListView;

    private OneCardSolutionAdapter mCardSolutionAdapter;

    /**
     * Sent as the page size and also used as the threshold: a refresh that returns fewer items
     * than this disables load-more.
     */
    private int mPageSize=20;

    private int mPageNo=1;
    /**
     * Saved when a refresh starts so a failed refresh can restore it; for example, on page 3 a
     * pull sets page 1, and a failure puts it back to 3.
     */
    private int mPageNoBeforeRefresh = 1;

    private int code;

    /**
     * Affects only requests sent after the call; refreshList re-requests with the new value.
     */
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_layout_refrashlistview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mListView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_listview);
        mCardSolutionAdapter = new OneCardSolutionAdapter(getActivity());
        mListView.setAdapter(mCardSolutionAdapter);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loadData so taskFinished treats the response as a replacement of the
                // whole list.
                mIsRefresh = true;
                mPageNoBeforeRefresh = mPageNo;
                mPageNo = 1;
                loadData();
            }
        });
        // Load-more stays off until a refresh returns a full page.
        mListView.setRemoreable(false);

        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            @Override
            public void onRemore() {
                mIsReadMore = true;
                // Incremented before the request; the failure branch in taskFinished decrements it
                // back.
                mPageNo++;
                loadData();
            }
        });

        // Fires onRefresh, so the first page also loads through the refresh path.
        mListView.startRefresh();
    }


    public void refreshList() {
        // Before onViewCreated the list view does not exist yet, and the call is then ignored.
        if (null != mListView) {
            mListView.startRefresh();
        }
    }


    private boolean mIsReadMore;//判断请求类型是否为加载更多
    private boolean mIsRefresh;// 用来判断下拉刷新

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", mPageNo);
        params.put("pageSize", mPageSize);
        params.put("code", code);
        // This fragment is passed as the callback, and the result arrives in taskFinished with
        // this task type.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OneCardSolutionGetCard, params, this);
    }


    private List<OneCardEntity.ItemsBean> mAllEntities;

    @Override
    public void taskFinished(TaskType type, Object obj, boolean isLocal) {
        // Stops the list's loading indicator for every outcome, including failures.
        mListView.complete();
        // On failure the page number is rolled back and both flags are cleared, so the next pull
        // or load-more starts from a consistent state.
        if (obj == null || obj instanceof Error) {
            if (mIsReadMore) {
                mPageNo--;
            } else if (mIsRefresh) {
                mPageNo = mPageNoBeforeRefresh;
            }
            mIsReadMore = false;
            mIsRefresh = false;
        }
        if (obj == null) {
            return;
        } else if (obj instanceof Error) {
            return;
        } else {
            switch (type) {
                case TaskOrMethod_OneCardSolutionGetCard://查询解决方案列表
                    OneCardEntity mOneCardEntity = new Gson().fromJson(obj.toString(), OneCardEntity.class);
                    List<OneCardEntity.ItemsBean> mItems = mOneCardEntity.getItems();

                    if (mIsRefresh) {//下拉刷新状态
                        mIsRefresh = false;
                        mAllEntities = mItems;
                        // With a page size of 20, a result of 20 items enables load-more; 19 items
                        // or a null list disables it.
                        mListView.setRemoreable(null != mItems && mItems.size() >= mPageSize);
                    } else if (mIsReadMore) {//加载更多
                        // Only an empty page disables load-more here. A partial page, such as 5
                        // items, leaves it on, so one more request is needed to find the end.
                        if (null == mItems || mItems.size() == 0) {//加载更多空数据
                            mListView.setRemoreable(false);
                        } else {
                            mListView.setRemoreable(true);
                        }

                        mIsReadMore = false;
                        if (null != mItems) {
                            // Appends to the list kept from the last refresh, so mAllEntities must
                            // already have been set by a successful refresh.
                            mAllEntities.addAll(mItems);
                        }
                    }
                    // Runs after either branch; if neither flag was set, the adapter receives the
                    // unchanged list.
                    mCardSolutionAdapter.setData(mAllEntities);
                    break;
            }
        }
    }

}
