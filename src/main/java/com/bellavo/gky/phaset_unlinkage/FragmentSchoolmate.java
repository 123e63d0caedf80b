/*
 * Hosts a four-tab schoolmate screen: a TabBarView whose labels come from a string array, and a
 * content area that is swapped between four child fragments. The four fragments are created once
 * in onCreate and each is flagged with setIsUnlinkage(true). Selecting a tab runs a fragment
 * transaction that replaces the content container with the fragment at the same index. onCreate
 * must fill mFragment before calling initTabbar, because initTabbar ends by selecting tab 0, and
 * selection indexes into that array.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.http.TaskType;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.MyClassmateHobbyGroupFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.FragmentSchoolmateCommunity;
import com.bellavo.gky.phaset.FragmentSchoolmateHomepage;
import com.util.TabBarView;

import java.util.ArrayList;

public class FragmentSchoolmate extends BaseFragment {
	
	/**
	 * Tab labels. Their length sets the adapter's tab count, while onItemSelected indexes the
	 * four-entry mFragment with the same position, so the two must line up.
	 */
	String[] mTabNames;
	
	TabBarView mTabBarView;
	
	FragmentManager mFragmentManager;
	
	FragmentTransaction mFragmentTransaction;
	
	Fragment mCurrentFragment;
	
	Fragment[] mFragment;
	
	/**
	 * Tab indices whose transaction has already been added to the back stack. Each index is pushed
	 * at most once.
	 */
	ArrayList<Integer> mIdList = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_unlinkage_schoolmate);

		mTabNames = getResources().getStringArray(R.array.unlinkage_schoolmate);
		
		// The activity-level support FragmentManager is used, so these transactions go on the host
		// activity's back stack.
		mFragmentManager = ((FragmentActivity)mActivity).getSupportFragmentManager();
		mFragment = new Fragment[4];
		mFragment[0] = new FragmentSchoolmateHomepage();
		mFragment[1] = new MyClassmateHobbyGroupFragment();
		mFragment[2] = new FragmentSchoolmateCommunity();
		mFragment[3] = new FragmentSchoolFellow();
		((FragmentSchoolmateHomepage)mFragment[0]).setIsUnlinkage(true);
		((MyClassmateHobbyGroupFragment)mFragment[1]).setIsUnlinkage(true);
		((FragmentSchoolmateCommunity)mFragment[2]).setIsUnlinkage(true);
		((FragmentSchoolFellow)mFragment[3]).setIsUnlinkage(true);
		initTabbar();
	}
	
	public void onSchoolMateClick(View v) {
		v.getId();
	}
	
	private void initTabbar() {
		mTabBarView = (TabBarView) mMainLayout.findViewById(R.id.view_schoolmate_tabbar);
		mTabBarView.setVisibility(View.VISIBLE);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			
			@Override
			public View getSeletedView(int position, View convertView) {
				// Both states use the same cell layout. The selected variant shows white text and
				// the underline; the unselected variant below tints the text and hides the
				// underline.
				if (null == convertView) {
					convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_unlinkage_schoolmate_tabbar, null);
				}
				((TextView)convertView.findViewById(R.id.tv_name)).setText(mTabNames[position]);
				((TextView)convertView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#ffffff"));
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				return convertView;
			}
			
			@Override
			public View getNOSeletedView(int position, View convertView) {
				if (null == convertView) {
					convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_unlinkage_schoolmate_tabbar, null);
				}
				((TextView)convertView.findViewById(R.id.tv_name)).setText(mTabNames[position]);
				((TextView)convertView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#e3babd"));
				convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
				return convertView;
			}
			
			@Override
			public int getCount() {
				return mTabNames.length;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			
			@Override
			public void onItemSelected(int i, boolean isChange) {
				// When isChange is true the selection is ignored and no transaction runs.
				if(isChange) return;
				mCurrentFragment = mFragment[i];
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.layout_schoolmate_content, mFragment[i]);
				
				// A back-stack entry is added only on the first visit to a tab. Selecting 0, then
				// 1, then 0 again pushes two entries; the third selection only replaces the
				// content.
				if (!mIdList.contains(i)) {
					mIdList.add(i);
					mFragmentTransaction.addToBackStack(null);
				}
				
				// commitAllowingStateLoss does not throw if the activity has already saved its
				// state, but this transaction may then be lost on restore.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});
		mTabBarView.selectItem(0, false);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object reObj,
			boolean isUpdateFromServer) {
		super.taskFinished(taskType, reObj, isUpdateFromServer);
	}
}
