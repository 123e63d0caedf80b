/*
 * Runs the first step of password recovery. It reads a name and a card number and rejects either
 * when blank. It sends both to the name-check task, and on a JSON reply it opens the
 * verification-code screen with that reply as the "data" extra.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordFindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivity(this);

		setContentView(R.layout.activity_passwordfind);
		setTitleText(R.string.passwordfind_title);
	}

	public void onTipBtnClick(View view) {
		switch (view.getId()) {
		case R.id.textview_next:
			String name = ((EditText) findViewById(R.id.editview_name)).getText().toString();
			// Spaces are stripped before the length test, so an input of only spaces, e.g. "  "
			// becoming "", is rejected like an empty one.
			if (name == null || name.length() == 0 || name.replaceAll(" ", "").length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.passwordfind_hint4), Toast.LENGTH_SHORT).show();
				return;
			}
			String card_number = ((EditText) findViewById(R.id.editview_card)).getText().toString();
			if (card_number == null || card_number.length() == 0 || card_number.replaceAll(" ", "").length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.passwordfind_hint5), Toast.LENGTH_SHORT).show();
				return;
			}

			// taskFinished removes this dialog first, for any result.
			showDialogCustom(1001);
			// "name" and "sfzh" are the parameter keys the check task receives.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
			params.put("sfzh", card_number);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserCheckName, params, this);
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivity(this);
	}

	@Override
	public void taskFinished(TaskType aTaskType, Object result, boolean avoidCacheFlag) {
		super.taskFinished(aTaskType, result, avoidCacheFlag);

		removeDialogCustom();

		// A null result ends silently, while an Error result shows its message and stops.
		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (aTaskType) {		
		case TaskOrMethod_UserCheckName:
			if (result instanceof JSONObject) {
                /*
                *  跳转到图片验证界面
                * */
                Intent intent = new Intent(this,PasswordAuthCodeActivity.class);
                // The whole reply is passed as JSON text, and the next screen opens only when the
                // result is a JSONObject.
                intent.putExtra("data",((JSONObject) result).toString());
                startActivity(intent);
			}
			break;
		}
	}
}
