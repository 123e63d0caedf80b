/*
 * Binds a logged-in account, passed in as a JSON string extra, to a nickname and a mobile number
 * checked by SMS, then signs in again with the credentials the server returns. The user solves an
 * image captcha, requests an SMS code and submits. Every request goes through DataLoader and comes
 * back to taskFinished, which switches on the TaskType. A successful verify response starts a
 * login task, and a successful login broadcasts LoginStateChange and closes the screen.
 * mAuthCodeObj and mCountDownTimer hold the state of the current SMS send, and both are reset
 * whenever the phone number changes.
 */
package com.bellavo.gky.gky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset_unlinkage.MaxTextLengthFilter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeUseActivity extends BaseActivity {
    /**
     * Intent extra key under which newIndexIntent stores the login JSON string and onCreate reads
     * it back.
     */
    private static final String LOGIN_OBJ = "IdentifyLoginFragment";
    private JSONObject mLoginInfo;
    private JSONObject mAuthCodeObj;
    /**
     * Countdown for the current SMS send, kept in a field so a phone edit or onDestroy can cancel
     * it.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Sent as the "sign" parameter of the login request made after a successful verify.
     */
    private int mUserType = 2;

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_use);
        setTitleText(getString(R.string.welcom_to_use));

        try {
            // When the extra is present and parses, the name and number rows are filled from its
            // "xm" and "account" keys; a JSONException is only printed, which leaves mLoginInfo
            // null and those rows unset.
            if (!Utils.isTextEmptyNull(getIntent().getExtras().getString(LOGIN_OBJ))) {
                mLoginInfo = new JSONObject(getIntent().getExtras().getString(LOGIN_OBJ));
                ((TextView)findViewById(R.id.tv_name)).setText(String.format(getString(R.string.student_name), mLoginInfo.optString("xm")));
                ((TextView)findViewById(R.id.tv_number)).setText(String.format(getString(R.string.student_number), mLoginInfo.optString("account")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((EditText)findViewById(R.id.edt_nickname)).setFilters(new InputFilter[]{new MaxTextLengthFilter(this, R.string.login_register_nickname_max, 7)});

        // Loads the image captcha once at start; tapping the image reloads it through
        // onAuthcodeClick.
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView)findViewById(R.id.img_authcode), ImageLoaderConfigs.displayImageOptions);
        ((EditText)findViewById(R.id.edt_phone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number invalidates a code already sent: the stored send
                // result and the typed SMS code are dropped. Because cancel does not run onFinish,
                // the send label is re-enabled and relabelled here by hand.
                mAuthCodeObj = null;
                ((EditText) findViewById(R.id.edt_authcode)).setText("");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                findViewById(R.id.tv_seconds).setEnabled(true);
                ((TextView) findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shared click handler for the captcha image and the send-code label, told apart by view id.
     */
    public void onAuthcodeClick(View view) {
        switch (view.getId()) {
            case R.id.img_authcode:
                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.img_authcode), ImageLoaderConfigs.displayImageOptions);
                break;
            case R.id.tv_seconds:
                // Before a send is requested, the phone must be non-empty and pass isMobileNO, and
                // the image captcha must be typed; each failure shows its own toast and returns
                // without a request.
                String strPhone = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
                if (Utils.isTextEmpty(strPhone)) {
                    Toast.makeText(this, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean result = Utils.isMobileNO(strPhone);
                if (!result) {
                    Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                String strImageAuthCode = ((EditText) findViewById(R.id.edt_image_authcode)).getText().toString();
                if (Utils.isTextEmpty(strImageAuthCode)) {
                    Toast.makeText(this, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dialog 1001 stays up until taskFinished removes it.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(
                        TaskType.TaskOrMethod_UserSendPhoneCode,
                        DataLoader.getInstance().getUserSendPhoneCodeParams(strImageAuthCode, strPhone, "1"),
                        this
                );
                break;
        }
    }

    /**
     * Checks nickname, phone, phone format, image captcha and SMS code in that order, and stops
     * with a toast at the first one that fails.
     */
    public void onCommitClick(View view) {
        String strNickname = ((EditText) findViewById(R.id.edt_nickname)).getText().toString();
        if (Utils.isTextEmpty(strNickname)) {
            Toast.makeText(this, getResources().getString(R.string.registerpage_nickname_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String strPhone = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
        if (Utils.isTextEmpty(strPhone)) {
            Toast.makeText(this, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean result = Utils.isMobileNO(strPhone);
        if (!result) {
            Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        String strImageAuthcode = ((EditText) findViewById(R.id.edt_image_authcode)).getText().toString();
        if (Utils.isTextEmpty(strImageAuthcode)) {
            Toast.makeText(this, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String strPhoneCode = ((EditText)findViewById(R.id.edt_authcode)).getText().toString();
        if (Utils.isTextEmpty(strPhoneCode)) {
            Toast.makeText(this, getResources().getString(R.string.registerpage_phonecode_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialogCustom(1001);
        // Sends the account from the login JSON read in onCreate, together with the phone,
        // nickname and SMS code.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_UserThirdPartVerify, DataLoader.getInstance().userThirdPartVerify(mLoginInfo.optString("account"), strPhone, strNickname, strPhoneCode), this);
    }

    /**
     * Builds the intent that opens this screen, carrying the login JSON string that onCreate
     * parses.
     */
    public static Intent newIndexIntent(Context context, String jsobj) {
        Intent indexIntent = new Intent(context, WelcomeUseActivity.class);
        indexIntent.putExtra(LOGIN_OBJ, jsobj);
        return indexIntent;
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean status) {
        super.taskFinished(type, result, status);
        // The progress dialog is removed for every finished task before the result is examined; a
        // null result is then ignored and an Error is shown only as a toast.
        removeDialogCustom();

        if (result == null) {
            return;
        }

        if (result instanceof Error) {
            try {
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        JSONObject js;
        switch (type) {
            case TaskOrMethod_GKY_UserThirdPartVerify: {
                if (result instanceof JSONObject) {
                    try {
                        // Verify succeeded: stored preferences are cleared and a login task is
                        // started with the account and pwd from the response and sign set to
                        // mUserType, so this task chains into the TaskOrMethod_UserLogin case
                        // below.
                        SharedPreferenceHandler.removeAllSharedPreference(mContext);
                        showDialogCustom(1001);

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("sign", mUserType);
                        params.put("account", ((JSONObject) result).optString("account"));
                        params.put("password", ((JSONObject) result).optString("pwd"));
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case TaskOrMethod_UserLogin:
                if (result instanceof JSONObject) {
                    Intent intent = new Intent();
                    intent.setAction("LoginStateChange");
                    // Other screens learn of the new login through the LoginStateChange broadcast
                    // before this one closes with the bottom slide animation.
                    sendBroadcast(intent);
                    finish();
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }
                break;
            case TaskOrMethod_UserSendPhoneCode:
                if (result instanceof JSONObject) {
                    js = ((JSONObject) result);
                    // Only a response carrying "item" starts a countdown; that object is kept in
                    // mAuthCodeObj and focus moves to the SMS code field.
                    if (js.has("item")) {
                        mAuthCodeObj = js.optJSONObject("item");
                        ((EditText) findViewById(R.id.edt_authcode)).setFocusable(true);
                        ((EditText) findViewById(R.id.edt_authcode)).setCursorVisible(true);
                        ((EditText) findViewById(R.id.edt_authcode)).requestFocus();

                        // Runs for "seconds" times 1000 ms, with a tick each second. For seconds
                        // 60 that is 60000 ms, and a tick with 45300 ms left shows 45s by integer
                        // division. A missing "seconds" gives 0 through optInt, so the timer
                        // finishes at once.
                        CountDownTimer timer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Disabling the label on each tick blocks another send while the
                                // countdown runs.
                                findViewById(R.id.tv_seconds).setEnabled(false);
                                ((TextView) findViewById(R.id.tv_seconds)).setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                // At the end the label is restored, both code fields are cleared
                                // and a new captcha image is loaded, so the next send needs a
                                // fresh image code.
                                findViewById(R.id.tv_seconds).setEnabled(true);
                                ((TextView)findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
                                ((EditText)findViewById(R.id.edt_authcode)).setText("");
                                ((EditText) findViewById(R.id.edt_image_authcode)).setText("");
                                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.img_authcode), ImageLoaderConfigs.displayImageOptions);
                            }
                        };
                        // Stored so a later phone edit or onDestroy can cancel this timer.
                        mCountDownTimer = timer;
                        if (timer != null) {
                            timer.start();
                        }
                    }
                }
                break;
        }
    }
}
