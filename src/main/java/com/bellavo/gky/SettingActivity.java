/*
 * Shows the current user's privacy flags as check boxes, sends them to the server, clears the
 * image cache, opens the password, about and feedback screens, and logs out. onCreate reads the
 * user JSON from DataLoader, and initView fills each check box from the JSON key of the same
 * meaning. onChangeClick and onRightBtnClick collect every box into one map and start a
 * TaskOrMethod_UserSetProperties task. taskFinished handles that task and the logout task: on
 * result "1" it either copies the boxes back into mUserInfo and saved preferences, or broadcasts a
 * login change and closes the screen. The class flag is shown, sent and saved only while
 * DataLoader reports a bound student.
 */
package com.bellavo.gky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity {
    // 当前用户信息
    private JSONObject mUserInfo;
    /**
     * Assigned in initView just before the first setCacheSize call, so setCacheSize and
     * clearImageCache must not run before initView.
     */
    private TextView cacheSize_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = DataLoader.getInstance().getUserInfoObj();
        // Without user info the screen closes before the layout is inflated, so initView never
        // reads a null mUserInfo.
        if (mUserInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        initView();
    }

    protected void initView() {
        setTitleText(getString(R.string.setting_title));
        // 班级
        if (DataLoader.getInstance().isBindingStu()) {
            findViewById(R.id.setting_class).setVisibility(View.VISIBLE);
            CheckBox cb_class = (CheckBox) findViewById(R.id.class_check);
            // optBoolean gives false for a missing key, so a flag absent from the JSON starts
            // unchecked.
            cb_class.setChecked(mUserInfo.optBoolean("classVisible"));
        }
        else {
            findViewById(R.id.setting_class).setVisibility(View.GONE);
        }
        // 好友
        CheckBox cb_needViaM = (CheckBox) findViewById(R.id.friend_check);
        cb_needViaM.setChecked(mUserInfo.optBoolean("needApproval"));
        // 查找
        CheckBox cb_find = (CheckBox) findViewById(R.id.search_check);
        cb_find.setChecked(mUserInfo.optBoolean("findable"));
        // 手机号码
        CheckBox cb_phone = (CheckBox) findViewById(R.id.phone_check);
        cb_phone.setChecked(mUserInfo.optBoolean("phoneVisible"));
        // 相册
        CheckBox cb_album = (CheckBox) findViewById(R.id.album_check);
        cb_album.setChecked(mUserInfo.optBoolean("imagesVisible"));
        // 陌生人关注
        CheckBox cb_atten = (CheckBox) findViewById(R.id.stranger_check);
        cb_atten.setChecked(mUserInfo.optBoolean("attentionable"));

        cacheSize_tv = (TextView) findViewById(R.id.tv_cache);
        setCacheSize();

        // 注销
        findViewById(R.id.setting_btn_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Progress dialog 1001 stays up until taskFinished removes it when the logout task
                // reports back.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogout, null,
                        SettingActivity.this);
            }
        });
    }

    /**
     * 设置缓存
     */
    private void setCacheSize() {
        cacheSize_tv.setText(ImageLoadHelper.getCacheSize(SettingActivity.this));
    }

    /**
     * Runs on the worker thread from startClear, so the clearing happens off the UI thread; the
     * text update and dialog removal are posted to the view because views may only be touched on
     * the UI thread.
     */
    private void clearImageCache() {
        ImageLoadHelper.clearImageCache(SettingActivity.this);
        cacheSize_tv.post(new Runnable() {

            @Override
            public void run() {
                setCacheSize();
                removeDialogCustom();
            }
        });
    }

    /**
     * 清空缓存
     */
    private void startClear() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                clearImageCache();
            }
        });
        // The dialog is shown before the thread starts so it is already on screen while clearing
        // runs, and the posted runnable in clearImageCache removes it.
        this.showDialogCustom(1001);
        thread.start();
    }

    /**
     * 点击Item跳向详情
     * 
     */
    public void onPageItemClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.group_changepsw:
            intent = new Intent(mContext, ChangePasswordActivity.class);
            startActivity(intent);
            break;
        case R.id.group_cleancache:
            // 清空缓存
            new AlertDialog.Builder(mContext).setMessage(R.string.mycenter_cell11_cleancache)
                    .setPositiveButton(R.string.cancel, null)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清空缓存
                            startClear();
                        }
                    }).show();
            break;
        case R.id.group_about:
            intent = new Intent(mContext, WebViewActivity.class);
            String url = DataLoader.getInstance().getSettingKey("aboutUrl");
            // With no aboutUrl setting nothing opens.
            if (url != null) {
                String versionNameNum = Utils.getVersionName(mContext) + "("
                        + Utils.getVersionNumber(mContext) + ")";
                // For version name 2.1 and number 21, a url with no '?' gets ?version=2.1(21)
                // appended, and one that already has a query gets &version=2.1(21), keeping the
                // query valid.
                intent.putExtra("url", url + (url.contains("?") ? "&version=" : "?version=")
                        + versionNameNum);
                intent.putExtra("isQues", true);
                intent.putExtra("isAboutMe", true);
                startActivity(intent);
            }
            break;
        case R.id.group_feedback:
            intent = new Intent(mContext, FeedbackActivity.class);
            intent.putExtra("isFeedback", true);
            startActivity(intent);
            break;
        }
    }

    /**
     * 确定
     * 
     */
    public void onRightBtnClick(View v) {
        // Sends the full set of flags, not only the changed ones, with the same keys that initView
        // reads.
        HashMap<String, Object> param = new HashMap<String, Object>();
        // 加好友需验证
        CheckBox cBox = (CheckBox) findViewById(R.id.friend_check);
        param.put("needApproval", cBox.isChecked());

        // 设置搜索条件
        cBox = (CheckBox) findViewById(R.id.search_check);
        param.put("findable", cBox.isChecked());

        // 手机号码可见
        cBox = (CheckBox) findViewById(R.id.phone_check);
        param.put("phoneVisible", cBox.isChecked());

        if (DataLoader.getInstance().isBindingStu()) {
            cBox = (CheckBox) findViewById(R.id.class_check);
            param.put("classVisible", cBox.isChecked());
        }
        // 相册可见
        cBox = (CheckBox) findViewById(R.id.album_check);
        param.put("imagesVisible", cBox.isChecked());

        // 允许陌生人关注
        cBox = (CheckBox) findViewById(R.id.stranger_check);
        param.put("attentionable", cBox.isChecked());
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSetProperties, param,
                this);
    }

    /**
     * 切换选项
     * 
     */
    public void onChangeClick(View v) {
        CheckBox cBox;
        // Toggles only the box of the tapped row, then sends every flag at once; mUserInfo keeps
        // its old values until taskFinished sees a "1" result.
        switch (v.getId()) {
        case R.id.view_friend:
            cBox = (CheckBox) findViewById(R.id.friend_check);
            cBox.setChecked(!cBox.isChecked());
            break;
        case R.id.view_search:
            cBox = (CheckBox) findViewById(R.id.search_check);
            cBox.setChecked(!cBox.isChecked());
            break;
        case R.id.view_phone:
            cBox = (CheckBox) findViewById(R.id.phone_check);
            cBox.setChecked(!cBox.isChecked());
            break;
        case R.id.view_class:
            cBox = (CheckBox) findViewById(R.id.class_check);
            cBox.setChecked(!cBox.isChecked());
            break;
        case R.id.view_album:
            cBox = (CheckBox) findViewById(R.id.album_check);
            cBox.setChecked(!cBox.isChecked());
            break;
        case R.id.view_stranger:
            cBox = (CheckBox) findViewById(R.id.stranger_check);
            cBox.setChecked(!cBox.isChecked());
            break;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        // 加好友需验证
        CheckBox cBox1 = (CheckBox) findViewById(R.id.friend_check);
        param.put("needApproval", cBox1.isChecked());

        // 设置搜索条件
        cBox1 = (CheckBox) findViewById(R.id.search_check);
        param.put("findable", cBox1.isChecked());

        // 手机号码可见
        cBox1 = (CheckBox) findViewById(R.id.phone_check);
        param.put("phoneVisible", cBox1.isChecked());

        // classVisible is left out unless a student is bound, matching initView, which hides that
        // row otherwise.
        if (DataLoader.getInstance().isBindingStu()) {
            cBox1 = (CheckBox) findViewById(R.id.class_check);
            param.put("classVisible", cBox1.isChecked());
        }
        // 相册可见
        cBox1 = (CheckBox) findViewById(R.id.album_check);
        param.put("imagesVisible", cBox1.isChecked());

        // 允许陌生人关注
        cBox1 = (CheckBox) findViewById(R.id.stranger_check);
        param.put("attentionable", cBox1.isChecked());
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSetProperties, param,
                this);
    }

    /**
     * 注销分享账号
     * 
     */
    public void onShareLogoutClick(View v) {
        // Only the SINA logout button is handled; any other view id does nothing.
        switch (v.getId()) {
        case R.id.setting_sharesina_logout:
            logOut(mContext, SHARE_MEDIA.SINA);
            break;

        default:
            break;
        }
    }

    public void logOut(Context context, SHARE_MEDIA media) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean isSuccess) {
        super.taskFinished(taskType, object, isSuccess);
        // The dialog is removed for every result, including null and errors, before any early
        // return.
        removeDialogCustom();
        if (object == null) {
            return;
        }
        if (object instanceof Error) {
            try {
                // The toast is wrapped so an exception while showing it cannot escape the
                // callback.
                Toast.makeText(mContext, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
            }
            return;
        }
        switch (taskType) {
        case TaskOrMethod_UserLogout:
            JSONObject obj = (JSONObject) object;
            // A response without a result key is ignored, and only "1" counts as success below.
            if (obj == null || !obj.has("result")) {
                break;
            }
            String str = obj.optString("result");
            if (str.equalsIgnoreCase("1")) {
                Intent intent = new Intent();
                // Receivers of "LoginStateChange" hear about the logout at once; message 6 and
                // finish follow 200 ms later on this UI-thread Handler.
                intent.setAction("LoginStateChange");
                sendBroadcast(intent);
                Handler h1 = new Handler();
                h1.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NewPhaseMessageManager.getInstance().sendMessage(6, new Object());

                        finish();// 关闭当前界面
                    }
                }, 200);
            }
            break;
        case TaskOrMethod_UserSetProperties:// 设置哪些人可以看什么
            JSONObject obj1 = (JSONObject) object;
            if (obj1 == null || !obj1.has("result")) {
                break;
            }
            String str1 = obj1.optString("result");
            if (str1.equalsIgnoreCase("1")) {
                // The boxes are read again at reply time rather than taken from the sent map, so
                // mUserInfo holds what the boxes show when the reply arrives.
                try {
                    mUserInfo.put("needApproval", ((CheckBox) findViewById(R.id.friend_check))
                            .isChecked());
                    mUserInfo.put("findable", ((CheckBox) findViewById(R.id.search_check))
                            .isChecked());
                    mUserInfo.put("phoneVisible", ((CheckBox) findViewById(R.id.phone_check))
                            .isChecked());
                    if (DataLoader.getInstance().isBindingStu()) {
                        mUserInfo.put("classVisible", ((CheckBox) findViewById(R.id.class_check))
                                .isChecked());
                    }
                    mUserInfo.put("imagesVisible", ((CheckBox) findViewById(R.id.album_check))
                            .isChecked());
                    mUserInfo.put("attentionable", ((CheckBox) findViewById(R.id.stranger_check))
                            .isChecked());
                    // Saving the whole JSON string lets the next DataLoader load see the new
                    // flags.
                    SharedPreferenceHandler.saveUserInfo(SettingActivity.this,
                            mUserInfo.toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

        }

    }
}
