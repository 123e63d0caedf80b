/*
 * Validates a password-change form and sends it as a TaskOrMethod_UserUpdatePwd task.
 * onCommitClick checks the fields in a fixed order and stops at the first failure with a toast:
 * old password present, new password present, new password 6 to 14 characters with no space,
 * confirmation present, confirmation equal to the new password. Only then are both passwords
 * hashed and the request sent. taskFinished closes the dialog and, on a JSONObject reply, toasts
 * success and finishes the activity.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.MD5;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码和确认新密码，密码与注册时一样加密后发送
 */
public class ChangePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setTitleText(R.string.changepass_title);
	}

	public void onCommitClick(View view) {
		String oldPassword = ((EditText) findViewById(R.id.edt_oldpass)).getText().toString();
		String password = ((EditText) findViewById(R.id.edt_newpass)).getText().toString();
		String passwordConfirm = ((EditText) findViewById(R.id.edt_newpass_more)).getText().toString();
		if (Utils.isTextEmpty(oldPassword)) {
			Toast.makeText(this, getResources().getString(R.string.changepass_old_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isTextEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.passwordreset_hint4), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both bounds are inclusive and count Java chars, so "abc12" (5) fails, "abcdef" (6)
		// passes and any space anywhere fails.
		if (password.length() < 6 || password.length() > 14 || password.contains(" ")) {
			Toast.makeText(this, getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isTextEmpty(passwordConfirm)) {
			Toast.makeText(this, getResources().getString(R.string.passwordreset_hint5), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password.equals(passwordConfirm)) {
			Toast.makeText(this, getResources().getString(R.string.passwordreset_hint6), Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			// Each password gets the same fixed prefix, is hashed with MD5, and the resulting
			// string is hashed with MD5 again.
			params.put("oldPassword", MD5.getStringMD5String(MD5.getStringMD5String("<PASSWORD_SALT>" + oldPassword)));
			params.put("password", MD5.getStringMD5String(MD5.getStringMD5String("<PASSWORD_SALT>" + password)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUpdatePwd, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		removeDialogCustom();
		if (result == null) {
			return;
		}
		// Any Error reply keeps the screen open with its message, so the user can correct the
		// fields and submit again.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserUpdatePwd:
			if (result instanceof JSONObject) {
				Toast.makeText(this, getResources().getString(R.string.changepass_success), Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			break;
		}
	}
}
