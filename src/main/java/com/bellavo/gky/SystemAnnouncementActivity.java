/*
 * Paged list of system messages: it plugs the message list task into PlainPageListActivity and
 * adds resourceType "0" as the extra parameter.
 */
package com.bellavo.gky;

import android.os.Bundle;

import com.model.http.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 系统消息：来源为 0 的消息列表
 */
public class SystemAnnouncementActivity extends PlainPageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.system_announcement_title);
	}

	@Override
	protected TaskType getListTaskType() {
		return TaskType.TaskOrMethod_MessageListMsgs;
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("resourceType", "0");
	}

	@Override
	protected String getItemTitle(JSONObject item) {
		// Every row shows the same fixed title, and only the content differs.
		return getString(R.string.system_announcement_title);
	}

	@Override
	protected String getItemContent(JSONObject item) {
		return item.optString("content");
	}
}
