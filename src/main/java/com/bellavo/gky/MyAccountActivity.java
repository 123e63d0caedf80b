/*
 * Shows the logged-in user's profile from the user object that DataLoader holds, and opens phone
 * binding, identity verification or password change. onResume redraws from getUserInfoObj each
 * time the screen comes back. onCreate and a successful phone-binding result both request
 * TaskOrMethod_UserGetUser, and taskFinished redraws when the reply arrives. Every redraw reads
 * DataLoader's stored user, never the reply object itself.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.phaset.register.IdentitySelectActivity;

import org.json.JSONObject;

/**
 * 我的账号：登录用户的资料，可进入绑定(更换)手机、身份认证和修改密码
 */
public class MyAccountActivity extends BaseActivity {

	/**
	 * Request code for PhoneBindingActivity, checked in onActivityResult to decide whether to
	 * reload the user.
	 */
	private static final int REQUEST_PHONE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		setTitleText(R.string.myaccount_title);

		// 先显示保存的用户信息，再取最新的(应答由 DataLoader 保存)
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
	}

	private void showUserInfo() {
		JSONObject user = DataLoader.getInstance().getUserInfoObj();
		// With no stored user nothing is drawn and the layout's default texts remain.
		if (user == null) {
			return;
		}
		ImageLoadHelper.loadImage(getBaseContext(), (ImageView) findViewById(R.id.imageview_header),
				user.optString("headImage"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
		((TextView) findViewById(R.id.tv_nickname)).setText(user.optString("nickName"));
		((TextView) findViewById(R.id.tv_class)).setText(user.optString("bjmc"));
		String phone = user.optString("phone");
		((TextView) findViewById(R.id.tv_phone)).setText(Utils.isTextEmpty(phone) ? getString(R.string.myaccount_phone_null) : phone);
		// 与个人中心相同：0、3 未认证可去认证，1 审核中，其他为已认证
		switch (user.optInt("verifyStatus", 0)) {
		// verifyStatus falls back to 0 when missing, so a user without the field shows as
		// unverified with the row enabled.
		case 0:
		case 3:
			((TextView) findViewById(R.id.tv_identify)).setText(R.string.identify_null);
			// Only statuses 0 and 3 leave the row enabled; a disabled row takes no taps, so
			// audited and verified users cannot reopen verification.
			findViewById(R.id.group_identify).setEnabled(true);
			break;
		case 1:
			((TextView) findViewById(R.id.tv_identify)).setText(R.string.identify_audit);
			findViewById(R.id.group_identify).setEnabled(false);
			break;
		default:
			((TextView) findViewById(R.id.tv_identify)).setText(R.string.identify_done);
			findViewById(R.id.group_identify).setEnabled(false);
			break;
		}
	}

	public void onAccountClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.group_phone: {
			// The phone is read from the stored user at tap time, so it matches the last loaded
			// profile.
			String phone = DataLoader.getInstance().getUsetInfoKey("phone");
			intent = new Intent(this, PhoneBindingActivity.class);
			intent.putExtra("phone", phone);
			// 已有手机号时为更换手机
			intent.putExtra("isBangding", !Utils.isTextEmpty(phone));
			startActivityForResult(intent, REQUEST_PHONE);
			break;
		}
		case R.id.group_identify:
			startActivity(new Intent(this, IdentitySelectActivity.class).putExtra("phone", DataLoader.getInstance().getUsetInfoKey("phone")));
			break;
		case R.id.group_changepass:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 手机号已绑定，重新取用户信息
		if (requestCode == REQUEST_PHONE && resultCode == RESULT_OK) {
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, this);
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		// The dialog closes before any result check, so null and Error replies also dismiss it.
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserGetUser:
			// The reply is not read; showUserInfo redraws from the user DataLoader holds.
			showUserInfo();
			break;
		default:
			break;
		}
	}
}
