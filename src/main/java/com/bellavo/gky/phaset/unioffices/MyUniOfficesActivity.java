/*
 * Lists the user's submitted service requests. The PlainPageListActivity base loads pages with the
 * approval-list task, and each row shows the item's "name" as its title and "statusName" as its
 * content.
 */
package com.bellavo.gky.phaset.unioffices;

import android.os.Bundle;

import com.bellavo.gky.PlainPageListActivity;
import com.bellavo.gky.R;
import com.model.http.TaskType;

import org.json.JSONObject;

/**
 * 我的办理：我提交的办事及其审批状态
 */
public class MyUniOfficesActivity extends PlainPageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.myunioffices_title);
	}

	@Override
	protected TaskType getListTaskType() {
		return TaskType.TaskOrMethod_CommonWorkGetApprovalList;
	}

	@Override
	protected String getItemTitle(JSONObject item) {
		return item.optString("name");
	}

	@Override
	protected String getItemContent(JSONObject item) {
		return item.optString("statusName");
	}
}
