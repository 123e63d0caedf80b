/*
 * Pager adapter that serves fragments from a list the caller supplies, with optional tab titles.
 * As a FragmentStatePagerAdapter it may destroy off-screen fragments and keep only their saved
 * state.
 */
package com.bellavo.gky.tablewareRecycle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bellavo.gky.phaset.BaseFragment;

import java.util.List;

public class VpAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> mFragmentList;

    private List<String> mTabTitleList;

    public VpAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    public VpAdapter(FragmentManager supportFragmentManager, List<BaseFragment> fragmentList, List<String> title) {
        super(supportFragmentManager);
        mFragmentList = fragmentList;
        mTabTitleList = title;
    }

    /**
     * Replaces the titles only when the adapter was built with a title list, and ignores the call
     * otherwise. notifyDataSetChanged makes the pager refresh.
     */
    public void setTitle(List<String> title){
        if (mTabTitleList!=null){
            mTabTitleList =title;
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles, every page gets an empty title. Otherwise titles are read by position,
        // so the title list needs one entry per fragment.
        if (mTabTitleList != null && mTabTitleList.size() > 0) {
            return mTabTitleList.get(position);
        }
        return "";
    }
}
