/*
 * Reuses the MyPostActivity post list but filters it by the group in the "data" extra, whose name
 * becomes the title.
 */
package com.bellavo.gky;

import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 兴趣圈的帖子列表(同我的帖子)，兴趣圈由 extra "data"(兴趣圈 JSON)给出
 */
public class HobbyGroupListActivity extends MyPostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getGroup().optString("name"));
	}

	/**
	 * Parses the extra again on each call; a missing or invalid extra gives an empty object, so
	 * the title and hobbyGroupId become empty strings.
	 */
	private JSONObject getGroup() {
		try {
			return new JSONObject(getIntent().getStringExtra("data"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * 谁的帖子：这个兴趣圈
	 */
	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("hobbyGroupId", getGroup().optString("id"));
	}
}
