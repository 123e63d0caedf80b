/*
 * Shows the enrolment-ceremony application menu and opens NewComersApplyforDetailsActivity,
 * passing on this screen's title plus a type extra chosen by the tapped view: 2 for group_delay, 1
 * for group_greenchannel.
 */
package com.bellavo.gky.phaset.newcomers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/**
 *
 * @description 新生入学仪式申请
 *
 */
public class NewComersApplyforActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newcomers_applyfor);

		setTitleText(getIntent().getStringExtra("title"));

	}

	public void onItemClick(View v){

		Intent intent = new Intent(this, NewComersApplyforDetailsActivity.class);

		intent.putExtra("title", getIntent().getStringExtra("title"));

		// Any other view id adds no type, so the details screen reads its default 0 and takes its
		// non-delay branch.
		switch (v.getId()) {
		case R.id.group_delay:

			intent.putExtra("type", 2);

			break;

		case R.id.group_greenchannel:

			intent.putExtra("type", 1);

			break;
		default:
			break;
		}

		startActivity(intent);
	}
}
