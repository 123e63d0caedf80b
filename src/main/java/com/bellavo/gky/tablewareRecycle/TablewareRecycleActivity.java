/*
 * Shows three fragment pages in a ViewPager with tab titles taken from a string array resource,
 * and opens the recycle-order search screen from the search row. Each page is created through its
 * own newInstance factory and added in a fixed order.
 */
package com.bellavo.gky.tablewareRecycle;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.tablewareRecycle.adapter.VpAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 餐具回收：待回收、已回收、我的回收三个页面，顶部的搜索框进入搜索回收单
 */
public class TablewareRecycleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableware_recycle);
        setTitleText(R.string.tableware_recycle_title);

        // The order of these three add calls is the page order the adapter receives along with the
        // title list. Reordering pages means reordering the titles in the array resource as well.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(WaitRecycleFragment.newInstance());
        fragmentList.add(RecoveredFragment.newInstance());
        fragmentList.add(MyRecoveredFragment.newInstance());
        List<String> titleList = Arrays.asList(getResources().getStringArray(R.array.tableware_recycle_tabs));

        // The layout must contain this ViewPager, or the cast gives null and setAdapter throws.
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_tableware_recycle);
        viewPager.setAdapter(new VpAdapter(getSupportFragmentManager(), fragmentList, titleList));

        // Inside the lambda, this is the activity, so the search screen is started from this
        // activity's context.
        findViewById(R.id.ll_search_recycle_order).setOnClickListener(v -> SearchRecycleOrderActivity.StartAct(this));
    }
}
