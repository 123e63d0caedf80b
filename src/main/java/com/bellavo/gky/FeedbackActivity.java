/*
 * Hosts an OnlineConsultChatFragment in one of two modes chosen by the "isFeedback" extra. In
 * feedback mode the fragment gets the feedback resource type and a fixed title. Otherwise the
 * "data" extra is parsed as JSON to pick the chat partner's id and the title.
 */
package com.bellavo.gky;

import android.os.Bundle;

import com.util.Utils;

import org.json.JSONObject;

/**
 * 意见反馈(extra isFeedback 为 true)或与某个用户的聊天(extra data 为该用户或其消息的 JSON)
 */
public class FeedbackActivity extends BaseActivity {

	/** 意见反馈消息的 resourceType */
	private static final String RESOURCE_TYPE_FEEDBACK = "14";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_onlineconsultchat);

		OnlineConsultChatFragment fragment = new OnlineConsultChatFragment();
		if (getIntent().getBooleanExtra("isFeedback", false)) {
			setTitleText(R.string.feedback_title);
			fragment.setResourceType(RESOURCE_TYPE_FEEDBACK);
		} else {
			JSONObject data;
			try {
				// A missing or malformed "data" extra falls back to an empty object, giving an
				// empty target id and the default chat title.
				data = new JSONObject(getIntent().getStringExtra("data"));
			} catch (Exception e) {
				data = new JSONObject();
			}
			// 消息的发送人为 fromId，用户资料的用户为 id
			fragment.setToUserId(data.has("fromId") ? data.optString("fromId") : data.optString("id"));
			String nickName = data.optString("nickName");
			// When the top-level nickName is empty, a nested fromUser object supplies it; with
			// neither, the default chat title is used.
			if (Utils.isTextEmpty(nickName) && data.optJSONObject("fromUser") != null) {
				nickName = data.optJSONObject("fromUser").optString("nickName");
			}
			setTitleText(Utils.isTextEmpty(nickName) ? getString(R.string.feedback_chat_title) : nickName);
		}
		// commitAllowingStateLoss lets the replace go through even after the activity's state has
		// been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commitAllowingStateLoss();
	}
}
