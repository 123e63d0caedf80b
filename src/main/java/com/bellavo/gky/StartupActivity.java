/*
 * Runs the app's launch sequence. It requests remote settings through DataLoader, and taskFinished
 * hands the reply to checkVerion. checkVerion may start a launch-image download and compares the
 * installed version code with minVersion and currentVersion. It then shows an update dialog or
 * moves on to userCheckLogin, which replays saved credentials as a login task whose result also
 * comes back through taskFinished. The continuing paths reach newPageStart, which shows the
 * privacy dialog until it is accepted and otherwise schedules the move to
 * UnLinkageHomepageActivity after a server-configured delay.
 */
package com.bellavo.gky;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.model.AdvertiseLoader;
import com.model.CacheHandler;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.util.MD5;
import com.util.Utils;
import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.bellavo.gky.view.AlertDialog;
import com.bellavo.gky.view.PrivacyDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own TaskListener, so both the settings request and the login request report back to
 * taskFinished, which tells them apart by TaskType.
 */
public class StartupActivity extends BaseActivity implements TaskListener {
    /**
     * Sent after push registration either succeeds or fails, so receivers learn that the
     * registration attempt has ended whatever its outcome.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.gky.action.UPDATE_STATUS";
    private final int REQUEST_CODE = 123;
    /**
     * Modes passed from checkVerion to showVersionDialog: force allows only updating or quitting,
     * nonobligatory lets the user skip to login, and normal goes straight to login without a
     * dialog.
     */
    private final int UpdateForce = 1, UpdateNonobligatory = 2, UpdateNormal = 3;
    private int reloadingTimes = 0;
    /**
     * Holds the delayed navigation posted by startContent; onDestroy clears it so the homepage is
     * not started after this activity is gone.
     */
    private final Handler mStartHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When an existing task is brought to the front, this activity finishes at once, so the
        // app resumes where it was instead of replaying the startup flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_startup);
        //网络判空
        if (!Utils.isInternetAvaiable(this)) {
            // Without a connection no settings request is sent; the dialog's retry button calls
            // loadData once connectivity returns.
            showUnInternet();
            return;
        }
        getNavibar().setVisibility(View.GONE);
        // Starts the settings request; the rest of the flow continues when the result arrives in
        // taskFinished.
        loadData();

