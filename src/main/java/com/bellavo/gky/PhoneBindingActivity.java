/*
 * Binds or changes the user's phone number using an SMS code that is requested behind an image
 * captcha. The user enters a phone and the captcha text, then requests a code; tapping the captcha
 * image reloads it. The code reply's "item.seconds" drives a countdown that disables the resend
 * view, and editing the phone number discards the code, the countdown and the typed code.
 * Submitting sends the phone and code, and a successful reply returns the phone with result -1
 * through a non-cancelable dialog.
 */
package com.bellavo.gky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneBindingActivity extends BaseActivity {

	JSONObject mDataObj;
	/**
	 * The "item" object from the latest code reply; it is cleared whenever the phone number is
	 * edited.
	 */
	JSONObject mAuthCodeObj;
	/**
	 * Created for each code reply; it is cancelled on a phone edit and in onDestroy so no ticks
	 * reach the views afterwards.
	 */
	CountDownTimer mCountDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebinding);

		String number = getIntent().getStringExtra("phone");
		// A true "isBangding" extra chooses the change-phone title; false or missing chooses the
		// bind-phone title.
		setTitleText(getIntent().getBooleanExtra("isBangding", false)?R.string.my_homepage_changephone:R.string.my_homepage_bindingphone);
		((EditText)findViewById(R.id.editview_pahone)).setText(number);
		((EditText)findViewById(R.id.editview_pahone)).addTextChangedListener(new TextWatcher() {
			
			// The listener is added after setText, so filling in the initial number does not clear
			// anything. Any later edit invalidates the code sent to the old number and re-enables
			// the send view.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mAuthCodeObj = null;
				((EditText)findViewById(R.id.editview_authcode)).setText("");
				if(mCountDownTimer!=null)mCountDownTimer.cancel();
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView)findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The captcha image is loaded once here and again on each tap, since each load fetches
		// from the same verify-image URL.
		ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.imageview_authcode), 
				DataLoader.getInstance().getUserVerifyimageUrl(), 
				ImageLoadHelper.PlaceholderType.PlaceholderImage_CenterVerifyimage5);
		findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.imageview_authcode), 
						DataLoader.getInstance().getUserVerifyimageUrl(), 
						ImageLoadHelper.PlaceholderType.PlaceholderImage_CenterVerifyimage5);
			}
		});
	}
	
	public void onTipBtnClick(View v){
		final String phone = ((EditText)findViewById(R.id.editview_pahone)).getText().toString();
		// Both branches check the phone is non-empty and passes Utils.isMobileNO before looking at
		// their own code field; the first failing check shows a toast and returns.
		switch (v.getId()) {
		case R.id.textview_done:
			if(Utils.isTextEmpty(phone)){
				Toast.makeText(PhoneBindingActivity.this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Utils.isMobileNO(phone)){
				Toast.makeText(PhoneBindingActivity.this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
				return;
			}
			String authCode = ((EditText)findViewById(R.id.editview_authcode)).getText().toString();
			if(Utils.isTextEmpty(authCode)){
				Toast.makeText(PhoneBindingActivity.this, getResources().getString(R.string.passwordauthcode_hint2), Toast.LENGTH_SHORT).show();
				return;
			}
			showDialogCustom(1001);
			HashMap<String,Object> datas = new HashMap<String,Object>();
			datas.put("phone", phone);
			datas.put("code", authCode);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserBangdingPhone, datas, PhoneBindingActivity.this);
			break;
		case R.id.textview_seconds:
			if(Utils.isTextEmpty(phone)){
				Toast.makeText(this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Utils.isMobileNO(phone)){
				Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
				return;
			}
			String imageCode = ((EditText)findViewById(R.id.editview_image_authcode)).getText().toString();
			if(Utils.isTextEmpty(imageCode)){
				Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
				return;
			}
			
			showDialogCustom(1001);
			// DataLoader builds the request parameters from the captcha text, the phone and the
			// fixed value "2".
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(imageCode, phone, "2"), PhoneBindingActivity.this);
			break;
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isCacheData) {
		super.taskFinished(taskType, data, isCacheData);
		removeDialogCustom();
		if(data == null)return;
		if(data instanceof Error){
			Toast.makeText(this, ((Error)data).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_UserGetCode:
		case TaskOrMethod_UserSendPhoneCode:
			if(data instanceof JSONObject){
				JSONObject obj = (JSONObject)data;
				if(obj.has("item")){
					// The reply is ignored when it has no "item", so no countdown starts.
					mAuthCodeObj = obj.optJSONObject("item");
					((EditText)findViewById(R.id.editview_authcode)).setFocusable(true);
					((EditText)findViewById(R.id.editview_authcode)).setCursorVisible(true);
					((EditText)findViewById(R.id.editview_authcode)).requestFocus();
					// The countdown lasts "seconds" × 1000 ms and ticks every second; for example,
					// 60 gives 60 000 ms, shown as whole seconds truncated, such as "59s". A
					// missing value gives 0 and finishes at once.
					mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds")*1000, 1000){

						@Override
						public void onTick(long millisUntilFinished) {
							findViewById(R.id.textview_seconds).setEnabled(false);
							((TextView)findViewById(R.id.textview_seconds)).setText(millisUntilFinished/1000+"s");
						}

						@Override
						public void onFinish() {
							findViewById(R.id.textview_seconds).setEnabled(true);
							((TextView)findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
							((EditText)findViewById(R.id.editview_authcode)).setText("");
							((EditText)findViewById(R.id.editview_image_authcode)).setText("");
							ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.imageview_authcode), 
									DataLoader.getInstance().getUserVerifyimageUrl(), 
									ImageLoadHelper.PlaceholderType.PlaceholderImage_CenterVerifyimage5);
						}
					};
					if(mCountDownTimer!=null)mCountDownTimer.start();
				}
			}
			break;
		case TaskOrMethod_UserBangdingPhone:
			// The dialog cannot be cancelled, so the screen closes only through confirm. The
			// result code -1 equals Activity.RESULT_OK, and the phone read from the field travels
			// back to the caller.
			new AlertDialog.Builder(PhoneBindingActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.my_homepage_changephone_authsuccess)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("phone", ((EditText)findViewById(R.id.editview_pahone)).getText().toString());
					setResult(-1,intent);
					PhoneBindingActivity.this.finish();
				}
			}).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before super.onDestroy so a pending tick or finish does not touch
		// views of a destroyed activity.
		if(mCountDownTimer!=null)mCountDownTimer.cancel();
		super.onDestroy();
	}
}
