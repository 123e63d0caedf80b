/*
 * Runs the second step of password recovery. It shows a verification image, checks the phone
 * number and image code, and asks the server to send an SMS code. It then forwards the
 * server-issued key and the typed SMS code to the reset screen. onTipBtnClick starts the send
 * request through DataLoader, and taskFinished stores the reply's "key" and "item" values.
 * taskFinished also starts a countdown sized by item's "seconds". While the countdown runs, the
 * send button stays disabled. When it ends, both code fields are cleared and a new image is
 * loaded.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import org.json.JSONObject;

public class PasswordAuthCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivity(this);

		setContentView(R.layout.activity_password_authcode);
		setTitleText(R.string.passwordreset_title);

		setTitleText(R.string.find_password);
		// The image URL is requested from DataLoader on each load, so the user has a picture to
		// read before the first send.
		ImageLoadHelper.loadImage(getBaseContext(), (ImageView) findViewById(R.id.imageview_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_CenterVerifyimage5);
		// Tapping the image fetches a new verification image
		findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoadHelper.loadImage(getBaseContext(), (ImageView) findViewById(R.id.imageview_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_CenterVerifyimage5);
			}
		});
	}

	/**
	 * Dispatches on the clicked view's id: the next button opens the reset screen, and the send
	 * button requests an SMS code.
	 */
	public void onTipBtnClick(View view) {
		switch (view.getId()) {
		case R.id.textview_next:
			String code = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();

			if (Utils.isTextEmpty(code)) {
				Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint8), Toast.LENGTH_SHORT).show();
				return;
			}
			// key is only set in taskFinished after a send reply containing "key", so pressing
			// next before a successful send stops here with a toast.
			if (Utils.isTextEmpty(key)) {
				Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint11), Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(this, PasswordResetActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("code", code);
			startActivity(intent);
			break;
		// Checks run in order (phone empty, phone format, image code empty); the first failure
		// shows its toast and returns without a request.
		case R.id.textview_seconds:
			String imageCode = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();

			String phone = ((EditText) findViewById(R.id.et_number)).getText().toString();
			if (Utils.isTextEmpty(phone)) {

				Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint9), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNO(phone)) {

				Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint10), Toast.LENGTH_SHORT).show();
				return;
			}

			if (Utils.isTextEmpty(imageCode)) {
				Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
				return;
			}

			// taskFinished removes this dialog before it looks at the result, so every reply,
			// including null or Error, closes it.
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(imageCode, phone, "3"), this);
			break;
		}
	}

	/**
	 * Server token for the reset request; it stays null until a send reply carries "key".
	 */
	String key;

	/**
	 * The "item" object of the latest send reply; createTimer reads its "seconds" field.
	 */
	JSONObject mAuthCodeObj;

	/**
	 * Timer length is seconds × 1000 ms, ticking every 1000 ms; e.g. seconds 60 gives 60000 ms,
	 * and the label counts down in whole seconds by integer division. If "seconds" is absent,
	 * optInt yields 0 and the timer finishes at once.
	 */
	private void createTimer() {
		mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Keeping the send button disabled on every tick blocks a second request during
				// the countdown.
				findViewById(R.id.textview_seconds).setEnabled(false);
				((TextView) findViewById(R.id.textview_seconds)).setText(millisUntilFinished / 1000 + "s");

			}

			@Override
			public void onFinish() {
				// The SMS code and image code are both cleared and a fresh image is loaded, so the
				// next send needs a newly read image code.
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
				((EditText) findViewById(R.id.editview_authcode)).setText("");
				((EditText) findViewById(R.id.editview_image_authcode)).setText("");
				ImageLoadHelper.loadImage(getBaseContext(), (ImageView) findViewById(R.id.imageview_authcode), DataLoader.getInstance().getUserVerifyimageUrl(), ImageLoadHelper.PlaceholderType.PlaceholderImage_CenterVerifyimage5);
			}
		};
	}

	CountDownTimer mCountDownTimer;

	/**
	 * Cancelling the timer stops ticks from touching this screen's views after destruction, before
	 * the activity leaves the application's list.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (mCountDownTimer != null)
			mCountDownTimer.cancel();

		((CreatESchoolApp) getApplication()).removeActivity(this);
	}

	@Override
	public void taskFinished(TaskType aTaskType, Object result, boolean avoidCacheFlag) {
		super.taskFinished(aTaskType, result, avoidCacheFlag);

		removeDialogCustom();

		// A null result ends silently, while an Error result shows its message as a toast.
		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (aTaskType) {
		case TaskOrMethod_UserSendPhoneCode:
		// Only the send-code task is started in this class; the get-code type shares the same
		// handling.
		case TaskOrMethod_UserGetCode:
			if (result instanceof JSONObject && ((JSONObject) result).has("item")) {
				mAuthCodeObj = ((JSONObject) result).optJSONObject("item");
				// The timer is rebuilt from the new item before starting, so its length follows
				// the latest reply.
				createTimer();
				if (mCountDownTimer != null)
					mCountDownTimer.start();
			}

			// "key" is read separately from "item", so a reply with only "key" still unlocks the
			// next step.
			if (result instanceof JSONObject && ((JSONObject) result).has("key")) {
				key = ((JSONObject) result).optString("key");
			}

			break;
		}
	}
}
