/*
 * Friends list on PlainPageListActivity: it supplies the TaskOrMethod_UserListFriends task. Each
 * cell shows a friend's avatar, nickName as the title and the bjmc field as the content. A tap
 * opens PersonPageActivity with the friend's id.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.model.http.TaskType;

import org.json.JSONObject;

/**
 * 我的好友：好友列表，点击进入好友的个人主页
 */
public class MyFriendsActivity extends PlainPageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.myfriends_title);
	}

	@Override
	protected TaskType getListTaskType() {
		return TaskType.TaskOrMethod_UserListFriends;
	}

	@Override
	protected void showItem(View cell, JSONObject item) {
		super.showItem(cell, item);
		// super.showItem runs first, then the avatar is made visible and the date emptied,
		// overriding whatever the base drew there.
		cell.findViewById(R.id.imageview).setVisibility(View.VISIBLE);
		ImageLoadHelper.loadImage(getBaseContext(), (ImageView) cell.findViewById(R.id.imageview), item.optString("headImage"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
		((TextView) cell.findViewById(R.id.textview_date)).setText("");
	}

	@Override
	protected String getItemTitle(JSONObject item) {
		return item.optString("nickName");
	}

	@Override
	protected String getItemContent(JSONObject item) {
		return item.optString("bjmc");
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// getClickedItem turns the click position into an item; a null result, with no matching
		// item, ignores the tap.
		JSONObject item = getClickedItem(position);
		if (item != null) {
			Intent intent = new Intent(this, PersonPageActivity.class);
			intent.putExtra("id", item.optString("id"));
			startActivity(intent);
		}
	}
}