        // If a launch image already exists in the advertise cache directory, it is shown while
        // settings load; a newer image found by checkVerion is not waited for here.
        String fileDir = CacheHandler.getSaveAdverCacheDir(mContext);
        String filePath = fileDir + "/advertise.jpg";
        File f = new File(filePath);
        ImageView iv = (ImageView) findViewById(R.id.imageview);
        if (f.exists()) {
            iv.setImageURI(Uri.parse(filePath));
        }
    }

    /**
     * Shows a toast saying whether a non-empty token is stored, including the token text when
     * present.
     */
    private void debugFun() {
        String token = SharedPreferenceHandler.getXPSToken(mContext);
        if (!Utils.isTextEmptyNull(token)) {
            Toast.makeText(this, "Token存储正常" + token, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Token存储失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData() {
        // The loading indicator stays visible until newPageStart hides it.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, this);
    }

    /**
     * 网络错误提示框
     */
    private void showUnInternet() {
        try {
            AlertDialog adialog = new AlertDialog(this);
            // The message is chosen when the dialog opens: with connectivity it reports a load
            // failure, otherwise a missing connection, so one dialog serves both the offline start
            // and a failed settings request.
            adialog.setMessage(getString(Utils.isInternetAvaiable(mContext) ? R.string.load_fail : R.string.internet_avaiable_false));
            adialog.setConfimStr(getString(R.string.retry));
            adialog.setCancelStr(getString(R.string.confirm_exit));
            adialog.setListener(new AlertDialog.onClickListener() {

                @Override
                public void confirmClick(AlertDialog dialog) {
                    // Retry checks connectivity again and reopens this dialog while still offline,
                    // so the user stays in this loop until a connection exists or they exit.
                    if (!Utils.isInternetAvaiable(mContext)) {
                        showUnInternet();
                        return;
                    }
                    loadData();
                }

                @Override
                public void cancelClick(AlertDialog dialog) {
                    // Exit finishes the activity and also terminates the process.
                    finish();
                    System.exit(0);
                }
            });
            adialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * 隐私弹框
     */
    private void showPrivacyPop() {
        // Reached only while the saved privacy flag is false (see nextStep).
        PrivacyDialog dialog = new PrivacyDialog(mContext);
        dialog.setOnConfirmListener(new PrivacyDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The flag is saved first, so later launches skip this dialog and go straight to
                // startContent; within this activity the SDK setup below runs only on this consent
                // path.
                SharedPreferenceHandler.savePrivacy(mContext, true);
                startContent();
                initUmeng();
                initUmengPush();
            }

            @Override
            public void onDisagree() {
                // Declining saves nothing; the follow-up dialog either finishes the activity or
                // just dismisses itself.
                showDisagreePrivacyDialog();
            }
        });
        dialog.show();
    }

    /**
     * 友盟初始化
     */
    private void initUmeng() {
        // Sets up the analytics SDK with app key, channel, device type and push secret, then
        // registers credentials for the sharing platforms; the consent handler calls this before
        // initUmengPush.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        UMConfigure.setLogEnabled(true);
        // Tells the QQ SDK that permission has been granted, matching the consent the user just
        // gave.
        Tencent.setIsPermissionGranted(true);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The same FileProvider authority is given to each sharing platform, so shared files are
        // exposed through one provider.
        PlatformConfig.setWXFileProvider("com.bellavo.gky.fileprovider");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.bellavo.gky.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.bellavo.gky.fileprovider");
        // Automatic page mode lets the SDK record page views on its own; onResume and onPause
        // below still report this screen's session.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 友盟推送配置
     */
    private void initUmengPush() {
        // 获取消息推送代理示例
        PushAgent pushAgent = PushAgent.getInstance(this);
        // 开启推送并设置注册的回调处理
        pushAgent.onAppStart();
        // Registration is asynchronous. On success the device token is saved, and the status
        // broadcast is sent from both callbacks.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                System.out.println("===9999999==onSuccess===== " + deviceToken);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
                try {
                    // A failure to save the token is only logged; the broadcast above has already
                    // been sent.
                    SharedPreferenceHandler.saveUmengRegistrar(getApplicationContext(), deviceToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                //注册失败会返回错误信息
                System.out.println("===9999999==onFailure===== " + s + " == " + s1);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        });

        pushAgent.setMessageHandler(new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Click tracking for a custom message is posted to the main looper rather than run
                // on the calling thread.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance().trackMsgClick(msg);
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only builder_id 1 gets the custom layout with title, text and both icons; every
                // other id gets the library's default notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        Notification mNotification = builder.build();
                        //手动把RemoteView设置给mNotification
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                    default:
                        //其他builder_id使用默认通知
                        return super.getNotification(context, msg);
                }
            }
        });

        //处理通知的点击事件
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                System.out.println("===9999999==dealWithCustomAction===== " + msg.img);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // After the default launch, the raw message JSON is saved so the payload can be
                // read later. pushApplication is called only when UnLinkageHomepageActivity is the
                // base of a running task, meaning the app was already open.
                super.launchApp(context, uMessage);
                try {
                    SharedPreferenceHandler.savePushMsg(context, uMessage.getRaw().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isActivityStartAndExit(UnLinkageHomepageActivity.class)) {
                    DataLoader.getInstance().pushApplication(context);
                }
            }
        });
    }

    /**
     * Resolves cls to its ComponentName and returns true when that component is the base activity
     * of any of the up to ten tasks from getRunningTasks; a class that does not resolve yields
     * false.
     */
    protected boolean isActivityStartAndExit(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        if (componentName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (taskInfo.baseActivity.equals(componentName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 隐私不同意dialog
     */
    protected void showDisagreePrivacyDialog() {
        // Both buttons dismiss this dialog; only the exit button also finishes the activity.
        new android.app.AlertDialog.Builder(mContext)
                .setMessage("亲，要不要再想想？")
                .setNegativeButton("残忍退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();

                    }
                }).setPositiveButton("再次查看", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).show();
    }

    private void startContent() {
        // The residence setting gives the splash delay in milliseconds. For example, "3500" delays
        // navigation by 3.5 s, while a missing, empty or non-numeric value keeps the 2000 ms
        // default.
        String residngStr = DataLoader.getInstance().getSettingKey("residence");
        long delayTime = 2000;
        if (residngStr != null && residngStr.length() > 0) {
            try {
                delayTime = Long.parseLong(residngStr);
            } catch (Exception e) {
                delayTime = 2000;
            }
        }
        // Finishing right after starting the homepage removes this activity from the back stack,
        // so Back does not return to the splash.
        mStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mContext, UnLinkageHomepageActivity.class));
                StartupActivity.this.finish();
            }
        }, delayTime);
    }

    private void newPageStart() {
        // The shared exit from the check phase; it hides the spinner shown by loadData.
        findViewById(R.id.loading).setVisibility(View.GONE);
        nextStep();
    }

    /**
     * 隐私弹框及开启页面
     */
    private void nextStep() {
        // The stored privacy flag decides between the delayed navigation and the consent dialog.
        boolean privacy = SharedPreferenceHandler.getPrivacy(mContext);
        if (privacy) {
            startContent();
        } else {
            showPrivacyPop();
        }
    }

    /**
     * 启动图及版本检测
     */
    private void checkVerion(JSONObject settings) {
        // With no settings object there is no image or version data, so the flow goes straight to
        // the next page and also skips the login check.
        if (settings == null) {
            //跳转下一页
            newPageStart();
            return;
        }

        // The launch image is downloaded again only when no hash is stored or the MD5 of the new
        // URL differs from the stored one, compared ignoring case; the version checks below follow
        // either way.
        if (settings.has("launchImage")) {
            String adverUrl = settings.optString("launchImage");
            if (adverUrl != null && adverUrl.length() > 0) {
                String encodeUrl = null;
                String oldEncodeUrl = null;

                try {
                    oldEncodeUrl = SharedPreferenceHandler.getAdvertisePath(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    encodeUrl = MD5.getStringMD5String(adverUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (oldEncodeUrl == null || oldEncodeUrl.length() == 0 || !encodeUrl.equalsIgnoreCase(oldEncodeUrl)) {
                    //下载启动页图片
                    new AdvertiseLoader(mContext).execute(adverUrl);
                }
            }
        }

        //检测app版本信息   minVersion currentVersion upgradeUrl intro
        int versionCode = Utils.getVersionNumber(mContext);

        // Version checks need both fields and a non-zero version code. Example: with minVersion 5
        // and currentVersion 8, installed 4 forces an update, 6 offers an optional one, and 8 or
        // 10 proceed normally.
        if (settings != null && settings.has("minVersion") && settings.has("currentVersion") && versionCode != 0) {
            if (versionCode < settings.optInt("minVersion")) {
                //弹出版本升级dialog强制升级
                showVersionDialog(UpdateForce, settings);
                return;
            }

            if (versionCode == settings.optInt("currentVersion")) {
                //进入下一页
                showVersionDialog(UpdateNormal, settings);
                return;
            }

            if (versionCode > settings.optInt("currentVersion")) {
                //进入下一页
                showVersionDialog(UpdateNormal, settings);
                return;
            }

            if (versionCode < settings.optInt("currentVersion")) {
                //弹出版本不强制升级dialog
                showVersionDialog(UpdateNonobligatory, settings);
                return;
            }
        }

        //缺失版本数据则进入下一页
        showVersionDialog(UpdateNormal, settings);
    }

    /**
     * 版本升级提示   intro upgradeUrl
     */
    private void showVersionDialog(final int type, final JSONObject settings) {
        // Both update modes share one dialog; they differ only in the cancel label and in whether
        // cancelling exits or continues to login.
        if (type == UpdateForce || type == UpdateNonobligatory) {
            try {
                AlertDialog adialog = new AlertDialog(this);
                adialog.setMessage(settings.optString("intro"));
                adialog.setConfimStr(getString(R.string.version_update));
                adialog.setCancelStr(type == UpdateForce ? getString(R.string.version_exit) : getString(R.string.version_cancel));
                adialog.setListener(new AlertDialog.onClickListener() {

                    @Override
                    public void confirmClick(AlertDialog dialog) {
                        //打开下载地址,退出app
                        String downUrl = settings.optString("upgradeUrl");
                        // Confirm opens upgradeUrl in an external viewer, or shows a toast when it
                        // is empty, and in both cases ends the process, so the update happens
                        // outside the app.
                        if (downUrl != null && downUrl.length() > 0) {
                            Intent downIntennt = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
                            startActivity(downIntennt);
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.version_valid),
                                    Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void cancelClick(AlertDialog dialog) {
                        if (type == UpdateForce) {
                            finish();
                            System.exit(0);
                        } else {
                            //进入登录操作
                            userCheckLogin();
                        }
                    }
                });
                adialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (type == UpdateNormal) {
            //进入下一页
            userCheckLogin();
        }
    }

    private void userCheckLogin() {
        //登录操作处理
        LoginParamsItem mLoginParamsItem = null;
        try {
            mLoginParamsItem = SharedPreferenceHandler.getLoginParamsItem(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no saved credentials, or with userType 4, the login request is skipped. Otherwise
        // the stored type, account and password are sent as a login task whose result arrives in
        // taskFinished.
        if (mLoginParamsItem == null || mLoginParamsItem.userType == 4) {
            newPageStart();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("sign", mLoginParamsItem.userType);
        params.put("account", mLoginParamsItem.userAccount);
        params.put("password", mLoginParamsItem.userPassword);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so analytics can measure how long this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sends the app_setting_get event; a null or empty message sends it with an empty attribute
     * map.
     */
    private void statisticsEvent(String message) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(message)) {
            map.put("message", message);
        }
        // 第二个参数是自定义的事件ID
        MobclickAgent.onEvent(mContext, "app_setting_get", map);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isNewData) {
        // Results of the follow-up task started after a successful login are ignored here.
        if (taskType == TaskType.TaskOrMethod_UserUntreated) {
            return;
        }

        // A null or Error result means different things for each task. A failed settings request
        // is logged and the retry-or-exit dialog is shown, while a failed login sets the
        // application's isLoginFailed flag and the flow still continues.
        if (result == null) {
            if (taskType == TaskType.TaskOrMethod_SettingsGet) {
                statisticsEvent("数据返回解析失败：");
                showUnInternet();
            } else {
                ((CreatESchoolApp) getApplication()).isLoginFailed = true;
                newPageStart();
            }
            return;
        }

        if (result instanceof Error) {
            if (taskType == TaskType.TaskOrMethod_SettingsGet) {
                statisticsEvent("接口数据报错：" + ((Error) result).getMessage());
                showUnInternet();
            } else {
                ((CreatESchoolApp) getApplication()).isLoginFailed = true;
                newPageStart();
            }
            return;
        }

        JSONObject config = null;
        switch (taskType) {
            case TaskOrMethod_SettingsGet:
                JSONObject settings = null;
                // Config values are saved before the settings check, so they are stored even when
                // the reply has no settings object.
                if (result instanceof JSONObject && ((JSONObject) result).has("config")) {
                    config = ((JSONObject) result).optJSONObject("config");
                    SharedPreferenceHandler.saveRecycleCompensate(mContext, config.optString("recycling_compensate")); //保存积分比例转换率
                    if (config.has("shop_open")) {
                        SharedPreferenceHandler.saveIsOpenShop(mContext, config.optInt("shop_open") == 1); //是否开启商城
                    }
                }
                // Without a settings object the version checks are skipped and the flow moves on.
                if (result instanceof JSONObject && ((JSONObject) result).has("settings")) {
                    settings = ((JSONObject) result).optJSONObject("settings");
                } else {
                    newPageStart();
                    break;
                }
                checkVerion(settings);
                // Bottom images are prefetched only when config's bottom_image is the string "1";
                // by then checkVerion has already started the next step.
                if (config != null && config.optString("bottom_image").equals("1")) {
                    loadBottomImage(result);
                }
                break;
            case TaskOrMethod_UserLogin:
                // After a successful login the untreated-user task is started with no listener,
                // and the flow continues without waiting for it.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUntreated, null, null);
                newPageStart();
                break;
        }
    }

    private void loadBottomImage(Object result) {
        // Each element's imageOne and imageTwo URLs are passed to the image loader with no target,
        // so nothing is displayed here.
        JSONArray jsonArray = ((JSONObject) result).optJSONArray("bottomImage");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject bottom = jsonArray.optJSONObject(i);
            ImageLoader.getInstance().loadImage(bottom.optString("imageOne"), null);
            ImageLoader.getInstance().loadImage(bottom.optString("imageTwo"), null);
        }
    }

    /**
     * Start notifications need no handling on this screen.
     */
    @Override
    public void taskStarted(TaskType taskType) {
    }

    /**
     * Cancellations need no handling on this screen.
     */
    @Override
    public void taskIsCanceled(TaskType taskType) {
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops the delayed homepage launch from firing after
        // destruction, for example when the user leaves during the splash delay.
        mStartHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void reLoadingOrShowDialog(int times) {
        // Up to three attempts (times 0 to 3) repeat the settings request; a larger count shows
        // the network dialog instead.
        if (times > 3) {
            showUnInternet();
            return;
        }
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, this);
    }

}
