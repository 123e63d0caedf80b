/*
 * A lazily created singleton that starts network tasks and holds the helpers around them: request
 * parameter builders, readers for the settings and user info saved in shared preferences, and
 * navigation from server items to screens. saveResult writes selected responses to preferences,
 * and the getters parse those stored strings again on every call, so being logged in simply means
 * user info is saved. Message, push and QR entry points end in openResource or
 * openNativeOrThirdWeb, and openResource passes unknown types on to openNativeOrThirdWeb.
 * setApplicationContext must be called before any method that reads or writes preferences.
 */
package com.model.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求的入口和与接口数据相关的公共方法
 */
public class DataLoader {

    private static DataLoader mInstance;
    /**
     * A static context shared by every instance. All preference reads and writes in this class use
     * it.
     */
    private static Context mContext;

    /**
     * There is no synchronization; the first call creates the instance.
     */
    public static DataLoader getInstance() {
        if (mInstance == null) {
            mInstance = new DataLoader();
        }
        return mInstance;
    }

    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    /**
     * 发起请求，结果在主线程上交给 listener(可为 null)
     */
    public void startTaskForResult(TaskType type, Map<String, ?> params, TaskListener listener) {
        // Each call builds and starts a new Task. For parameters held in a URL query string, use
        // the Object overload, which decodes them and then calls this one.
        new Task(type, params, listener).start();
    }

