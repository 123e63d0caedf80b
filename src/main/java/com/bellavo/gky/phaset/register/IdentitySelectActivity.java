/*
 * Shows the role choices and opens the identification screen for the tapped role. It passes on the
 * fromRegister flag and, for teachers only, the phone. During registration the left group is
 * hidden and the pass group is shown instead. Tapping pass calls finish, which may report the
 * phone and password before closing.
 */
package com.bellavo.gky.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.model.EventManager;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

public class IdentitySelectActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify);
		setTitleText(R.string.identify_title);
		if(getIntent().getBooleanExtra("fromRegister", false)){
			findViewById(R.id.group_left).setVisibility(View.GONE);
			findViewById(R.id.group_pass).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.group_left).setVisibility(View.VISIBLE);
			findViewById(R.id.group_pass).setVisibility(View.GONE);
		}
	}
	
	public void onPassClick(View v){
		finish();
	}
	
	/**
	 * The started screen opens above this one. The teacher screen removes this one by class name
	 * after a successful verification.
	 */
	public void onIdentifyClick(View v){
		Intent intent = null;
		switch(v.getId()){
		case R.id.group_student:
			intent = new Intent(this, IdentifyStudentActivity.class);
			break;
		case R.id.group_parent:
			intent = new Intent(this, IdentifyParentActivity.class);
			break;
		case R.id.group_teacher:
			intent = new Intent(this, IdentifyTeacherActivity.class);
			intent.putExtra("phone", getIntent().getStringExtra("phone"));
			break;
		case R.id.group_company:
			intent = new Intent(this, IdentifyCompanyActivity.class);
			break;
		}
		// Ids outside the four groups leave intent null, so nothing starts.
		if(intent != null){
			intent.putExtra("fromRegister", getIntent().getBooleanExtra("fromRegister", false));
			startActivity(intent);
		}
	}
	
	/**
	 * During registration, unless the stored user type is 4, this sends event 11 with the phone
	 * and password before closing. With no login stored there is no user type, so the event is
	 * sent too.
	 */
	@Override
	public void finish() {
		try{
			LoginParamsItem lp = SharedPreferenceHandler.getLoginParamsItem(mContext);
			if(getIntent().getBooleanExtra("fromRegister", false) && (lp == null || lp.userType != 4))
				EventManager.getInstance().sendMessage(11, 
						getIntent().getStringExtra("phone"), getIntent().getStringExtra("password"));
			// super.finish is inside the try. If reading the login or sending the event throws,
			// the screen stays open.
			super.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
