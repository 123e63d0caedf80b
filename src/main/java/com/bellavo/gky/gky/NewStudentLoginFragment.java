/*
 * Account and password login screen that can also request an SMS code for the number typed in the
 * account field. onActivityCreated wires the click handlers, registers a Handler with EventManager
 * and restores the privacy checkbox from preferences. onClick validates the input and starts
 * DataLoader tasks that report back to taskFinished on this fragment. A login result closes the
 * activity, while a sent SMS code starts a 60-second countdown that disables the code button.
 * onDestroy cancels that countdown and unregisters the Handler.
 */
package com.bellavo.gky.gky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.UIHelper;
import com.util.Utils;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.PasswordAuthCodeActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.register.RegisterPageActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class NewStudentLoginFragment extends BaseFragment implements View.OnClickListener {
    private Handler mHandler;
    /**
     * Chosen again on each login click: 4 when the account passes Utils.isMobileNO, otherwise 2.
     */
    private int mUserType = 2;
    /**
     * Null until the first successful SMS request; each later success replaces it with a new
     * timer.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Looked up in the activity window rather than in mMainLayout; login is refused while it is
     * unchecked.
     */
    AppCompatCheckBox mCbAgree;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_student_login);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainLayout.findViewById(R.id.textview_login).setClickable(true);
        mMainLayout.findViewById(R.id.textview_login).setEnabled(true);
        mMainLayout.findViewById(R.id.textview_login).setOnClickListener(this);
        mMainLayout.findViewById(R.id.textview_register).setOnClickListener(this);
        // This view is looked up in the whole activity window, unlike the others, which are looked
        // up in the fragment layout.
        mActivity.findViewById(R.id.textview_forgetpass).setOnClickListener(this);
        mMainLayout.findViewById(R.id.textview_qa).setOnClickListener(this);
        mMainLayout.findViewById(R.id.textview_seconds).setClickable(true);
        mMainLayout.findViewById(R.id.textview_seconds).setEnabled(true);
        mMainLayout.findViewById(R.id.textview_seconds).setOnClickListener(this);
        // The switch has only a default branch, so no message type leads to any action; keeping
        // the reference in mHandler lets onDestroy unregister it.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object[] obj = (Object[]) msg.obj;
                if (obj == null) {
                    return;
                }
                int type = msg.what;
                switch (type) {
                    default:
                        break;
                }
            }
        });
        mCbAgree = (AppCompatCheckBox) mActivity.findViewById(R.id.cb_agree);
        // Restores the stored agreement state, and UIHelper then links the agreement text to the
        // checkbox.
        mCbAgree.setChecked(SharedPreferenceHandler.getReadPrivacy(mActivity));
        UIHelper.setUserAgreement(mActivity, (TextView) mMainLayout.findViewById(R.id.tv_user_agreement), mCbAgree);
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.textview_forgetpass:
                startActivity(new Intent(mActivity, PasswordAuthCodeActivity.class));
                break;
            case R.id.textview_login: {
                // Checks run in order: agreement, account, password; the first failure shows a
                // toast and stops without a request.
                if (!mCbAgree.isChecked()) {
                    Toast.makeText(mActivity, getResources().getString(R.string.privacy_register_tip3), Toast.LENGTH_SHORT).show();
                    return;
                }
                String account = ((EditText) mMainLayout.findViewById(R.id.editview_people)).getText().toString();
                // toString never returns null here; the space check rejects "   " but not a value
                // made only of tabs, because replaceAll removes only the space character.
                if (account == null || account.length() == 0 || account.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.login_account_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                String pass = ((EditText) mMainLayout.findViewById(R.id.editview_password)).getText().toString();
                if (pass == null || pass.length() == 0 || pass.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.registerpage_phonecode_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(Utils.isMobileNO(account)){
                    mUserType = 4;
                }else{
                    mUserType = 2;
                }
                showDialogCustom();
                HashMap<String, Object> map = new HashMap<>();
                map.put("sign", mUserType);
                map.put("account", account);
                map.put("password", pass);
                // The reply arrives in taskFinished, which removes the dialog shown above.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, map, this);
            }
            break;
            case R.id.textview_register:
                startActivity(new Intent(mActivity, RegisterPageActivity.class));
                break;
            case R.id.textview_qa: {
                Intent mIntent = new Intent(mActivity, WebViewActivity.class);
                // The FAQ page address comes from the "commonQA" setting.
                mIntent.putExtra("url", DataLoader.getInstance().getSettingKey("commonQA"));
                startActivity(mIntent);
                break;
            }
            case R.id.textview_seconds: {
                String phone = ((EditText) mMainLayout.findViewById(R.id.editview_people)).getText().toString();
                // The account field doubles as the phone number; unlike login, this request shows
                // no progress dialog and does not require the agreement box.
                if (Utils.isTextEmpty(phone)) {
                    Toast.makeText(getContext(), R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(getContext(), R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("phone", phone);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendSmsCode, map, this);
            }
            break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching this fragment's views after it is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mHandler != null) {
            EventManager.getInstance().removeHandlerListenner(mHandler);
        }
    }
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean defaultLoad) {
        super.taskFinished(taskType, result, defaultLoad);
        // Runs for every result, including the SMS task, which never showed a dialog.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            try {
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        switch (taskType) {
            case TaskOrMethod_UserLogin:
                if (result instanceof JSONObject) {
                    Intent intent = new Intent();
                    intent.setAction("LoginStateChange");
                    mActivity.sendBroadcast(intent);
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    // Records login type 1, whereas the web-based login fragment records 2.
                    SharedPreferenceHandler.saveLoginType(mActivity, 1);
                }
                break;
            case TaskOrMethod_UserSendSmsCode:
                Toast.makeText(mActivity, "手机验证码已发送", Toast.LENGTH_SHORT).show();
                //60秒倒计时，期间禁用获取验证码按钮
                mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The button is disabled on every tick and enabled again only in onFinish,
                        // which restores its hint text.
                        mMainLayout.findViewById(R.id.textview_seconds).setEnabled(false);
                        ((TextView) mMainLayout.findViewById(R.id.textview_seconds)).setText((millisUntilFinished / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        mMainLayout.findViewById(R.id.textview_seconds).setEnabled(true);
                        ((TextView) mMainLayout.findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
                    }
                };
                if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 填写账号密码
     */
    public void setLoginParams(String account,String pass){
        // Needs mMainLayout, so it must be called after the view exists; it only fills the fields
        // and does not start a login.
        EditText account_edit = (EditText) mMainLayout.findViewById(R.id.editview_people);
        EditText pass_edit = (EditText) mMainLayout.findViewById(R.id.editview_password);
        account_edit.setText(account);
        pass_edit.setText(pass);
    }
}