    /**
     * 请求成功后、交给 listener 之前保存需要缓存的应答：app 配置、登录参数和登录结果、用户信息；退出登录时清除它们
     */
    void saveResult(TaskType type, Map<String, ?> params, Object result) {
        // Only JSONObject results are saved. Arrays, strings and null return without writing
        // anything.
        if (!(result instanceof JSONObject)) {
            return;
        }
        JSONObject json = (JSONObject) result;
        try {
            switch (type) {
                case TaskOrMethod_SettingsGet:
                    SharedPreferenceHandler.saveSetting(mContext, json.toString());
                    break;
                case TaskOrMethod_UserLogin:
                    LoginParamsItem item = new LoginParamsItem();
                    // The user type is parsed from the "sign" parameter through String.valueOf. A
                    // missing sign becomes the text "null", so parseInt throws, and the catch
                    // below then skips every save for this login, including the result and token.
                    item.userType = Integer.parseInt(String.valueOf(params.get("sign")));
                    item.userAccount = String.valueOf(params.get("account"));
                    item.userPassword = String.valueOf(params.get("password"));
                    SharedPreferenceHandler.saveLoginParams(mContext, item);
                    SharedPreferenceHandler.saveLoginResult(mContext, json.toString());
                    // optString gives an empty string when id or token is absent, so those are
                    // saved as empty rather than skipped.
                    SharedPreferenceHandler.saveXPSUserId(mContext, json.optString("id"));
                    SharedPreferenceHandler.saveXPSToken(mContext, json.optString("token"));
                    // The full login response is also saved as user info, so isLogin is true right
                    // after login without a separate user fetch.
                    SharedPreferenceHandler.saveUserInfo(mContext, json.toString());
                    break;
                case TaskOrMethod_UserGetUser:
                    SharedPreferenceHandler.saveUserInfo(mContext, json.toString());
                    break;
                case TaskOrMethod_UserLogout:
                    // 退出登录：清除保存的登录参数、登录结果和用户信息
                    SharedPreferenceHandler.removeAllSharedPreference(mContext);
                    break;
                case TaskOrMethod_UserUntreated:
                    // The saved unread JSON is what DefineHandler.getMsgNotifyType parses later.
                    SharedPreferenceHandler.saveMsgNotify(mContext, json.toString());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 保存的 settings/get 应答，没有时为空对象
     */
    private JSONObject getSettingObj() {
        // A parse failure of the saved string is logged and treated the same as having no
        // settings.
        try {
            String setting = SharedPreferenceHandler.getSetting(mContext);
            if (setting != null) {
                return new JSONObject(setting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh empty object is returned rather than null, so callers can chain opt calls
        // without null checks.
        return new JSONObject();
    }

    /**
     * @return app 配置(settings/get 应答的 config)，没有时为空对象
     */
    public JSONObject getSettingConfig() {
        // Example: a saved {"config":{"x":"1"}} gives {"x":"1"}. Without a config key, or with a
        // non-object value, the result is an empty object.
        JSONObject config = getSettingObj().optJSONObject("config");
        return config != null ? config : new JSONObject();
    }

    public String getSettingConfigKey(String key) {
        // optString returns an empty string for a missing key, and a non-string value as its text
        // form.
        return getSettingConfig().optString(key);
    }

    /**
     * @return settings/get 应答的 settings 中的值，没有时为空串
     */
    public String getSettingKey(String key) {
        JSONObject settings = getSettingObj().optJSONObject("settings");
        return settings != null ? settings.optString(key) : "";
    }

    /**
     * @return 登录用户的信息，未登录时为 null
     */
    public JSONObject getUserInfoObj() {
        try {
            // Preferences are read and parsed on every call, and the result is a new object, so
            // changes made to it are not saved.
            String userInfo = SharedPreferenceHandler.getUserInfo(mContext);
            if (userInfo != null) {
                return new JSONObject(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This null, unlike the empty objects from the settings readers, is what isLogin and the
        // user getters check for.
        return null;
    }

    /**
     * @return 登录用户信息中的值，没有时为空串
     */
    public String getUsetInfoKey(String key) {
        JSONObject userInfo = getUserInfoObj();
        return userInfo != null ? userInfo.optString(key) : "";
    }

    /**
     * @return 请求头 XPS-UserId 中的用户 id
     */
    public String getHeaderUsetId() {
        return SharedPreferenceHandler.getXPSUserId(mContext);
    }

    public boolean isLogin() {
        // A corrupt saved string fails to parse and also reads as logged out.
        return getUserInfoObj() != null;
    }

    /**
     * @return 把 add 中的项接在 list 后面的新数组(分页加载更多)
     */
    public JSONArray joinJSONArray(JSONArray list, JSONArray add) {
        // Builds a new array and leaves both inputs unchanged. Example: list [a,b] and add [c]
        // give [a,b,c]; a null list gives only the add items.
        JSONArray joined = new JSONArray();
        for (JSONArray array : new JSONArray[] {list, add}) {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    joined.put(array.opt(i));
                }
            }
        }
        return joined;
    }

    // ==== i4: 启动、首页和服务路由 ====

    /**
     * 打开一个服务：nativeCode 是 DefineHandler 认识的原生服务时打开对应的页面，否则用网页打开它的 url
     *
     * @param item      服务项：nativeCode 原生服务代码，id 页面需要的 id，name 名称(标题)，url 网页地址
     * @param isNewTask true 时在新的任务栈中打开(从推送等不是页面的地方打开)
     */
    public void openNativeOrThirdWeb(Context context, JSONObject item, boolean isNewTask) {
        // A null context or item starts nothing.
        if (context == null || item == null) {
            return;
        }
        // optString gives "" for a missing id or name, so screens receive empty extras rather than
        // none.
        String id = item.optString("id");
        String name = item.optString("name");
        Intent intent = null;
        // DefineHandler matches the nativeCode ignoring case. An empty or unknown code lands in
        // the default branch.
        switch (com.model.DefineHandler.getNativeType(item.optString("nativeCode"))) {
            case Type_TYBS:// 通用办事
                // This branch gets its Intent from the target screen's own factory, passing name
                // and id with null as the last argument. The other branches build the Intent
                // directly.
                intent = com.bellavo.gky.phaset.unioffices.UniOfficesActivity.newIndexIntent(context, name, id, null);
                break;
            case Type_ZXBX:// 在线报修(学生)
                intent = new Intent(context, com.bellavo.gky.repair.RepairColumnActivity.class);
                intent.putExtra("type", "repair_student");
                break;
            case Type_WDWX:// 我的维修(维修人员)
                intent = new Intent(context, com.bellavo.gky.repair.RepairListActivity.class);
                intent.putExtra("type", "repair_repair_personnel");
                break;
            case Type_XJWX:// 巡检维修
                intent = new Intent(context, com.bellavo.gky.repair.InspectionRepairListActivity.class);
                break;
            case Type_LXBL:// 离校办理
                intent = new Intent(context, com.bellavo.gky.ESLeaveSchoolActivity.class);
                break;
            case Type_XLXBB:// 新离校必办
                intent = new Intent(context, com.bellavo.gky.leave_school.ESLeaveSchoolActivity.class);
                break;
            case Type_RXBL:// 入学办理(迎新)
                intent = new Intent(context, com.bellavo.gky.phaset.EnrolActivity.class);
                break;
            case Type_BDBL:// 报到办理
                intent = new Intent(context, com.bellavo.gky.phaset.newcomers.NewcomersCheckInBeforeActivity.class);
                break;
            case Type_XCBD:// 现场报到
                intent = new Intent(context, com.bellavo.gky.phaset.newcomers.NewcomersCheckInLiveActivity.class);
                break;
            case Type_KCB:// 课程表
                intent = new Intent(context, com.bellavo.gky.attendance.controller.CourseListActivity.class);
                break;
            case Type_KCAP:// 课程安排
                intent = new Intent(context, com.bellavo.gky.attendance.controller.CourseArrangementActivity.class);
                break;
            case Type_DRQQ:// 当日缺勤学生
                intent = new Intent(context, com.bellavo.gky.attendance.controller.CourseLeaveToday.class);
                break;
            case Type_DBQK:// 带班情况
                intent = new Intent(context, com.bellavo.gky.attendance.controller.CourseFDYClassActivity.class);
                break;
            case Type_ZJFW:// 证件服务中心
                intent = new Intent(context, com.bellavo.gky.certificate.CertificateCenterActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                break;
            case Type_RDXX:// 热点信息
                intent = new Intent(context, com.bellavo.gky.certificate.HotInformationListActivity.class);
                intent.putExtra("id", id);
                break;
            case Type_YKT:// 一卡通
                intent = new Intent(context, com.bellavo.gky.OneCardSolutionActivity.class);
                break;
            case Type_ZFZX:// 支付中心
                intent = new Intent(context, com.bellavo.gky.pay.PayHomepage.class);
                break;
            case Type_GGDT:// 公告动态
                intent = new Intent(context, com.bellavo.gky.AnnouncementActivity.class);
                intent.putExtra("id", id);
                break;
            case Type_CJHS:// 餐具回收
                intent = new Intent(context, com.bellavo.gky.tablewareRecycle.TablewareRecycleActivity.class);
                break;
            case Type_WDXY:// 我的校园(旧版主页)
                intent = new Intent(context, com.bellavo.gky.MainActivity.class);
                break;
            case Type_ESSC:// 二手市场(搜索页 nativeCode 1)
                intent = new Intent(context, com.bellavo.gky.SecondHandSearchActivity.class);
                // The three search branches open one screen and differ only in the integer extra:
                // 1, 2 or 3.
                intent.putExtra("nativeCode", 1);
                break;
            case Type_SWZL:// 失物招领(搜索页 nativeCode 2)
                intent = new Intent(context, com.bellavo.gky.SecondHandSearchActivity.class);
                intent.putExtra("nativeCode", 2);
                break;
            case Type_JZZP:// 兼职招聘(搜索页 nativeCode 其他值)
                intent = new Intent(context, com.bellavo.gky.SecondHandSearchActivity.class);
                intent.putExtra("nativeCode", 3);
                break;
            case Type_LXFW:// 离校服务信息：网页显示服务说明
                intent = new Intent(context, com.bellavo.gky.WebViewActivity.class);
                // The id is put as a long here, and optLong gives 0 when it is missing or not
                // numeric. Other branches put id as a string, so the receiving screen must read
                // the extra with the matching type.
                intent.putExtra("leaveSchoolId", item.optLong("id"));
                intent.putExtra("title", name);
                break;
            default:
                // 不是原生服务：用网页打开
                String url = item.optString("url");
                // Without a url there is no page to open, so nothing is started.
                if (url.length() == 0) {
                    return;
                }
                intent = new Intent(context, com.bellavo.gky.WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", name);
                break;
        }
        // A non-Activity context, such as the application, has no task to join, so startActivity
        // needs FLAG_ACTIVITY_NEW_TASK. Callers can also ask for a new task through isNewTask.
        if (isNewTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开一个资源：4 信息，5 服务，15 店铺，17 二手与失物，19 通用办事，21 招聘；其他的按服务打开(原生服务或网页)
     */
    public void openResource(Activity activity, int resourceType, JSONObject item) {
        // A null activity or item starts nothing.
        if (activity == null || item == null) {
            return;
        }
        String id = item.optString("id");
        Intent intent = null;
        switch (resourceType) {
            case 4:// 信息：图文样式(introStyleCode 2)用图片浏览，其他用详情页
                // introStyleCode defaults to 0 when absent, which picks the details page.
                if (item.optInt("introStyleCode", 0) == 2) {
                    intent = new Intent(activity, com.bellavo.gky.phaset.ImageTextActivity.class);
                } else {
                    intent = new Intent(activity, com.bellavo.gky.InformationDetailsActivity.class);
                }
                intent.putExtra("id", id);
                intent.putExtra("resouceType", 4);
                break;
            case 5:// 服务：取得服务后打开
                // Returns without calling startActivity here; opening is left to
                // ServicesDetailsDefinds.startGetServices.
                com.model.ServicesDetailsDefinds.getInstance().startGetServices(activity, id);
                return;
            case 15:// 店铺
                intent = new Intent(activity, com.bellavo.gky.store.StoreGoodsMoreDetailsActivity.class);
                intent.putExtra("shopId", id);
                break;
            case 17:// 二手与失物
                intent = new Intent(activity, com.bellavo.gky.SecondHandandLostDetailsActivity.class);
                intent.putExtra("goodsid", id);
                // The item's type defaults to 1 when absent, using the same numbers as the search
                // screen's nativeCode: 1 for second-hand, 2 for lost-and-found.
                intent.putExtra("nativeCode", item.optInt("type", 1));
                break;
            case 19:// 通用办事
                intent = new Intent(activity, com.bellavo.gky.phaset.unioffices.UniOfficesActivity.class);
                intent.putExtra("id", id);
                break;
            case 21:// 招聘
                intent = new Intent(activity, com.bellavo.gky.PublishRecruitDetailsActivity.class);
                intent.putExtra("id", id);
                break;
            default:
                // Any other resource type is treated as a service item and routed by its
                // nativeCode or url. Since an Activity is passed, no new task is forced.
                openNativeOrThirdWeb(activity, item, false);
                return;
        }
        activity.startActivity(intent);
    }

    /**
     * 打开一条消息的来源：来源是用户(有 nickName)时打开他的个人主页，否则打开资源
     */
    public void openResourceMsg(Activity activity, int fromResource, JSONObject item) {
        if (activity == null || item == null) {
            return;
        }
        // Only the presence of the nickName key is checked, not its value, so an item with an
        // empty nickName still opens a person page.
        if (item.has("nickName")) {
            Intent intent = new Intent(activity, com.bellavo.gky.PersonPageActivity.class);
            intent.putExtra("id", item.optString("id"));
            activity.startActivity(intent);
            return;
        }
        openResource(activity, fromResource, item);
    }

    /**
     * 打开保存的推送消息(友盟消息的 extra)：有 ownerResource 时按资源打开，否则按服务打开。打开后清除消息。
     * 启动页不处理，进入主页后再打开；按资源打开需要页面，不是页面时留到下一个页面显示时。
     */
    public void pushApplication(Context context) {
        // On the startup screen the saved message is left untouched, so a later call from another
        // screen can still open it.
        if (context == null || context instanceof com.bellavo.gky.StartupActivity) {
            return;
        }
        JSONObject extra;
        try {
            String pushMsg = SharedPreferenceHandler.getPushMsg(context);
            if (pushMsg == null || pushMsg.length() == 0) {
                return;
            }
            JSONObject msg = new JSONObject(pushMsg);
            // The payload may be wrapped in an extra object or be the extra itself; both shapes
            // are accepted.
            extra = msg.optJSONObject("extra");
            if (extra == null) {
                extra = msg;
            }
        } catch (Exception e) {
            // A message that can't be parsed is logged and left in preferences.
            e.printStackTrace();
            return;
        }
        boolean isResource = extra.has("ownerResource");
        // A resource needs an Activity to start from, so with any other context the message stays
        // saved for the next Activity.
        if (isResource && !(context instanceof Activity)) {
            return;
        }
        try {
            // The saved message is cleared before opening, so it is handled at most once even if
            // opening starts nothing.
            SharedPreferenceHandler.savePushMsg(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isResource) {
            openResource((Activity) context, extra.optInt("ownerResource"), extra);
        } else {
            // For services, a non-Activity context forces a new task.
            openNativeOrThirdWeb(context, extra, !(context instanceof Activity));
        }
    }

    /**
     * @return 校友圈列表(stumessage/*)的分页参数，每页 20 条
     */
    public HashMap<String, Object> getStumessageParams(int pageNo) {
        // The page size is fixed at 20, and pageNo is passed through unchanged.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        return params;
    }

    // ==== end i4 ====

    // ==== i5: 登录、注册、找回密码 ====

    /**
     * @return 图片验证码的地址：服务器地址 + user/getCode
     */
    public String getUserVerifyimageUrl() {
        // The server base URL from Task is joined directly to the method path of the get-code
        // task, with no separator added here.
        return Task.getServerUrl() + InterfaceNameHandler.getMethodName(TaskType.TaskOrMethod_UserGetCode);
    }

    /**
     * 发送手机验证码的参数
     *
     * @param imageCode 图片验证码
     * @param phone     手机号码
     * @param type      "1" 注册，"2" 绑定手机，"3" 找回密码
     */
    public HashMap<String, Object> getUserSendPhoneCodeParams(String imageCode, String phone, String type) {
        // type is sent as a string ("1", "2" or "3"), not as a number.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("imageCode", imageCode);
        params.put("phone", phone);
        params.put("type", type);
        return params;
    }

    /**
     * 手机号注册的参数
     */
    public HashMap<String, Object> getNewRegisterParams(String phone, String code) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }

    /**
     * 统一身份首次登录后激活账号的参数
     */
    public HashMap<String, Object> userThirdPartVerify(String account, String phone, String nickName, String code) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        params.put("phone", phone);
        params.put("nickName", nickName);
        params.put("code", code);
        return params;
    }
    // ==== end i5 ====

    // ==== i6: 个人中心、消息 ====

    /**
     * @return 登录用户的身份类型 userType(1 学生，2 老师 ...)，未登录时为 0
     */
    public int getUserType() {
        JSONObject userInfo = getUserInfoObj();
        // optInt gives 0 for a missing userType, the same value as logged out.
        return userInfo != null ? userInfo.optInt("userType") : 0;
    }

    /**
     * @return 登录用户是否已绑定学生身份(学生身份且已认证，verifyStatus 2)
     */
    public boolean isBindingStu() {
        JSONObject userInfo = getUserInfoObj();
        // Both userType 1 and verifyStatus 2 are required. Example: userType 1 with verifyStatus 1
        // returns false.
        return userInfo != null && userInfo.optInt("userType") == 1 && userInfo.optInt("verifyStatus") == 2;
    }
    // ==== end i6 ====

    // ==== i7: 公告、搜索、网页、评论 ====

    /**
     * 参数为 url 查询串(key=value&...，值已 URL 编码，如 getSecondHandSearch 的返回值)的请求：拆成参数后发起请求。
     * 参数类型为 Object，传 null 的调用仍选 Map 的那个
     */
    public void startTaskForResult(TaskType type, Object query, TaskListener listener) {
        // The leading "?" makes Uri parse the whole string as a query, and getQueryParameter then
        // decodes each value. Example: "key=a%20b&pageNo=1" becomes key "a b" and pageNo "1", with
        // every value a string.
        android.net.Uri uri = android.net.Uri.parse("?" + query);
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (String name : uri.getQueryParameterNames()) {
            // For a repeated name, getQueryParameter keeps only the first value.
            params.put(name, uri.getQueryParameter(name));
        }
        // params is a HashMap, so this calls the Map overload, not this method again.
        startTaskForResult(type, params, listener);
    }

    /**
     * 综合搜索：各类资源按类型分组返回
     */
    public HashMap<String, Object> getSearchAllParams(String key) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key", key);
        return params;
    }

    /**
     * 综合搜索的"查看更多"：只搜一类资源，每页 20 条
     */
    public HashMap<String, Object> getSearchMoreParams(String key, int pageNo, int resourceType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key", key);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        params.put("resourceType", resourceType);
        return params;
    }

    /**
     * 二手、失物招领、招聘搜索
     *
     * @param resourceType 17 二手/失物招领，21 招聘
     * @param secondOrLost 1 二手，2 失物招领，招聘为空串
     * @return url 查询串，交给 startTaskForResult(TaskType, Object, TaskListener)
     */
    public String getSecondHandSearch(String key, int pageNo, int pageSize, String resourceType, String secondOrLost) {
        // Uri.Builder encodes each value as it is added, and getEncodedQuery returns the joined,
        // still-encoded string that the Object overload decodes again. Example: key "a b", page 1,
        // size 20, type "17", secondOrLost "1" gives
        // key=a%20b&pageNo=1&pageSize=20&resourceType=17&type=1.
        android.net.Uri.Builder query = new android.net.Uri.Builder().appendQueryParameter("key", key)
                .appendQueryParameter("pageNo", String.valueOf(pageNo)).appendQueryParameter("pageSize", String.valueOf(pageSize))
                .appendQueryParameter("resourceType", resourceType);
        // The type parameter is left out entirely for a null or empty value, as for recruitment.
        if (secondOrLost != null && secondOrLost.length() > 0) {
            query.appendQueryParameter("type", secondOrLost);
        }
        return query.build().getEncodedQuery();
    }

    /**
     * 学校信息(新生须知等)
     *
     * @param type 1 新生须知
     */
    public HashMap<String, Object> getInformBook(int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        return params;
    }

    /**
     * @return 把 obj 放在最前面、后面接 list 各项的新数组(新发的评论显示在最上面)
     */
    public JSONArray insertStacktop(JSONArray list, JSONObject obj) {
        JSONArray joined = new JSONArray();
        // obj always goes first, and list itself is not changed. Example: list [b,c] with obj a
        // gives [a,b,c].
        joined.put(obj);
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                joined.put(list.opt(i));
            }
        }
        return joined;
    }
    // ==== end i7 ====

    // ==== i8: 离校 ====
    // ==== end i8 ====

    // ==== i9: 课表、考勤 ====
    /**
     * 选中日期所在的学期
     *
     * @param items 校历(attendance/getSchoolCalendar 的 items)，每项有 start_time、end_time(yyyy-MM-dd)
     * @param date  日期 yyyy-MM-dd
     * @return 包含该日期的学期在 items 中的位置；都不包含时为 0
     */
    public int getTramIndexWithDate(JSONArray items, String date) {
        // A null list or date returns 0 without parsing.
        if (items == null || date == null) {
            return 0;
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        try {
            // An unparsable date goes to the outer catch and returns 0.
            java.util.Date day = format.parse(date);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                try {
                    java.util.Date start = format.parse(item.optString("start_time"));
                    java.util.Date end = format.parse(item.optString("end_time"));
                    // Both ends are inclusive: a day equal to start_time or end_time counts as
                    // inside the term.
                    if (!day.before(start) && !day.after(end)) {
                        // If terms overlap, the first matching item in the array wins.
                        return i;
                    }
                } catch (java.text.ParseException e) {
                    // 这一项的日期不对，看下一项
                }
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // No match and bad input both return 0, the same value as a match on the first item.
        return 0;
    }
    // ==== end i9 ====

    // ==== i10: 报修 ====
    /**
     * 维修单列表(repair/repairOrdersList)
     *
     * @param type 维修单类型，null 时不传
     */
    public HashMap<String, Object> repairOrdersList(int pageNo, int pageSize, String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("type", type);
        return params;
    }

    /**
     * 巡检的维修单列表(repair/inspect/list)
     *
     * @param type   2 待维修，1 已维修
     * @param status 巡检状态
     */
    public HashMap<String, Object> repairOrdersList(int pageNo, int pageSize, String type, String status) {
        // Builds on the three-argument overload and adds status, so both lists share the page and
        // type keys.
        HashMap<String, Object> params = repairOrdersList(pageNo, pageSize, type);
        params.put("status", status);
        return params;
    }

    /**
     * 报修类别(type 1)或某类别下的故障类型(type 2，parentId 为类别 id)
     *
     * @param repairType 1 宿舍报修，2 公共报修
     */
    public HashMap<String, Object> repairFaultTypeInfo(String repairType, String type, String parentId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("repairType", repairType);
        params.put("type", type);
        params.put("parentId", parentId);
        return params;
    }

    /**
     * 同一宿舍、同一故障是否已有报修单
     */
    public HashMap<String, Object> repairIsRepairOrderExist(String dormitoryId, String faultTypeId, int repairType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dormitoryId", dormitoryId);
        params.put("faultTypeId", faultTypeId);
        params.put("repairType", repairType);
        return params;
    }

    /**
     * 提交报修单
     *
     * @param json {phone, dormitoryId, faultTypeId, faultTitle, faultRemark, repairType, imgs[]}
     */
    public HashMap<String, Object> repairSubmitOnlineRepair(String json) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The whole order is sent as one JSON string under the single key data.
        params.put("data", json);
        return params;
    }

    /**
     * 一张维修单(查看详情、撤销)
     */
    public HashMap<String, Object> getRepairOrderParams(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        return params;
    }

    /**
     * 维修人员提交处理结果
     *
     * @param json {orderId, repairRemark, repairStatus, imgs[]}
     */
    public HashMap<String, Object> getSubmitRepairStatusParams(String json) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("data", json);
        return params;
    }

    /**
     * 评价维修单(单项评分)
     */
    public HashMap<String, Object> getSubmitCommmentParams(long orderId, int evaluate, String evaluateContext) {
        // This overload sends a single evaluate score; the seven-argument overload below sends
        // separate scores plus images.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("evaluate", evaluate);
        params.put("evaluateContext", evaluateContext);
        return params;
    }

    /**
     * 评价维修单：维修质量、及时性、服务态度的星数，是否达标(2 是，1 否)，评价内容和图片
     *
     * @param evaluateImg 已上传图片的地址，逗号隔开
     */
    public HashMap<String, Object> getSubmitCommmentParams(long orderId, int evaluateEffect, int evaluateTime,
            int evaluateAttitude, int evaluateQuality, String evaluateContext, String evaluateImg) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("evaluateEffect", evaluateEffect);
        params.put("evaluateTime", evaluateTime);
        params.put("evaluateAttitude", evaluateAttitude);
        params.put("evaluateQuality", evaluateQuality);
        params.put("evaluateContext", evaluateContext);
        params.put("evaluateImg", evaluateImg);
        return params;
    }

    /**
     * 添加维修费用
     */
    public HashMap<String, Object> getRepairCostParams(long id, String moneyRemark, double money) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("moneyRemark", moneyRemark);
        params.put("money", money);
        return params;
    }

    /**
     * 支付网关页面(gethtml)的参数
     */
    public HashMap<String, Object> setGetWayTypeParams(String sign, String requestXml, String payType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sign", sign);
        // These keys use snake_case. getWay sends the same three keys, but its arguments come in
        // the order sign, payType, requestXml.
        params.put("request_xml", requestXml);
        params.put("pay_type", payType);
        return params;
    }
    // ==== end i10 ====

    // ==== i11: 商城 ====
    /**
     * @param showType 1 人气推荐(外卖)，2 特色文化
     * @return 推荐商品列表(customgoods/goodsList)的参数
     */
    public HashMap<String, Object> getMoreGoodsListParams(int showType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("showType", showType);
        return params;
    }

    /**
     * @return 团购订单详情(groupbuying/getOrderInfo)的参数
     */
    public HashMap<String, Object> getGroupBuyingGoodsInfo(long id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        return params;
    }

    /**
     * @return 取消商城订单(ShopAndOrders/cancelOrders)的参数
     */
    public HashMap<String, Object> shopAndOrdersCancelOrders(String orderNum, String reason) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderNum", orderNum);
        params.put("reason", reason);
        return params;
    }

    /**
     * 按订单号取支付参数(common/getPayTypeParams、orders/getPayTypeParams)
     *
     * @param orderNum     订单号
     * @param payType      支付方式
     * @param name         订单名称(费用类订单为费用类型)
     * @param resourceType 订单的资源类型(如一卡通 "1"、第三方服务 "3"、校园网 "99")，null 时不传
     */
    public HashMap<String, Object> getPayData(String orderNum, int payType, String name, String resourceType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderNum", orderNum);
        params.put("payType", payType);
        params.put("name", name);
        // resourceType is added only when it is not null; an empty string is still sent.
        if (resourceType != null) {
            params.put("resourceType", resourceType);
        }
        return params;
    }

    /**
     * 打开二维码或网页链接(accessresource://gotopage?type=..&id=..)指向的页面。
     * type 为 groupbuying 时 id 是团购券码：打开团购订单页核销该券；type 为数字时是资源类型，见 openResource。
     *
     * @param params 链接的全部参数
     * @param isScan 是否来自扫码
     */
    public void openQrcodeSources(Activity activity, HashMap<String, String> params, String type, String id, boolean isScan) {
        if (activity == null || type == null) {
            return;
        }
        // "groupbuying" is matched ignoring case. The id becomes the verify code for the group-buy
        // order screen, which is opened in QR mode.
        if ("groupbuying".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, com.bellavo.gky.store.groupbuy.GourpBuyOrderInfoActivity.class);
            intent.putExtra("QRcode", true);
            intent.putExtra("verifyCode", id);
            activity.startActivity(intent);
        } else if (type.matches("\\d+")) {// 数字 type 为资源类型：按资源打开
            // The item built here holds only id, so openResource uses its defaults for everything
            // else: introStyleCode 0 picks the details page for type 4, and type 1 is used for 17.
            openResource(activity, Integer.parseInt(type), new JSONObject(java.util.Collections.singletonMap("id", id)));
        }
    }

    // ==== end i11 ====

    // ==== i12: 一卡通、支付 ====
    /**
     * 通用的获取支付链接(common/getPayUrl)的参数
     *
     * @param type 缴费类型，校园网开通传 "0"
     */
    public HashMap<String, Object> getPayUrl(String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        return params;
    }

    /**
     * 购物车订单获取支付参数(orders/getPayTypeParams)的参数
     *
     * @param dealNumber 交易号
     * @param payType    支付方式
     * @param name       商品名称
     */
    public HashMap<String, Object> getShopCarPayData(String dealNumber, int payType, String name) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dealNumber", dealNumber);
        params.put("payType", payType);
        params.put("name", name);
        return params;
    }
    // ==== end i12 ====

    // ==== i13: 迎新 ====
    /**
     * 迎新环节列表(enrol/enrollist)的参数
     *
     * @param type 1 办理环节列表(报到流程页)，2 迎新首页
     */
    public HashMap<String, Object> getNewcomersEnrollist(int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        return params;
    }

    /**
     * 迎新环节信息(enrol/getEnrol)的参数
     *
     * @param id 环节 id
     */
    public HashMap<String, Object> getEnrolGetEnrolParams(String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        return params;
    }

    /**
     * 保存新生信息登记表(enrol/saveStudentInfo、enrol/saveStudentInfoNew)的参数
     *
     * @param items 登记表 json：{"student":{...},"family":...}
     */
    public HashMap<String, Object> getEnrolSaveStudentInfoParams(String items) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("items", items);
        return params;
    }

    /**
     * 绿色通道、延迟报到申请(greenChannel/save)的参数
     *
     * @param phone   联系电话
     * @param reason  申请原因
     * @param type    1 绿色通道，2 延迟报到
     * @param content 绿色通道为缓交金额，延迟报到为预计报到时间
     */
    public HashMap<String, Object> getGreenChannelSaveParams(String phone, String reason, int type, String content) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("reason", reason);
        params.put("type", type);
        params.put("content", content);
        return params;
    }

