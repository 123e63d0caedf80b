/*
 * Builds a home-page screen as a pull-to-refresh list whose content sits in one header: a looping
 * banner gallery with a page indicator, a hot-type strip and three hot-item sections. Each refresh
 * sends a TaskOrMethod_CampusGetHomePage request through DataLoader with this fragment as the
 * callback. taskFinished copies the returned JSONObject's arrays into the fields, then shows or
 * hides the banner group and hands each array to its header view. mIsNeedRefresh decides whether
 * setColumn and onResume start a refresh, and a "LoginStateChange" broadcast sets it.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.widget.HallHeaderModelView;
import com.bellavo.gky.phaset.widget.HallHeaderTypeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场
 */
public class FragmentHall extends PageListViewPullFragment {

    public boolean mUnLinkageFragmentFlag = false;
    /**
     * Passed as the last argument of setData for the hot service section; mHotWork plays the same
     * part for the hot work section, and the course section gets an empty string.
     */
    private String mHotService = "2";
    private String mHotWork = "3";

    /**
     * 数据体
     */
    JSONObject mDataObj;
    /**
     * Each array stays null until a response carries its key, and is only replaced when a later
     * response has that key, so a missing key keeps the earlier array.
     */
    JSONArray mBannerList;
    JSONArray mHotTypeList;
    JSONArray mHotServerList;
    JSONArray mHotWorkList;
    JSONArray mHotCourseList;

