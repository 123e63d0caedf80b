/*
 * Student identity form: the name, student number and phone go to the shared submit with userType
 * 1. A phone passed in the intent is shown in the phone box and the box is disabled.
 */
package com.bellavo.gky.phaset.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.model.http.TaskType;
import com.bellavo.gky.R;

import java.util.HashMap;

/**
 * 学生身份认证：姓名、学号和手机号，以 userType 1 提交。extras：phone(可无，给出时锁定)、fromRegister
 */
public class IdentifyStudentActivity extends IdentifyFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_student);
		setTitleText(R.string.identify_student);
		// 给出的手机号显示并锁定
		if (getIntent().hasExtra("phone")) {
			((EditText) findViewById(R.id.edt_phone)).setText(getIntent().getStringExtra("phone"));
			// A disabled box keeps its text. getPhone still reads the locked number on submit and
			// still checks that it is a mobile number.
			findViewById(R.id.edt_phone).setEnabled(false);
		}
	}

	public void onIdentifyClick(View v) {
		String xm, xh, phone;
		// Here the order is name, student number, then phone. The first failing field ends the tap
		// after its toast.
		if ((xm = getRequiredText(R.id.edt_xm, R.string.identify_xm_hint)) == null
				|| (xh = getRequiredText(R.id.edt_xh, R.string.identify_xh_hint)) == null
				|| (phone = getPhone()) == null) {
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 1);
		data.put("name", xm);
		data.put("xh", xh);
		data.put("phone", phone);
		submit(TaskType.TaskOrMethod_UserVerifyUserType, data);
	}
}
