/*
 * Hosts the enrolment home fragment in group_enrol_content and forwards clicks on the layout's
 * entries to that fragment's onEnrolClick.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.view.View;

import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/**
 * 迎新(入学办理)：放迎新首页 FragmentEnrol，布局中各入口的点击转给它的 onEnrolClick
 */
public class EnrolActivity extends BaseActivity {

	FragmentEnrol mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrol);
		setTitleText(R.string.enrol_home_title);

		mFragment = new FragmentEnrol();
		// commitAllowingStateLoss commits even after the activity's state has been saved, where a
		// plain commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.group_enrol_content, mFragment).commitAllowingStateLoss();
	}

	public void onEnrolClick(View v) {
		if (mFragment != null) {
			mFragment.onEnrolClick(v);
		}
	}
}