    /**
     * Created in getHeaderView and kept hidden until the first JSONObject response arrives in
     * taskFinished.
     */
    View mHeaderView;
    AutoGallery mGallery;
    HallHeaderTypeView mHallHeaderTypeView;
    ContentAdapter mGalleryAdapter;
    PageGuide mPageGuide;
    HallHeaderModelView mHotServiceView;
    HallHeaderModelView mHotWorkView;
    HallHeaderModelView mHotCourseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with false, and OnReMoreListener is empty, because the whole screen comes from a
        // single home-page request.
        mListView.setRemoreable(false);
    }

    public void setColumn(JSONObject object) {
        // Goes on when nothing has loaded yet (mDataObj is null) or a refresh was asked for;
        // otherwise it returns. The flag is cleared before the delayed refresh starts.
        if (!mIsNeedRefresh && mDataObj != null) return;
        mIsNeedRefresh = false;
        // The refresh is posted 300 ms later, and mListView is checked inside the Runnable because
        // the view may be gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) mListView.startRefresh();
            }
        }, 300);
    }

    /**
     * 延迟后自动刷新列表
     */
    public void unLinkageFragmentAutoRefresh(){
        // Unlike setColumn, this neither checks nor clears mIsNeedRefresh, so it refreshes every
        // time it is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) mListView.startRefresh();
            }
        }, 300);
    }

    @Override
    public void getHeaderView() {
        mHeaderView = View.inflate(mActivity, R.layout.header_newphase_fragment_hall, null);
        // Stays hidden until taskFinished receives a JSONObject, so no empty sections show before
        // data loads.
        mHeaderView.setVisibility(View.GONE);
        initBannerView();
        mHallHeaderTypeView = (HallHeaderTypeView) mHeaderView.findViewById(R.id.view_hotservicetype);
        mHotServiceView = (HallHeaderModelView) mHeaderView.findViewById(R.id.view_hotservice);
        mHotWorkView = (HallHeaderModelView) mHeaderView.findViewById(R.id.view_hotwork);
        mHotCourseView = (HallHeaderModelView) mHeaderView.findViewById(R.id.view_hotcourse);
        // Added as a list header so the banner and hot sections scroll with the list and its
        // pull-to-refresh.
        mListView.addHeaderView(mHeaderView);
    }

    /**
     * Banner
     */
    private void initBannerView() {
        mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
        mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
        mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when there are no banners, so the gallery has nothing to draw.
                // Otherwise it returns Integer.MAX_VALUE so the gallery can scroll for as long as
                // the user keeps going, and each position is wrapped back onto the real list.
                if (mBannerList == null || mBannerList.length() == 0) return 0;
                return Integer.MAX_VALUE;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
                    convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realUnlinkageBannerHeight(mActivity)));
                }
                int p = position;
                // Wraps a position onto the list; with 3 banners, position 7 gives 7 % 3 = 1, the
                // second banner. Positions below the length are used as they are.
                if (position >= mBannerList.length()) {
                    p = position % mBannerList.length();
                }
                JSONObject obj = mBannerList.optJSONObject(p);
                if (obj != null) {
                    ImageLoadHelper.loadImage(getContext(), (ImageView) convertView.findViewById(R.id.imageview),
                            obj.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
                }
                return convertView;
            }
        });
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mBannerList == null || mBannerList.length() == 0) return;
                int p = position;
                if (position >= mBannerList.length()) {
                    p = position % mBannerList.length();
                }
                // Keeps the page indicator on the same wrapped index as the banner now shown.
                if (mPageGuide != null) mPageGuide.setSelect(p);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBannerList == null || mBannerList.length() == 0) return;
                int p = position;
                if (position >= mBannerList.length()) {
                    p = position % mBannerList.length();
                }
                JSONObject object = mBannerList.optJSONObject(p);
                if (object == null) return;
                // ownerResource defaults to 0 when missing, and the full banner object is passed
                // along with it.
                DataLoader.getInstance().openResource(mActivity,
                        object.optInt("ownerResource", 0), object);
            }
        });
    }

    //设置容器及其子View的可见性
    private void setViewStatus(ViewGroup viewGroup, int status) {
        // Sets only the direct children and then the group itself; deeper descendants keep their
        // own visibility.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setVisibility(status);
        }
        viewGroup.setVisibility(status);
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter();
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void OnRefreshListener() {
        // The result comes back asynchronously through taskFinished, since this fragment is passed
        // as the listener.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetHomePage, null, this);
    }

    @Override
    public void OnReMoreListener() {

    }

    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        if(action.equalsIgnoreCase("LoginStateChange")){
            // Only marks that a refresh is needed; the reload happens on the next onResume or
            // setColumn.
            mIsNeedRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsNeedRefresh is not cleared here, so every resume triggers a refresh after 200 ms
        // until setColumn resets the flag.
        if (mIsNeedRefresh) {

            if (mListView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.startRefresh();
                    }
                }, 200);
            }
        } else {
            if (mListView != null){
                // With no refresh due, this ends any refresh indicator that may still be showing.
                mListView.complete();
            }
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // Stops the refresh indicator and removes the loading dialog before the result is checked,
        // so both go away on failure too.
        if (mListView != null) mListView.complete();
        // 请求完成后移除加载框
        removeDialogCustom();
        // A null result ends silently. An Exception, Error or String result is shown as a short
        // toast and ends the handling, and only the Error branch checks mActivity first.
        if (result == null) return;
        if (result instanceof Exception) {
            Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Error) {
            if (mActivity != null) {
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (result instanceof String) {
            Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_CampusGetHomePage:
                // If the result is not a JSONObject, the code below rebuilds the header from the
                // arrays kept from earlier responses.
                if (result instanceof JSONObject) {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mDataObj = (JSONObject) result;
                    if (mDataObj.has("banner")) {
                        mBannerList = mDataObj.optJSONArray("banner");
                    }
                    if (mDataObj.has("hotServerType")) {
                        mHotTypeList = mDataObj.optJSONArray("hotServerType");
                    }
                    if (mDataObj.has("hotServer")) {
                        mHotServerList = mDataObj.optJSONArray("hotServer");
                    }
                    if (mDataObj.has("hotWork")) {
                        mHotWorkList = mDataObj.optJSONArray("hotWork");
                    }
                    if (mDataObj.has("hotVideo")) {
                        mHotCourseList = mDataObj.optJSONArray("hotVideo");
                    }
                }
                if (mBannerList != null && mBannerList.length() != 0) {
                    setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.VISIBLE);
                    mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mActivity, 11.0F), Utils.dipToPixels(mActivity, 3.0F));
                    // Starts far from position zero so the user can scroll backwards as well. With
                    // 3 banners the selection is 3,000,000, and 3,000,000 % 3 = 0, so the first
                    // banner shows and the indicator matches.
                    mGallery.setSelection(mBannerList.length() * 1000000);
                    mGallery.setLength(mBannerList.length());
                    // Called after setLength and before setAutoScroll, so auto-scrolling starts
                    // with the banner count and timing already set.
                    mGallery.setDuration(4000);
                    mGallery.setAutoScroll();
                } else {
                    setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.GONE);
                }
                if (mGalleryAdapter != null) {
                    // Needed so getCount is read again, changing from 0 to Integer.MAX_VALUE once
                    // banners exist.
                    mGalleryAdapter.notifyDataSetChanged();
                }
                // These arrays may still be null if their keys never arrived. The second argument
                // gives the three model sections the values 0, 1 and 2.
                mHallHeaderTypeView.setData(mHotTypeList);
                mHotServiceView.setData(mHotServerList, 0, mHotService);
                mHotWorkView.setData(mHotWorkList, 1, mHotWork);
                mHotCourseView.setData(mHotCourseList, 2,"");
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
