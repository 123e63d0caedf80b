/*
 * Runs the last step of password recovery. It reads a new password twice, validates it and hashes
 * it. It sends the hash, with the "key" and "code" extras from the code screen, to the reset task.
 * On a JSON reply it shows a success toast, and after 800 ms it finishes the application's tracked
 * activities and itself.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.MD5;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_passwordreset);
		setTitleText(R.string.passwordreset_title);

		((EditText) findViewById(R.id.editview_new)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		((EditText) findViewById(R.id.editview_newmore)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
	}

	public void onTipBtnClick(View view) {
		switch (view.getId()) {
		case R.id.textview_confirm:
			String password = ((EditText) findViewById(R.id.editview_new)).getText().toString();
			String passwordConfirm = ((EditText) findViewById(R.id.editview_newmore)).getText().toString();

			if (Utils.isTextEmpty(password)) {
				Toast.makeText(this, getResources().getString(R.string.passwordreset_hint4), Toast.LENGTH_SHORT).show();
				return;
			}
			// The password must be 6 to 14 characters with no space; e.g. "abc12" (5 chars) is
			// rejected and "abcdef" passes. This runs before the confirm field is checked.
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
			;
			HashMap params = new HashMap<String, Object>();
			try {
				// getStringMD5String is applied twice to a fixed prefix followed by the password,
				// so the params carry only the derived value, not the typed text.
				params.put("password", MD5.getStringMD5String(MD5.getStringMD5String("PASSWORD_SALT_PLACEHOLDER" + password)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("tag", 1);
			// key and code come from the intent extras set by the code screen; a missing extra
			// becomes null.
			params.put("key", getIntent().getStringExtra("key"));
			params.put("code", getIntent().getStringExtra("code"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserResetPwd, params, this);
			break;
		}
	}

	@Override
	public void taskFinished(TaskType aTaskType, Object result, boolean avoidCacheFlag) {
		super.taskFinished(aTaskType, result, avoidCacheFlag);

		removeDialogCustom();

		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (aTaskType) {
		case TaskOrMethod_UserResetPwd:
			if (result instanceof JSONObject) {
				Toast.makeText(this, getResources().getString(R.string.passwordreset_hint7), Toast.LENGTH_SHORT).show();
				// The success toast is shown first, then after 800 ms the application's activity
				// list is finished and this activity closes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((CreatESchoolApp) getApplication()).finishActivityList();
						finish();
					}
				}, 800);
			}
			break;
		}
	}

}
