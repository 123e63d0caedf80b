/*
 * Shared base of the student, parent and company identity forms. Subclasses read fields with
 * getRequiredText and getPhone, which toast and return null on bad input, then hand a map to
 * submit. submit adds the registration user id, wraps the whole map as one JSON string and starts
 * the request with this activity as receiver. taskFinished closes the progress dialog and shows
 * the reply. When the form was not opened from registration, a reply also starts a fresh user
 * fetch.
 */
package com.bellavo.gky.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 学生、家长、企业身份认证共用：必填项的检查、提交和提交的结果。extra：fromRegister
 */
public abstract class IdentifyFormActivity extends BaseActivity {

	/**
	 * @return 输入框的文字，为空时提示 hintId 并返回 null
	 */
	protected String getRequiredText(int editId, int hintId) {
		String text = ((EditText) findViewById(editId)).getText().toString();
		if (Utils.isTextEmpty(text)) {
			Toast.makeText(this, hintId, Toast.LENGTH_SHORT).show();
			return null;
		}
		return text;
	}

	/**
	 * @return 手机号，为空或不是手机号时提示并返回 null
	 */
	protected String getPhone() {
		String phone = getRequiredText(R.id.edt_phone, R.string.identify_phone_hint);
		// Empty input has already been toasted and turned into null by getRequiredText. So the
		// mobile check runs only on non-empty text, and it shows its own message.
		if (phone != null && !Utils.isMobileNO(phone)) {
			Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
			return null;
		}
		return phone;
	}

	/**
	 * 提交认证：与老师身份一样，整条记录(加上注册的用户 id)以 JSON 字符串放在 "data" 中
	 */
	protected void submit(TaskType type, HashMap<String, Object> data) {
		showDialogCustom(1001);
		// This adds to the caller's map, so the subclass's map also ends up holding userId.
		data.put("userId", SharedPreferenceHandler.getRegisterUserId(this));
		HashMap<String, Object> args = new HashMap<String, Object>();
		// Example: {userType=4, name, phone, company, userId} becomes args {"data":
		// "{\"userType\":4,...}"}, a single string value.
		args.put("data", new Gson().toJson(data));
		DataLoader.getInstance().startTaskForResult(type, args, this);
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean isSuccess) {
		super.taskFinished(type, obj, isSuccess);
		// The dialog is closed before any check, so the dialog opened in submit goes away on null,
		// error and normal replies alike.
		removeDialogCustom();
		if (obj == null)
			return;
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// 不是注册流程时重新取用户信息(应答由 DataLoader 保存)
		if (!getIntent().getBooleanExtra("fromRegister", false)) {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
		}
		// The dialog cannot be cancelled, so the user must press confirm. Confirm closes
		// IdentitySelectActivity and this form. A reply that is not a JSONObject shows an empty
		// message.
		new AlertDialog.Builder(this)
		.setMessage(obj instanceof JSONObject ? ((JSONObject) obj).optString("msg") : "")
		.setCancelable(false)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((CreatESchoolApp) getApplication()).removeActivityByName(IdentitySelectActivity.class.getName());
				finish();
			}
		})
		.show();
	}
}
