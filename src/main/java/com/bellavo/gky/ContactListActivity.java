/*
 * Reuses the friends list of MyFriendsActivity but turns a tap into sending a message.
 * OnItemClickListener takes the resource fields from the intent extras and sends them to the
 * tapped friend as a TaskOrMethod_MessageSendMsg task. taskFinished, after the parent's handling,
 * toasts success and finishes once a JSONObject reply for that task arrives.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享给好友：列出好友(同我的好友)，点击好友即把 extras 给出的资源(resourceType、resourceId、title)发给他
 */
public class ContactListActivity extends MyFriendsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.contact_list_title);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		JSONObject item = getClickedItem(position);
		if (item != null) {
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// One tap sends to one friend: that friend's id is the whole toUserIds value, and the
			// extra "title" becomes the message content.
			params.put("toUserIds", item.optString("id"));
			params.put("resourceType", getIntent().getStringExtra("resourceType"));
			params.put("resourceId", getIntent().getStringExtra("resourceId"));
			params.put("content", getIntent().getStringExtra("title"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		if (taskType == TaskType.TaskOrMethod_MessageSendMsg && result instanceof JSONObject) {
			Toast.makeText(this, R.string.contact_list_share_success, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
