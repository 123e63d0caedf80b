/*
 * Hosts the consult chat fragment in a single-pane layout. It passes the intent's resource type
 * and question category to the fragment before committing it into layout_content.
 */
package com.bellavo.gky;

import android.os.Bundle;

/**
 * 在线咨询：extras resourceType(int，13 在线咨询，14 常见问题)和 typeNum(问题分类)决定咨询的消息
 */
public class OnlineConsultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_onlineconsultchat);
		setTitleText(R.string.online_consult_title);

		OnlineConsultChatFragment fragment = new OnlineConsultChatFragment();
		// A missing resourceType falls back to 13, and the int is turned into a string because the
		// fragment stores and sends it as text.
		fragment.setResourceType(getIntent().getIntExtra("resourceType", 13) + "");
		fragment.setConsultChatType(getIntent().getStringExtra("typeNum"));
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commitAllowingStateLoss();
	}
}
