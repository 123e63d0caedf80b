/*
 * Shows a binding request and lets the user agree or refuse while it is pending. onVerifyClick
 * sends the decision with the message id and requester id. A successful reply returns RESULT_OK
 * and closes the page.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

/**
 * 身份验证请求(家长请求绑定)：显示请求内容，待处理时可同意或拒绝，处理后返回 RESULT_OK。
 * extras：id(消息 id)、fromId(请求人)、content、verifyStatus(1 待处理，2 已同意，3 已拒绝)
 */
public class IdentifyRequestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_request);
		setTitleText(R.string.identify_msg);

		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
		int verifyStatus = getIntent().getIntExtra("verifyStatus", 1);
		// Status 1, which is also the default when the extra is missing, shows the buttons and
		// hides the status line. Any other value hides the buttons and shows "agreed" for 2 and
		// "refused" for every other value.
		findViewById(R.id.group_btn).setVisibility(verifyStatus == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.tv_status).setVisibility(verifyStatus == 1 ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.tv_status)).setText(verifyStatus == 2 ? R.string.identify_request_agreed : R.string.identify_request_refused);
	}

	public void onVerifyClick(View v) {
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("fromId", getIntent().getStringExtra("fromId"));
		// The agree view sends 2; any other clicked view sends 3.
		params.put("verifyStatus", v.getId() == R.id.tv_agree ? 2 : 3);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyPatriarch, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		removeDialogCustom();
		// On null or Error the page stays open with its buttons, so the user can try again.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserVerifyPatriarch:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
