/*
 * Loads one news item by the "id" extra and fills the title, time and content views. onCreate
 * shows a progress dialog and requests TaskOrMethod_InformationGetInformation. taskFinished closes
 * the dialog, shows an Error's message as a toast, and passes the reply's "item" object to
 * initView.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 资讯详情：按 id 读取一条资讯，显示标题、发布时间和内容
 */
public class InformationDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.information_details_title);
		setContentView(R.layout.activity_information_details);

		showDialogCustom(DIALOG_CUSTOM);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("informationId", getIntent().getStringExtra("id")); // 资讯ID
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformation, params, this);
	}

	/**
	 * Missing fields show as empty text, and a missing createDate reaches getAlmostTime as 0,
	 * since optString and optLong fall back to "" and 0.
	 */
	private void initView(JSONObject item) {
		((TextView) findViewById(R.id.tv_information_title)).setText(item.optString("name"));
		((TextView) findViewById(R.id.tv_information_time))
				.setText(Utils.getAlmostTime(this, item.optLong("createDate")));
		// 内容可能是 html
		((TextView) findViewById(R.id.tv_information_content)).setText(Html.fromHtml(item.optString("content")));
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
		// 资讯详情
		case TaskOrMethod_InformationGetInformation:
			if (obj instanceof JSONObject) {
				// A reply with no "item" object leaves the views as the layout defines them.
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
