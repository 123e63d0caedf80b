/*
 * Verifies a phone number in two steps for real-name registration. Tapping the seconds view checks
 * the phone and the image captcha, then requests an SMS code. Tapping the done view submits the
 * phone and that SMS code. Both requests go through DataLoader with this activity as the listener,
 * and taskFinished routes each result by task type. A successful SMS request starts a countdown
 * that disables the seconds view, and editing the phone cancels it and clears the code. A
 * successful submit shows a dialog that returns RESULT_OK and closes the screen.
 */
package com.bellavo.gky.phaset.newcomers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONObject;

/** 手机验证实名制 **/
public class NewcomersSchoolNetRealNameAuthenticationActivity extends
		BaseActivity {

	/**
	 * Holds the "item" object from the latest SMS-code response, which supplies the countdown
	 * length; any edit to the phone resets it to null.
	 */
	JSONObject mAuthCodeObj;
	/**
	 * Countdown for the current SMS code; a new one is created on each successful send, and it is
	 * cancelled on a phone edit and in onDestroy.
	 */
	CountDownTimer mCountDownTimer;
	JSONObject mDataObj;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_newcomers_schoolnet_realname_authentication);

		setTitleText(R.string.enrol_school_net_register_btn_no_finish);

		// 输入框输入手机号后清空验证码信息
		((EditText) findViewById(R.id.edt_phone))
				.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// Any edit to the phone invalidates the code already sent: the SMS field is
					// cleared, a running countdown is stopped, and the seconds view is re-enabled
					// with its first hint so a code can be requested for the new number.
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						mAuthCodeObj = null;
						((EditText) findViewById(R.id.editview_authcode))
								.setText("");
						if (mCountDownTimer != null) {
							mCountDownTimer.cancel();
						}
						findViewById(R.id.textview_seconds).setEnabled(true);
						((TextView) findViewById(R.id.textview_seconds))
								.setText(getResources().getString(
										R.string.passwordauthcode_hint1));
					}

					public void afterTextChanged(Editable s) {
					}
				});

		// Loads the image captcha when the screen opens; tapping the image loads it again from the
		// URL DataLoader returns.
		ImageLoader.getInstance().displayImage(
				DataLoader.getInstance().getUserVerifyimageUrl(),
				(ImageView) findViewById(R.id.imageview_authcode),
				ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
		findViewById(R.id.imageview_authcode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ImageLoader
								.getInstance()
								.displayImage(
										DataLoader
												.getInstance()
												.getUserVerifyimageUrl(),
										(ImageView) findViewById(R.id.imageview_authcode),
										ImageLoaderConfigs
												.displayImageOptionsRoundCenterVerifyimage5);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its callbacks no longer update views after the activity is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles both the done and seconds views; each first requires a non-empty phone that passes
	 * Utils.isMobileNO, and shows a toast and stops otherwise.
	 */
	public void onTipBtnClick(View v) {
		String phoneText = ((EditText) findViewById(R.id.edt_phone)).getText()
				.toString();
		switch (v.getId()) {
		case R.id.textview_done:
			if (Utils.isTextEmpty(phoneText)) {
				Toast.makeText(this,
						getResources().getString(R.string.login_register_phone_null),
						Toast.LENGTH_SHORT).show();
			} else if (!Utils.isMobileNO(phoneText)) {
				Toast.makeText(this,
						getResources().getString(R.string.login_register_phone_valid),
						Toast.LENGTH_SHORT).show();
			} else {
				String authcodeText = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();
				if (Utils.isTextEmpty(authcodeText)) {
					Toast.makeText(this,
							getResources().getString(
									R.string.passwordauthcode_hint2),
							Toast.LENGTH_SHORT).show();
				} else {
					// Dialog 1001 stays up until taskFinished removes it, whatever the result.
					showDialogCustom(1001);
					HashMap<String, Object> taskParams = new HashMap<String, Object>();
					taskParams.put("phone", phoneText);
					taskParams.put("smscode", authcodeText);
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_EnrolRealNamePhone, taskParams,
							this);
				}
			}
			break;
		case R.id.textview_seconds:
			if (Utils.isTextEmpty(phoneText)) {
				Toast.makeText(this,
						getResources().getString(R.string.login_register_phone_null),
						Toast.LENGTH_SHORT).show();
			} else if (!Utils.isMobileNO(phoneText)) {
				Toast.makeText(this,
						getResources().getString(R.string.login_register_phone_valid),
						Toast.LENGTH_SHORT).show();
			} else {
				String verifycodeText = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
				if (Utils.isTextEmpty(verifycodeText)) {
					Toast.makeText(this,
							getResources().getString(
									R.string.passwordauthcode_hint7),
							Toast.LENGTH_SHORT).show();
				} else {
					showDialogCustom(1001);
					// Requesting an SMS code needs the image captcha text; it is sent with the
					// phone and the literal "4".
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_UserSendPhoneCode,
							DataLoader.getInstance().getUserSendPhoneCodeParams(
									verifycodeText, phoneText, "4"),
							this);
				}
			}
			break;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean cache) {
		super.taskFinished(taskType, result, cache);
		// Removed before any result check, so every outcome dismisses the dialog, including a null
		// result.
		removeDialogCustom();
		if (result == null) {
			return;
		}
		// Exception, Error and String results are each shown as a toast and end handling, so only
		// other result types reach the switch below.
		if (result instanceof Exception) {
			Toast.makeText(this, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		// Both code tasks share this branch; a JSONObject without "item" leaves the field, the
		// timer and the views unchanged.
		case TaskOrMethod_UserGetCode:
		case TaskOrMethod_UserSendPhoneCode:
			if (!(result instanceof JSONObject)) {
				return;
			}
			JSONObject dataObj = (JSONObject) result;
			if (dataObj.has("item")) {
				// The item's "seconds" value sets the countdown length, for example 60 gives 60000
				// ms ticking every 1000 ms; a missing value gives 0, so the countdown ends almost
				// at once.
				mAuthCodeObj = dataObj.optJSONObject("item");

				((EditText) findViewById(R.id.editview_authcode)).setFocusable(true);
				((EditText) findViewById(R.id.editview_authcode)).setCursorVisible(true);
				((EditText) findViewById(R.id.editview_authcode)).requestFocus();

				// 需要验证码秒数
				mCountDownTimer = new CountDownTimer(
						mAuthCodeObj.optInt("seconds") * 1000, 1000) {
					@Override
					public void onFinish() {
						// When the countdown ends, the seconds view is re-enabled, both code
						// fields are cleared and the captcha image is loaded again, so the next
						// request needs new captcha text.
						findViewById(R.id.textview_seconds).setEnabled(true);
						((TextView) findViewById(R.id.textview_seconds))
								.setText(getResources().getString(
										R.string.passwordauthcode_hint1));
						((EditText) findViewById(R.id.editview_authcode)).setText("");
						((EditText) findViewById(R.id.editview_image_authcode)).setText("");
						ImageLoader
						.getInstance()
						.displayImage(
								DataLoader
										.getInstance()
										.getUserVerifyimageUrl(),
								(ImageView) findViewById(R.id.imageview_authcode),
								ImageLoaderConfigs
										.displayImageOptionsRoundCenterVerifyimage5);
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// Each tick keeps the seconds view disabled and shows the remaining whole
						// seconds; for example 45999 ms left shows "45s".
						findViewById(R.id.textview_seconds).setEnabled(false);
						((TextView) findViewById(R.id.textview_seconds))
								.setText(millisUntilFinished / 1000 + "s");
					}
				};
				if (mCountDownTimer != null) {
					mCountDownTimer.start();
				}
			}
			break;
		case TaskOrMethod_EnrolRealNamePhone:
			// The dialog cannot be cancelled, so only its confirm button closes the screen, and it
			// passes RESULT_OK to the caller.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									NewcomersSchoolNetRealNameAuthenticationActivity.this
											.setResult(Activity.RESULT_OK);
									NewcomersSchoolNetRealNameAuthenticationActivity.this
											.finish();
								}
							})
					.setMessage(
							getResources().getString(
									R.string.enrol_school_net_register_btn_finish))
					.show();
			break;
		}
	}
}
