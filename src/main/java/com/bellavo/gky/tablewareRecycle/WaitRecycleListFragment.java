/*
 * Inflates the wait-recycle list layout, finds its SwipeRecyclerView and attaches the adapter held
 * in mAdapter; onCreateView calls init so the list is wired before the view is returned.
 */
package com.bellavo.gky.tablewareRecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.SwipeRecyclerView;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.tablewareRecycle.adapter.RecycleOrderAdapter;

public class WaitRecycleListFragment extends BaseFragment {

    private SwipeRecyclerView mRv;
    private RecycleOrderAdapter mAdapter;

    private int mPageSize = 10;
    private int mPageNum = 1;

    /**
     * Takes no arguments, so no Bundle is set on the new fragment.
     */
    public static WaitRecycleListFragment newInstance() {
        return new WaitRecycleListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_recycle_list, container, false);
        init(view);
        return view;
    }

    /**
     * Must run after inflation, since the lookup searches the inflated view.
     */
    private void init(View view) {
        mRv = view.findViewById(R.id.swipeRecyclerView);

        mRv.setAdapter(mAdapter);
    }
}
