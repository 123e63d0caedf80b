package com.bellavo.gky.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
 * 家长身份认证：家长姓名、手机号和孩子的姓名、学号，以家长注册提交。extra：fromRegister
 */
public class IdentifyParentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_parent);
		setTitleText(R.string.identify_parent);
	}

	public void onIdentifyClick(View v) {
		String xm = ((EditText) findViewById(R.id.edt_xm)).getText().toString();
		if (Utils.isTextEmpty(xm)) {
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
		if (Utils.isTextEmpty(phone)) {
			Toast.makeText(this, R.string.identify_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isMobileNO(phone)) {
			Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		String studentXm = ((EditText) findViewById(R.id.edt_student_xm)).getText().toString();
		if (Utils.isTextEmpty(studentXm)) {
			Toast.makeText(this, R.string.identify_student_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String xh = ((EditText) findViewById(R.id.edt_xh)).getText().toString();
		if (Utils.isTextEmpty(xh)) {
			Toast.makeText(this, R.string.identify_xh_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 3);
		data.put("name", xm);
		data.put("phone", phone);
		data.put("studentName", studentXm);
		data.put("xh", xh);
		data.put("userId", SharedPreferenceHandler.getRegisterUserId(this));
		HashMap<String, Object> args = new HashMap<String, Object>();
		// 与老师身份一样，整条记录以 JSON 字符串放在 "data" 中
		args.put("data", new Gson().toJson(data));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyPatriarch, args, this);
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean isSuccess) {
		super.taskFinished(type, obj, isSuccess);
		removeDialogCustom();
		if (obj == null)
			return;
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrMethod_UserVerifyPatriarch:
			// 不是注册流程时重新取用户信息(应答由 DataLoader 保存)
			if (!getIntent().getBooleanExtra("fromRegister", false)) {
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
			}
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
			break;
		default:
			break;
		}
	}
}
