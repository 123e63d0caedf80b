/*
 * Parent identity form: reads the parent's name and phone, and the child's name and student
 * number. It submits them with userType 3 under the parent verify task rather than the generic
 * user-type task.
 */
package com.bellavo.gky.phaset.register;

import android.os.Bundle;
import android.view.View;

import com.model.http.TaskType;
import com.bellavo.gky.R;

import java.util.HashMap;

/**
 * 家长身份认证：家长姓名、手机号和孩子的姓名、学号，以家长注册提交。extra：fromRegister
 */
public class IdentifyParentActivity extends IdentifyFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_parent);
		setTitleText(R.string.identify_parent);
	}

	public void onIdentifyClick(View v) {
		String xm, phone, studentXm, xh;
		// Fields are checked in screen order and the chain stops at the first failure, so at most
		// one toast appears per tap.
		if ((xm = getRequiredText(R.id.edt_xm, R.string.identify_xm_hint)) == null
				|| (phone = getPhone()) == null
				|| (studentXm = getRequiredText(R.id.edt_student_xm, R.string.identify_student_xm_hint)) == null
				|| (xh = getRequiredText(R.id.edt_xh, R.string.identify_xh_hint)) == null) {
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 3);
		data.put("name", xm);
		data.put("phone", phone);
		data.put("studentName", studentXm);
		data.put("xh", xh);
		submit(TaskType.TaskOrMethod_UserVerifyPatriarch, data);
	}
}