    /**
     * 专业分流确认(enrol/professionBeSure)的参数
     *
     * @param zydm 所选专业的代码(enrol/professionList 中的 ZYDM)
     */
    public HashMap<String, Object> enrolProfessionBeSure(String zydm) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The key is the upper-case ZYDM that the server uses in its profession list.
        params.put("ZYDM", zydm);
        return params;
    }

    /**
     * 宿舍确认(enrol/roomBeSure)的参数
     *
     * @param roomId 分配的宿舍的 id(enrol/roomList 中 info 的 id)
     */
    public HashMap<String, Object> enrolRoomBeSure(String roomId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roomId", roomId);
        return params;
    }

    /**
     * 获取支付方式(getway)的参数，取自 common/getPayUrl 应答的 items
     */
    public HashMap<String, Object> getWay(String sign, String payType, String requestXml) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sign", sign);
        // Same keys as setGetWayTypeParams, but here payType comes before requestXml in the
        // argument list.
        params.put("pay_type", payType);
        params.put("request_xml", requestXml);
        return params;
    }
    // ==== end i13 ====

    // ==== i14: 证书考试中心 ====
    /**
     * 证件服务中心首页(campus/mergeCampus)的参数
     *
     * @param id 服务中心的 id
     */
    public HashMap<String, Object> campusMergeCampus(String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        return params;
    }

    /**
     * 报名/培训工作列表(campus/mergeCommonWorkList)的参数
     *
     * @param id       服务项的 resourcesId
     * @param pageNo   页码
     * @param pageSize 每页条数
     */
    public HashMap<String, Object> mergeCommonWorkList(String id, int pageNo, int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // id is the service item's resourcesId, not the center's own id used by campusMergeCampus.
        params.put("id", id);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }

    /**
     * 我的考试培训记录(campus/examTrainingRecords)的参数
     */
    public HashMap<String, Object> examTrainingRecords(int pageNo, int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }

    /**
     * 我的心理咨询预约记录(campus/examPsychologicalRecords)的参数
     */
    public HashMap<String, Object> examPsychologicalRecords(int pageNo, int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }
    // ==== end i14 ====

    // ==== i15: 通用办事 ====
    // ==== end i15 ====

    // ==== i16: 餐具回收 ====
    // ==== end i16 ====
}
