/*
 * Sets up process-wide state when the app process starts and offers helpers that screens call
 * later. attachBaseContext installs MultiDex, then onCreate publishes the application context to
 * the static mContext and to the loader, image and emoji helpers. It pre-initializes Umeng, and
 * runs the full analytics, share and push setup only when the stored privacy flag is true. It then
 * installs the crash handler, makes sure the web image cache holds a .nomedia file, clears that
 * cache when it is over three days old and prepares the SSL socket factory. Three activity lists
 * let screens register themselves so that each group can be finished together. The push click
 * handler uses the running-task check to decide whether to hand a tapped message to DataLoader.
 */
package com.bellavo.gky;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.priledor.emoji.EmojiUtils;
import com.model.CacheHandler;
import com.model.CrashHandler;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.Task;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.model.image.ImageLoaderConfigs;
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
import com.util.HttpsUtils;
import com.util.Utils;
import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 全局的application
 */
public class CreatESchoolApp extends Application implements TaskListener {

    /**
     * Set to this application in onCreate and null before that, so it can only be used once the
     * application has been created.
     */
    public static Context mContext = null;
    /**
     * Broadcast after push registration on success and on failure alike, so a receiver refreshes
     * its status either way.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.gky.action.UPDATE_STATUS";
    /**
     * Filled with a random UUID once when the class loads, so it stays the same within one process
     * but differs in every new process; it is not read from the device.
     */
    private static String IMEI_UUID = UUID.randomUUID().toString();

    /**
     * 当前所有的Activity
     */
    private List<Activity> activitys = new LinkedList<>();
    /**
     * Kept apart from activitys: an activity can sit in this list, the SinglePoint list and the
     * main list at once, and each list is finished only by its own finish method.
     */
    private List<Activity> activitysStore = new LinkedList<>();
    private List<Activity> activitysSinglePoint = new LinkedList<>();

    /*==============友盟推送==================*/
/*    * Default App Key. */
    private static final String DEFAULT_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String DEFAULT_APP_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    /**
     * The app key and this channel go to both preInit in onCreate and init in initUmeng, so the
     * two calls stay consistent; the secret is passed only to init.
     */
    private static final String DEFAULT_CHANNEL_ID = "Umeng";

