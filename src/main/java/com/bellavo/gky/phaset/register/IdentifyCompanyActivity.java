/*
 * Company identity form: onIdentifyClick reads the name, phone and company name through the shared
 * IdentifyFormActivity checks. It then submits them with userType 4 under the user-type verify
 * task.
 */
package com.bellavo.gky.phaset.register;

import android.os.Bundle;
import android.view.View;

import com.model.http.TaskType;
import com.bellavo.gky.R;

import java.util.HashMap;

/**
 * 企业身份认证：姓名、手机号和企业名称，以 userType 4 提交。extra：fromRegister
 */
public class IdentifyCompanyActivity extends IdentifyFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_company);
		setTitleText(R.string.identify_company);
	}

	public void onIdentifyClick(View v) {
		String xm, phone, company;
		// The || chain stops at the first missing or invalid field. Only that field's toast shows,
		// and nothing is sent.
		if ((xm = getRequiredText(R.id.edt_xm, R.string.identify_xm_hint)) == null
				|| (phone = getPhone()) == null
				|| (company = getRequiredText(R.id.edt_company, R.string.identify_company_hint)) == null) {
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 4);
		data.put("name", xm);
		data.put("phone", phone);
		data.put("company", company);
		submit(TaskType.TaskOrMethod_UserVerifyUserType, data);
	}
}
