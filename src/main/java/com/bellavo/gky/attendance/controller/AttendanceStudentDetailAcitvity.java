/*
 * Shows one student's attendance detail. The header text comes from the launching intent's "xm",
 * "xh" and "allnumber" extras, and a three-tab bar swaps one list fragment per attendance status
 * into layout_content. initView builds the whole screen and sets its own content view, so onCreate
 * must call it after super.onCreate. The fragment for status 0 later calls back into setGKTX with
 * the image value from its response, which fills the header image.
 */
package com.bellavo.gky.attendance.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.util.TabBarView;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.ArrayList;

public class AttendanceStudentDetailAcitvity extends BaseActivity {

    String[] mToolNames;
    Fragment[] mFragments;
    TabBarView mToolView;
    Fragment mCurrentFragment;
    FragmentTransaction mFragmentTransaction;
    FragmentManager mFragmentManager;
    /**
     * Holds the tab positions whose transaction has already gone onto the back stack, so that each
     * tab is pushed at most once however often it is reselected.
     */
    ArrayList<Integer> mIdList = new ArrayList<Integer>();;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitleText(R.string.attendance_student_detail_title_message);
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity at once without calling super, so the back-stack entries
        // added on tab selection are never popped one by one.
        finish();
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    /**
     * Called by the status-0 fragment with its "gktx" value. An empty string leaves the header
     * image as it is, and any other value is loaded with the person placeholder.
     */
    public void setGKTX(String aValue){
        if(aValue.length() > 0){
            ImageView tiv = (ImageView) findViewById(R.id.iv_header);
            ImageLoadHelper.loadImage(getBaseContext(), tiv, aValue, ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
        }
    }

    private void initView() {
        setContentView(R.layout.attendance_student_detail_acitvity);
        TextView tv = (TextView) findViewById(R.id.tv_username);
        tv.setText(getIntent().getStringExtra("xm"));

        TextView numberTv = (TextView) findViewById(R.id.tv_number);
        // The number line is the label, a full-width colon, then the "xh" extra. The count line
        // below is the label, the "allnumber" extra, then a fixed suffix.
        numberTv.setText(getText(R.string.login_studentnumber) + "："+getIntent().getStringExtra("xh"));
        TextView allcountTv = (TextView) findViewById(R.id.tv_count);
        allcountTv.setText(getText(R.string.attendance_all_number)+getIntent().getStringExtra("allnumber")+"次");

        mToolNames = getResources().getStringArray(R.array.attendance_tool_status);
        mFragmentManager = getSupportFragmentManager();

        // The array is sized from the tab name array, but only indexes 0 to 2 are filled. That
        // array must therefore hold at least three names, and any extra slots stay null.
        mFragments = new Fragment[mToolNames.length];
        // The tabs map to statuses out of numeric order: tab 0 uses status 0 (absence), tab 1 uses
        // 2 (leave), and tab 2 uses 1 (normal), matching the fragment's Type_ constants.
        mFragments[0] = new AttendanceStudentdetailListFrament().setListType(0);
        mFragments[1] = new AttendanceStudentdetailListFrament().setListType(2);
        mFragments[2] = new AttendanceStudentdetailListFrament().setListType(1);

        mToolView = (TabBarView)findViewById(R.id.change_tool_v);
        mToolView.setAdapter(new TabBarView.TabBarAdapter() {

            @Override
            public int getCount() {
                return mToolNames.length;
            }

            @Override
            public View getSeletedView(int position, View v) {
                if(v == null)
                    v = View.inflate(AttendanceStudentDetailAcitvity.this, R.layout.itemcell_unioffices_tab, null);
                ((TextView)v.findViewById(R.id.tv_tab)).setText(mToolNames[position]);
                ((TextView)v.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#ffffff"));
                v.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                switch (position) {
                    case 0:
                        v.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_selected_red_tab_left);
                        break;
                    case 1:
                        v.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_selected_red_tab_center);
                        break;
                    case 2:
                        v.findViewById(R.id.view_line).setVisibility(View.GONE);
                        v.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_selected_red_tab_right);
                        break;
                    default:
                        break;
                }
                return v;
            }

            @Override
            public View getNOSeletedView(int position, View v) {
                if(v == null)
                    v = View.inflate(AttendanceStudentDetailAcitvity.this, R.layout.itemcell_unioffices_tab, null);
                ((TextView)v.findViewById(R.id.tv_tab)).setText(mToolNames[position]);
                ((TextView)v.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#bababa"));
                v.findViewById(R.id.tv_tab).setBackgroundResource(0);
                v.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                if(position == 2)
                    v.findViewById(R.id.view_line).setVisibility(View.GONE);
                return v;
            }
        });
        mToolView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

            @Override
            public void onItemSelected(int position) {
                mCurrentFragment = mFragments[position];
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.layout_content, mFragments[position]);
                // The first selection of each position adds the transaction to the back stack, and
                // later selections of the same tab only replace the fragment. For example,
                // selecting 0, 1, 0 pushes two entries.
                if(!mIdList.contains(position)){
					mIdList.add(position);
					mFragmentTransaction.addToBackStack(null);
				}
                // commitAllowingStateLoss lets the replace go through even if the activity state
                // has already been saved.
                mFragmentTransaction.commitAllowingStateLoss();

            }
        });
        // Selects the first tab only after the adapter and listener are in place, so the status-0
        // list is the one shown on opening.
        mToolView.selectItem(0);
    }
}
