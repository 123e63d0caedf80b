/*
 * Post list on PlainPageListActivity: it requests TaskOrMethod_HobbygroupListPosts, filters by the
 * logged-in user through putParams, and shows each post's name and content.
 */
package com.bellavo.gky;

import android.os.Bundle;

import com.model.http.DataLoader;
import com.model.http.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的帖子：登录用户发的兴趣圈帖子
 */
public class MyPostActivity extends PlainPageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.mypost_title);
	}

	@Override
	protected TaskType getListTaskType() {
		return TaskType.TaskOrMethod_HobbygroupListPosts;
	}

	/**
	 * 谁的帖子：登录用户
	 */
	@Override
	protected void putParams(HashMap<String, Object> params) {
		// HobbyGroupListActivity replaces this without calling super, so its requests carry
		// hobbyGroupId and no userId.
		params.put("userId", DataLoader.getInstance().getHeaderUsetId());
	}

	@Override
	protected String getItemTitle(JSONObject item) {
		return item.optString("name");
	}

	@Override
	protected String getItemContent(JSONObject item) {
		return item.optString("content");
	}
}
