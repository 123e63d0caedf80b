/*
 * Runs the second registration step. It collects a nickname, phone, password typed twice, optional
 * email and an SMS code. To get the code, the user types the image captcha shown from
 * getUserVerifyimageUrl and taps the send button. A reply with "item" starts a countdown that
 * keeps that button disabled. The done button sends UserRegister with sign 2 and the "id" from the
 * first step. On success a dialog closes the tracked registration screens, finishes this one and
 * sends EventManager message 11 with the phone and password, which LoginGKYActivity uses to log
 * in. Editing the phone resets the code state.
 */
package com.bellavo.gky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.MD5;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterSecondActivity extends BaseActivity {
    /**
     * Created anew for each code reply; cancelled when the phone is edited and in onDestroy.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Holds the "item" object from the send-code reply, whose "seconds" sets the countdown length;
     * cleared when the phone changes.
     */
    JSONObject mAuthCodeObj;
    JSONObject mDataObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register_second);

        setTitleText(R.string.login_register_title);
        ((EditText) findViewById(R.id.editview_password)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        ((EditText) findViewById(R.id.editview_password_more)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        // The phone extra comes only from the type 2 path of the first step. The field is disabled
        // and greyed so the number stays the one entered there.
        if(getIntent().hasExtra("phone")){
            ((EditText) findViewById(R.id.editview_pahone)).setText(getIntent().getStringExtra("phone"));
            findViewById(R.id.editview_pahone).setEnabled(false);
            ((EditText) findViewById(R.id.editview_pahone)).setTextColor(Color.GRAY);
        }
        ((EditText) findViewById(R.id.editview_pahone)).addTextChangedListener(new TextWatcher() {

            // The watcher is attached after the pre-fill above, so setting the forwarded phone
            // does not run this reset.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone voids the sent code. The code field is cleared, a running
                // countdown is stopped and the send button is enabled again with its original
                // label.
                mAuthCodeObj = null;
                ((EditText) findViewById(R.id.editview_authcode)).setText("");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                findViewById(R.id.textview_seconds).setEnabled(true);
                ((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
        // Tapping the captcha image loads it again from the same URL.
        findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                        (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
            }
        });
    }

    public void onTipBtnClick(View view) { //统一处理View的点击事件
        // The phone is read once, up front, because both buttons validate it.
        final String phone = ((EditText) findViewById(R.id.editview_pahone)).getText().toString();
        switch (view.getId()) {
            case R.id.textview_loginwelcome_done: {
                String nickname = ((EditText) findViewById(R.id.editview_nickname)).getText().toString();
                // The nickname must contain a character other than a space, as in the first step's
                // name check.
                if (nickname == null || nickname.length() == 0 || nickname.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_nickname_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isTextEmpty(phone)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = ((EditText) findViewById(R.id.editview_password)).getText().toString();
                if (Utils.isTextEmpty(password)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_password_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                String passwordMore = ((EditText) findViewById(R.id.editview_password_more)).getText().toString();
                if (Utils.isTextEmpty(passwordMore)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_password_more_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Plain equals, so the two entries must match exactly, including case and spaces.
                if (!password.equals(passwordMore)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_password_more_same), Toast.LENGTH_SHORT).show();
                    return;
                }

                // This is the SMS code field, separate from the image captcha field read by the
                // send button.
                String code = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();
                if (Utils.isTextEmpty(code)) {
                    Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint8), Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialogCustom(1001);

                HashMap<String, Object> params = new HashMap<>();
                params.put("nickName", nickname);
                params.put("phone", phone);
                params.put("email", ((EditText) findViewById(R.id.editview_email)).getText().toString());
                try {
                    // Same fixed-prefix, double-hash scheme as the login screen, so the auto-login
                    // after success sends a matching value.
                    params.put("password", MD5.getStringMD5String(MD5.getStringMD5String("<PASSWORD_SALT>" + password)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sign 2 marks this second step. The id is the first step's "id" extra, which the
                // server returned there.
                params.put("tag", 1);
                params.put("id", getIntent().getStringExtra("id"));
                params.put("sign", 2);
                params.put("isBangding", true);
                params.put("code", code);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserRegister, params, this);
            }
            break;
            case R.id.textview_seconds: {
                // Sending a code requires a valid phone and a non-empty image captcha entry.
                if (Utils.isTextEmpty(phone)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
                if (Utils.isTextEmpty(code)) {
                    Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialogCustom(1001);
                // The dialog opened here is closed in taskFinished when the send-code reply
                // arrives.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(code, phone, "1"), this);

            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not keep updating views of a destroyed screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void taskFinished(TaskType task, Object response, boolean isCache) {
        super.taskFinished(task, response, isCache);
        removeDialogCustom();
        if (response == null) {
            return;
        }
        if (response instanceof Error) {
            Toast.makeText(this, ((Error) response).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (task) {
            case TaskOrMethod_UserRegister:
                if (response instanceof JSONObject) {
                    // The dialog cannot be cancelled, so the follow-up runs only through confirm.
                    // finishActivityList targets the activity list that LoginRegisterFirstActivity
                    // joined, finish closes this screen, and message 11 then carries the phone and
                    // password, read from the fields, to LoginGKYActivity's handler.
                    new AlertDialog.Builder(this).setMessage(R.string.login_register_success).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CreatESchoolApp) getApplication()).finishActivityList();
                            finish();
                            EventManager.getInstance().sendMessage(11, ((EditText) findViewById(R.id.editview_pahone)).getText().toString(), ((EditText) findViewById(R.id.editview_password)).getText().toString());
                        }
                    }).show();
                }
                break;
            // Both code task types are handled the same way; a reply without "item" leaves the
            // button and timer as they were.
            case TaskOrMethod_UserGetCode:
            case TaskOrMethod_UserSendPhoneCode:
                if (response instanceof JSONObject) {
                    JSONObject obj = (JSONObject) response;
                    if (obj.has("item")) {
                        mAuthCodeObj = obj.optJSONObject("item");

                        ((EditText) findViewById(R.id.editview_authcode)).setFocusable(true);
                        ((EditText) findViewById(R.id.editview_authcode)).setCursorVisible(true);
                        ((EditText) findViewById(R.id.editview_authcode)).requestFocus();

                        // Duration is "seconds" times 1000 ms, ticking every second. For example,
                        // 60 gives 60000 ms, and the label counts down from about "60s". A missing
                        // "seconds" reads as 0, so the timer finishes almost at once.
                        mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The send button stays disabled while the countdown runs, so no
                                // second code can be requested.
                                findViewById(R.id.textview_seconds).setEnabled(false);
                                ((TextView) findViewById(R.id.textview_seconds)).setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                // When time runs out, the button comes back, both code fields are
                                // cleared and a new captcha is loaded, so a fresh image code is
                                // needed for the next request.
                                findViewById(R.id.textview_seconds).setEnabled(true);
                                ((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
                                ((EditText) findViewById(R.id.editview_authcode)).setText("");

                                ((EditText) findViewById(R.id.editview_image_authcode)).setText("");
                                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                                        (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                            }
                        };
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    }
                }

                break;
        }
    }
}