    /**
     * Full Umeng setup, reached from onCreate only when the privacy flag is true. It registers the
     * app for phone devices with the push secret, turns on SDK logging, configures the QQ, WeChat
     * and Sina Weibo share platforms, and switches page statistics to automatic collection.
     */
    public void initUmeng() {
        UMConfigure.init(this, DEFAULT_APP_KEY, DEFAULT_CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, DEFAULT_APP_SECRET);
        UMConfigure.setLogEnabled(true);//设置调试模式

        /*验证三方平台相关配置*/
        Tencent.setIsPermissionGranted(true);// 根据QQ互联中关于权限的声明，必须要调用此方法
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");//设置微信平台的appid和appkey
        // WeChat, Sina Weibo and QQ all get the same file provider authority, so a change to it
        // must be made in all three calls.
        PlatformConfig.setWXFileProvider("com.bellavo.gky.fileprovider");//设置微信平台的authority
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.bellavo.gky.fileprovider");//设置新浪平台的authority
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.bellavo.gky.fileprovider");//设置qq平台的authority
        /*页面采集模式：自动收集页面路径*/
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    public boolean isLoginFailed = false;
    /**
     * Registers the device with the push service and installs the handlers for custom messages,
     * notification layout and notification clicks. onAppStart is called before register, and this
     * method is reached from onCreate only when the privacy flag is true.
     */
    public void  initUmengPush() {
        //友盟消息推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                System.out.println("===9999999==onSuccess===== " + deviceToken);
                //注册成功会返回device token：发送状态更新广播
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
                // A failure to store the device token is only logged, so the registration callback
                // still returns normally.
                try {
                    SharedPreferenceHandler.saveUmengRegistrar(getApplicationContext(), deviceToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                System.out.println("===9999999==onFailure===== " + s+ " == " + s1);
                //发送状态更新广播
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        });

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override //对自定义消息进行处理
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Click tracking is posted to the main thread's looper instead of running on the
                // thread that delivered the message; nothing else is done with the custom message.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {//统计消息点击
                        UTrack.getInstance().trackMsgClick(msg);
                    }
                });
            }

            @Override //对自定义通知栏样式自行的处理：需要设置Notification的样式
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 1 selects the app's own notification_view layout, filled with the
                // title, the text and both icons; any other id, for example 0, falls through to
                // the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        //setContent向Notification传递一个RemoteViews，将Notification与RemoteViews关联
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        Notification mNotification = builder.build();
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                    default:
                        //其他样式：默认的样式
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override //对自定义的通知设置对应的点击处理
            public void dealWithCustomAction(Context context, UMessage msg) {
                // A custom action is only printed together with the message's img field; no screen
                // is opened.
                System.out.println("===9999999==dealWithCustomAction===== " + msg.img);
            }

            @Override //所有通知设置对应的点击处理：打开应用
            public void launchApp(Context context, UMessage msg) {
                // The SDK's default launch runs first. The raw payload is then stored whether or
                // not the home screen is running, and pushApplication is called only when
                // UnLinkageHomepageActivity is the base of one of the running tasks.
                super.launchApp(context, msg);
                try {
                    SharedPreferenceHandler.savePushMsg(context, msg.getRaw().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isActivityStartAndExit(UnLinkageHomepageActivity.class)) {
                    DataLoader.getInstance().pushApplication(context);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

    }


    /**
     * mContext and the helper contexts are set before anything else runs. Umeng is pre-initialized
     * on every start, while the full analytics and push setup wait for the privacy flag.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        Task.setApplicationContext(this.getApplicationContext());
        DataLoader.setApplicationContext(this.getApplicationContext());
        ImageLoaderConfigs.initImageLoader(this.getApplicationContext());
        EmojiUtils.setContext(this.getApplicationContext());

        // 友盟SDK预初始化
        UMConfigure.preInit(getApplicationContext(), DEFAULT_APP_KEY, DEFAULT_CHANNEL_ID);

        if(SharedPreferenceHandler.getPrivacy(mContext)) {
            initUmeng();
            initUmengPush();
        }

        CrashHandler.getInstance().init(getApplicationContext());//初始化bug收集工具

        // A .nomedia file in the web image cache directory; if creating it fails, the error is
        // only logged and startup continues.
        File webImageCache = new File(CacheHandler.getSaveWebImageCacheDir(getApplicationContext()), ".nomedia");
        if (!webImageCache.exists()) {
            try {
                webImageCache.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The stored timestamp is checked on this thread, but the cache is deleted on a background
        // task, so startup does not wait for the deletion.
        isNeedAutoCleanCache();
        HttpsUtils.initSslSocketFactory(this);
    }

    public static String getImeiUuid() {
        return IMEI_UUID;
    }

    //通过类名：获取到Activity
    public void removeActivityByName(String activityName) {
        for (int i = 0 ; i < activitys.size(); i++) {
            Activity activity = activitys.get(i);
            if (activity != null) {
                if (TextUtils.equals(activityName, activity.getComponentName().getClassName().toString())) {
                    if (activity != null) {
                        activity.finish();
                        break;
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Returns the live list itself, so changes the caller makes also change the application's
     * list.
     */
    public List<Activity> getActivityList() {
        return activitys;
    }

    /**
     * Activity添加到集合
     * @param activity　Activity
     */
    public void addActivity(Activity activity) {
        if(activitys == null) {
            activitys = new LinkedList<Activity>();
        }
        if(activitys != null && activitys.size() > 0) {
            if(!activitys.contains(activity)) {
                activitys.add(activity);
            }
        }else {
            activitys.add(activity);
        }
    }

    /**
     * 从集合移除Activity
     * @param activity　Activity
     */
    public void removeActivity(Activity activity) {
        if(activitys != null && activitys.size() > 0) {
            if (activitys.contains(activity)) {
                activitys.remove(activity);
            }
        }
    }

    /**
     * 结束集合中的Activity
     */
    public void finishActivityList() {
        if(activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity并退出应用
     */
    public void exit() {
        if(activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * Activity添加到商城集合
     * @param activity　Activity
     */
    public void addActivityStore(Activity activity) {
        if(activitysStore == null) {
            activitysStore = new LinkedList<Activity>();
        }
        if(activitysStore != null && activitysStore.size() > 0) {
            if(!activitysStore.contains(activity)) {
                activitysStore.add(activity);
            }
        }else {
            activitysStore.add(activity);
        }
    }

    /**
     * 从商城集合移除Activity
     * @param activity　Activity
     */
    public void removeActivityStore(Activity activity) {
        if(activitysStore != null && activitysStore.size() > 0) {
            if (activitysStore.contains(activity)) {
                activitysStore.remove(activity);
            }
        }
    }

    /**
     * 结束商城集合中的Activity
     */
    public void finishActivityListStore() {
        if(activitysStore != null && activitysStore.size() > 0) {
            for (Activity activity : activitysStore) {
                activity.finish();
            }
        }
    }

    /**
     * Activity添加到SinglePoint集合
     * @param activity　Activity
     */
    public void addActivitySinglePoint(Activity activity) {
        if(activitysSinglePoint == null) {
            activitysSinglePoint = new LinkedList<Activity>();
        }
        if(activitysSinglePoint != null && activitysSinglePoint.size() > 0) {
            if(!activitysSinglePoint.contains(activity)) {
                activitysSinglePoint.add(activity);
            }
        }else {
            activitysSinglePoint.add(activity);
        }
    }

    /**
     * 从SinglePoint集合移除Activity
     * @param activity　Activity
     */
    public void removeActivitySinglePoint(Activity activity) {
        if(activitysSinglePoint != null && activitysSinglePoint.size() > 0) {
            if (activitysSinglePoint.contains(activity)) {
                activitysSinglePoint.remove(activity);
            }
        }
    }

    /**
     * 结束SinglePoint集合中的Activity
     */
    public void finishActivityListSinglePoint() {
        if(activitysSinglePoint != null && activitysSinglePoint.size() > 0) {
            for (Activity activity : activitysSinglePoint) {
                activity.finish();
            }
        }
    }


    /**
     * 判断应用是否在前台
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process whose name equals the package name counts, and only at
        // IMPORTANCE_FOREGROUND; a null process list or no such entry gives false.
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    public boolean isInsideBaseActivity = false;
        /**
     * 功能描述：判断当前任务栈中是否含有指定的Activity
     * @return 返回true表示含有
     */
    protected boolean isActivityStartAndExit(Class<?> sb) {
        //需要查找的节点
        Intent intent_s = new Intent(CreatESchoolApp.this, sb);
        //调用查找方法
        ComponentName cn = intent_s.resolveActivity(getPackageManager());
        // A class that does not resolve to an activity gives false at once. Otherwise up to 10
        // running tasks are checked, and the result is true only when one of them has this
        // component as its base activity; sitting higher in a task's stack does not count.
        if (cn != null) {//找到这个节点
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            //最多获取10个任务
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo.baseActivity.equals(cn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 超过3天自动去清理webview图片缓存
     */
    private void isNeedAutoCleanCache() {
        long saveAutoCleanCache = SharedPreferenceHandler.getAutoCleanCache(getApplicationContext());
        // -1 means no timestamp has been stored yet: the current time is saved and nothing is
        // deleted on this start.
        if (saveAutoCleanCache == -1) {
            SharedPreferenceHandler.saveAutoCleanCache(getApplicationContext(), new Date().getTime());
            return;
        }
        long nowTime = new Date().getTime();
        // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. A timestamp saved four days ago
        // gives about 345,600,000 ms, which is more, so the timestamp is reset to now before the
        // deletion starts, and the next clean comes three days after this start.
        long subTime = nowTime - saveAutoCleanCache;
        // 超过3天
        if (subTime > 3 *24 * 60 * 60 * 1000) {
            SharedPreferenceHandler.saveAutoCleanCache(getApplicationContext(), nowTime);
            AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... params) {
                    CacheHandler.deleteDirAndFile(CacheHandler.getSaveWebImageCacheDir(getApplicationContext()).getAbsolutePath());
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                }
            };
            // From API 11 the task runs on the shared thread pool executor; below that, execute()
            // is used.
            if (Utils.getAndroidSDKVersion() >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files are available by the time onCreate runs.
        MultiDex.install(this);
    }

    /**
     * The TaskListener callbacks are empty, so task events delivered to the application itself
     * have no effect.
     */
    @Override
    public void taskStarted(TaskType type) {

    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isOK) {

    }

    @Override
    public void taskIsCanceled(TaskType type) {

    }

    public int tybsImgSize = 0;
}
