/*
 * Shows a message list and sends new messages through DataLoader, with this fragment as the
 * listener for all three tasks. The setters have to run before the fragment's activity is created,
 * because onActivityCreated builds the list and fires the first load from those fields. A non-null
 * mToUserId turns the list request into a chat with that user; otherwise the resource type,
 * category and resource id pick the messages. Every response arrives in taskFinished, which either
 * stores the items array for the adapter or, after a send, reloads the list.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.emoji.EmojiTextView;
import com.priledor.emoji.EmojiUtils;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.phaset.BaseFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询(或一对一)聊天：列出消息并发送新消息。
 * 咨询时消息按 resourceType、typeNum(setConsultChatType)和 resourceId 归类；setToUserId 后为与该用户的聊天。
 */
public class OnlineConsultChatFragment extends BaseFragment {

	private String mConsultChatType;
	private String mResourceId;
	private String mResourceType;
	private String mToUserId;
	private JSONArray mMsgArr;
	private ContentAdapter mAdapter;

	public void setConsultChatType(String consultChatType) {
		mConsultChatType = consultChatType;
	}

	public void setResourceId(String resourceId) {
		mResourceId = resourceId;
	}

	public void setResourceType(String resourceType) {
		mResourceType = resourceType;
	}

	public void setToUserId(String toUserId) {
		mToUserId = toUserId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_onlineconsult_chat);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter reads mMsgArr directly, so it shows nothing until the first list response
		// arrives and redraws only on notifyDataSetChanged.
		ListView listView = (ListView) mMainLayout.findViewById(R.id.listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mMsgArr == null ? 0 : mMsgArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.listcell_consult_chat, null);
				}
				JSONObject item = mMsgArr.optJSONObject(position);
				if (item != null) {
					// 自己发的显示"我"，其他显示发送人昵称，没有昵称的为管理员
					String name;
					// The sender check compares fromId with the logged-in user id, ignoring case.
					// A message with a fromUser object but no nickName shows an empty name.
					if (item.optString("fromId").equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
						name = getString(R.string.consult_me);
					} else if (item.optJSONObject("fromUser") != null) {
						name = item.optJSONObject("fromUser").optString("nickName");
					} else {
						name = getString(R.string.consult_admin);
					}
					((TextView) convertView.findViewById(R.id.textview_name)).setText(name);
					((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(item.optString("content"));
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				}
				return convertView;
			}
		});
		mMainLayout.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
		loadData();
	}

	private void loadData() {
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// With a target user only otherUserId is sent, and the consult fields are left out of this
		// request.
		if (mToUserId != null) {
			params.put("otherUserId", mToUserId);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListChat, params, this);
		} else {
			// 值为 null 的参数不发送
			params.put("resourceType", mResourceType);
			params.put("typeNum", mConsultChatType);
			params.put("resourceId", mResourceId);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, params, this);
		}
	}

	private void sendMsg() {
		String content = ((EditText) mMainLayout.findViewById(R.id.edt_content)).getText().toString();
		if (Utils.isTextEmpty(content)) {
			Toast.makeText(mActivity, R.string.consult_content_null, Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A send uses the same five keys in both modes; any field that was never set stays null in
		// the map.
		params.put("toUserIds", mToUserId);
		params.put("resourceType", mResourceType);
		params.put("typeNum", mConsultChatType);
		params.put("resourceId", mResourceId);
		// Emoji in the typed text are converted to unicode form before sending, while received
		// lists go through replaceEmoji in taskFinished.
		params.put("content", EmojiUtils.convertToUnicode(content));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		removeDialogCustom();
		// The progress dialog is removed before any check, so it does not stay up after a failure.
		// A null result, or a fragment whose mActivity is gone, ends handling here.
		if (result == null || mActivity == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_MessageListChat:
		case TaskOrMethod_MessageListAdminMsgs:
			if (result instanceof JSONObject) {
				// A response without an items array leaves mMsgArr null, which the adapter shows
				// as an empty list.
				mMsgArr = ((JSONObject) result).optJSONArray("items");
				EmojiUtils.replaceEmoji(mMsgArr);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_MessageSendMsg:
			// 发送成功后清空输入框并重新取消息
			((EditText) mMainLayout.findViewById(R.id.edt_content)).setText("");
			// The reload reopens the dialog and replaces the whole list, so the sent message
			// appears as the server returns it.
			loadData();
			break;
		default:
			break;
		}
	}
}
