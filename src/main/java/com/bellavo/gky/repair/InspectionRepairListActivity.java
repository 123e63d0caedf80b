/*
 * Hosts two InspectionRepairFragment tabs in a ViewPager with a sliding tab strip: tab 0 uses
 * status "2" and tab 1 uses status "1". Their titles come from a string array read by the same
 * position, so that array needs at least two entries. mCurrentPage follows page selection; it is
 * still 0 when initView ends, so the first tab is shown.
 */
package com.bellavo.gky.repair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.priledor.PagerSlidingTab;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/***
 * 巡检中维修
 */
public class InspectionRepairListActivity extends BaseActivity {
    private ViewPager mViewPager;
    private PagerSlidingTab mPagerSlidingTab;
    private String[] mTabArrays;
    private Fragment[] mFragments;
    private int mCurrentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_repair_list);
        setTitleText(R.string.repait_record);
        initView();
    }

    private void initView() {
        mTabArrays = getResources().getStringArray(R.array.inspection_repair_list_tab);
        mFragments = new Fragment[2];
        // The order here sets the tab order, and it must match the order of the titles in
        // inspection_repair_list_tab.
        mFragments[0] = InspectionRepairFragment.getInstance("2");
        mFragments[1] = InspectionRepairFragment.getInstance("1");

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mPagerSlidingTab = (PagerSlidingTab) findViewById(R.id.pagerSlidingTab);

        mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        // The tab strip is attached after the adapter is set, so it can read the titles from the
        // pager.
        mPagerSlidingTab.setViewPager(mViewPager);
        mPagerSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        mViewPager.setCurrentItem(mCurrentPage);
    }

    /**
     * Hands out the fragments built in initView, so the count and the titles follow mFragments and
     * mTabArrays by position.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabArrays[position];
        }
    }
}
