/*
 * Loads one recruitment record by the id extra and fills the detail views once the response
 * arrives. onCreate opens a progress dialog and sends the request. taskFinished closes the dialog,
 * shows any error as a toast, and passes the response's item object to initView.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 招聘详情：按 id 读取一条招聘信息并显示
 */
public class PublishRecruitDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.recruit_details_title);
		setContentView(R.layout.activity_publish_recruit_details);

		showDialogCustom(DIALOG_CUSTOM);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id")); // 招聘ID
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecruitServiceDetails, params, this);
	}

	/**
	 * Fields missing from the item show as empty text. The view count defaults to 0 and is
	 * followed by the unit string.
	 */
	private void initView(JSONObject item) {
		((TextView) findViewById(R.id.tv_recruit_name)).setText(item.optString("name"));
		((TextView) findViewById(R.id.tv_recruit_user)).setText(item.optString("userName"));
		((TextView) findViewById(R.id.tv_recruit_num)).setText(item.optString("peopleNum"));
		((TextView) findViewById(R.id.tv_recruit_content)).setText(item.optString("jobContent"));
		((TextView) findViewById(R.id.tv_recruit_date)).setText(Utils.getAlmostTime(this, item.optLong("createDate")));
		((TextView) findViewById(R.id.tv_recruit_viewnum))
				.setText(item.optInt("pageView", 0) + getString(R.string.second_hand_search_tv_person));
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLoadFromCache) {
		super.taskFinished(taskType, obj, isLoadFromCache);
		removeDialogCustom();
		if (obj == null) {
			return;
		}
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		// 招聘详情
		case TaskOrMethod_RecruitServiceDetails:
			if (obj instanceof JSONObject) {
				// A response without an item object leaves the layout's initial text in place.
				JSONObject item = ((JSONObject) obj).optJSONObject("item");
				if (item != null) {
					initView(item);
				}
			}
			break;
		default:
			break;
		}
	}
}
