/*
 * Shows whether every leave-school step is done by reading the boolean "status" extra and choosing
 * the matching icon and message. A missing extra counts as unfinished.
 */
package com.bellavo.gky.leave_school;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/**
 * 离校状态：所有离校手续是否都已办完
 */
public class ESLeaveSchoolStatusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, because they search the
		// views it inflates.
		setContentView(R.layout.activity_esleave_school_status);
		setTitleText(R.string.leave_school_status_title);
		setRedBackIcon();

		// status 为 true 表示所有办理项都已完成
		boolean status = getIntent().getBooleanExtra("status", false);
		((ImageView) findViewById(R.id.iv_leave_status))
				.setImageResource(status ? R.drawable.ico_accomplish : R.drawable.ico_unfinished);
		((TextView) findViewById(R.id.tv_leave_status))
				.setText(status ? R.string.leave_school_status_finished : R.string.leave_school_status_unfinished);
	}
}
