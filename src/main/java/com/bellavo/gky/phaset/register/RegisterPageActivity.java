/*
 * Registers a new account by phone. The user enters the phone, an image code loaded from the
 * verify-image URL, and an SMS code sent on request. A successful code request starts a countdown
 * from the server's seconds value. The countdown disables the send text and, when it ends, clears
 * both codes and loads a new image. Editing the phone drops any pending code. A successful
 * registration stores the returned userId and opens student identification with the phone and
 * fromRegister set.
 */
package com.bellavo.gky.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.UIHelper;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class RegisterPageActivity extends BaseActivity  {
	/**
	 * Must be checked before onCommitClick sends anything.
	 */
	AppCompatCheckBox mCbAgree;
	/**
	 * Only the latest timer is held. Phone edits and onDestroy cancel it.
	 */
	CountDownTimer mCountDownTimer;
	/**
	 * The item from the last code reply, which carries its seconds value. It is cleared whenever
	 * the phone text changes.
	 */
	JSONObject mAuthCodeObj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newphast_registerpage);
		setTitleText(R.string.login_welcome);
		ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.img_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
		((EditText)findViewById(R.id.edt_phone)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				// A code sent to the old number no longer applies, so the code field is cleared
				// and the send text is re-enabled at once. Cancelling skips onFinish, so the image
				// code and the picture are kept.
				mAuthCodeObj = null;
				((EditText)findViewById(R.id.edt_authcode)).setText("");
				if(mCountDownTimer != null)
					mCountDownTimer.cancel();

				findViewById(R.id.tv_seconds).setEnabled(true);
				((TextView)findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mCbAgree = (AppCompatCheckBox)findViewById(R.id.cb_agree);
		UIHelper.setUserAgreement(this, (TextView) findViewById(R.id.tv_user_agreement),mCbAgree);
	}

	/**
	 * Tapping the picture loads a fresh image code. Tapping the send text checks the phone and
	 * image code, then requests an SMS code with the third argument "1".
	 */
	public void onAuthcodeClick(View v){
		switch (v.getId()){
			case R.id.img_authcode:
				ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.img_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				break;
			case R.id.tv_seconds:
				String mPhone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
				if(Utils.isTextEmpty(mPhone)){
					Toast.makeText(this, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Utils.isMobileNO(mPhone)){
					Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
					return;
				}
				String imageauthcode = ((EditText)findViewById(R.id.edt_image_authcode)).getText().toString();
				if(Utils.isTextEmpty(imageauthcode)){
					Toast.makeText(this, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(imageauthcode, mPhone, "1"), this);
		}
	}

	/**
	 * Checks run in this order and stop at the first failure with a toast: agreement, non-empty
	 * phone, mobile format, image code, SMS code.
	 */
	public void onCommitClick(View v){
		if(!mCbAgree.isChecked()){
			Toast.makeText(this, getResources().getString(R.string.privacy_register_tip3), Toast.LENGTH_SHORT).show();
			return;
		}
		String mPhone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
		if(Utils.isTextEmpty(mPhone)){
			Toast.makeText(this, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Utils.isMobileNO(mPhone)){
			Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		String imageauthcode = ((EditText)findViewById(R.id.edt_image_authcode)).getText().toString();
		if(Utils.isTextEmpty(imageauthcode)){
			Toast.makeText(this, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		String phonecode = ((EditText)findViewById(R.id.edt_authcode)).getText().toString();
		if(Utils.isTextEmpty(phonecode)){
			Toast.makeText(this, getResources().getString(R.string.registerpage_phonecode_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserNewregister, DataLoader.getInstance().getNewRegisterParams(mPhone, phonecode), this);
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean isSuccess) {
		super.taskFinished(type, obj, isSuccess);
		// The progress dialog is closed for every reply, before null and Error replies return
		// early.
		removeDialogCustom();
		if (obj == null)
			return;
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
			case TaskOrMethod_UserGetCode:
				if (obj instanceof JSONObject) {
					JSONObject peopleObj = (JSONObject) obj;
					if (peopleObj.has("item")) {
						mAuthCodeObj = peopleObj.optJSONObject("item");
						((EditText)findViewById(R.id.edt_authcode)).setFocusable(true);
						((EditText)findViewById(R.id.edt_authcode)).setCursorVisible(true);
						((EditText)findViewById(R.id.edt_authcode)).requestFocus();

						// The duration is seconds times 1000 ms, with one tick each second. For
						// example, 60 gives 60000 ms. The label shows whole remaining seconds, so
						// 4500 ms left reads "4s". A missing seconds value makes optInt return 0,
						// so the timer finishes without counting.
						mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
							@Override
							public void onTick(long l) {
								findViewById(R.id.tv_seconds).setEnabled(false);
								((TextView)findViewById(R.id.tv_seconds)).setText(l / 1000 + "s");
							}
							@Override
							public void onFinish() {
								findViewById(R.id.tv_seconds).setEnabled(true);
								((TextView)findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
								((EditText)findViewById(R.id.edt_authcode)).setText("");

							((EditText)findViewById(R.id.edt_image_authcode)).setText("");
							ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.img_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
						}
					};
					if(mCountDownTimer != null)
						mCountDownTimer.start();

				}
			 }
			break;
			// Handled the same way as the reply above. This is the task that onAuthcodeClick
			// starts.
			case TaskOrMethod_UserSendPhoneCode:
				if (obj instanceof JSONObject) {
					JSONObject peopleObj = (JSONObject) obj;
					if (peopleObj.has("item")) {
						mAuthCodeObj = peopleObj.optJSONObject("item");
						((EditText)findViewById(R.id.edt_authcode)).setFocusable(true);
						((EditText)findViewById(R.id.edt_authcode)).setCursorVisible(true);
						((EditText)findViewById(R.id.edt_authcode)).requestFocus();

						mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
							@Override
							public void onTick(long l) {
								findViewById(R.id.tv_seconds).setEnabled(false);
								((TextView)findViewById(R.id.tv_seconds)).setText(l / 1000 + "s");
							}
							@Override
							public void onFinish() {
								findViewById(R.id.tv_seconds).setEnabled(true);
								((TextView)findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
								((EditText)findViewById(R.id.edt_authcode)).setText("");

							((EditText)findViewById(R.id.edt_image_authcode)).setText("");
							ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.img_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
						}
					};
					if(mCountDownTimer != null)
						mCountDownTimer.start();

				}
			 }
			break;
			case  TaskOrMethod_UserNewregister:
					// The teacher screen reads this id back through getRegisterUserId and sends it
					// as userId.
					SharedPreferenceHandler.saveRegisterUserId(this, ((JSONObject)obj).optString("userId"));
					Intent intent = new Intent(RegisterPageActivity.this, IdentifyStudentActivity.class);
					intent.putExtra("phone", ((EditText)findViewById(R.id.edt_phone)).getText().toString());
					intent.putExtra("fromRegister", true);
					startActivity(intent);
					// This form closes, so going back from identification does not return to it.
					finish();
					break;
		}
		}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer touch this screen's views after it is
		// destroyed.
		if(mCountDownTimer != null)
			mCountDownTimer.cancel();
		super.onDestroy();
	}
}
