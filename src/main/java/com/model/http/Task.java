/*
 * Sends one form POST per Task on a shared thread pool and delivers the reduced answer on the main
 * thread. start() calls taskStarted on the caller's thread and then queues run(). run() calls
 * request() on a worker thread. request() builds the address from getServerUrl() plus the
 * interface path, sends mParams with encode(), and reduces the JSON reply to its data, an Error,
 * or null. The result is then posted to DataLoader.saveResult and to taskFinished with
 * isLoadFromCache false. setApplicationContext must be called before any request, because
 * getServerUrl and the header lookup both read the static context.
 */
package com.model.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bellavo.gky.R;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次网络请求：参数以表单 POST 到 服务器地址 + 接口路径，在后台线程执行，结果回到主线程交给 TaskListener。
 * 服务器的应答为 {"success":true,"data":...} 或 {"success":false,"message":"..."}，
 * 账号在其他设备登录时失败的应答带 "singlePoint":true。
 */
public class Task implements Runnable {

    /** 服务器地址的设置：SharedPreferences 的 "Server" 中的 "url"，没有时用 R.string.server_url */
    public static final String PREFS_SERVER = "Server";
    public static final String KEY_SERVER_URL = "url";

    /**
     * Shared by every Task. It is set only through setApplicationContext and is read by
     * getServerUrl and request().
     */
    private static Context mContext;
    /**
     * A cached pool reuses an idle thread or creates a new one, so concurrent requests do not wait
     * for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final TaskType mType;
    private final Map<String, ?> mParams;
    private final TaskListener mListener;
    /**
     * Bound to the main looper, so run() can hand the result back to the UI thread from any
     * worker.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    public static String getServerUrl() {
        String url = mContext.getSharedPreferences(PREFS_SERVER, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
        return url != null ? url : mContext.getString(R.string.server_url);
    }

    Task(TaskType type, Map<String, ?> params, TaskListener listener) {
        mType = type;
        mParams = params;
        mListener = listener;
    }

    /**
     * TaskListener promises main-thread callbacks, and taskStarted runs on the thread that calls
     * start(), so call start() from the main thread.
     */
    void start() {
        if (mListener != null) {
            mListener.taskStarted(mType);
        }
        EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        final Object result = request();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // saveResult runs before the listener, and it also runs for an Error result or a
                // null result.
                DataLoader.getInstance().saveResult(mType, mParams, result);
                if (mListener != null) {
                    mListener.taskFinished(mType, result, false);
                }
            }
        });
    }

    /**
     * @return 应答的 data(JSONObject、JSONArray 或文本 String；没有 data 时为空的 JSONObject)，失败的应答为 Error，读不到应答为 null
     */
    private Object request() {
        HttpURLConnection conn = null;
        try {
            // 接口路径相对于服务器地址，个别路径以 "/" 开头
            String path = InterfaceNameHandler.getMethodName(mType).replaceFirst("^/", "");
            // Because of the replaceFirst above, "/user/login" and "user/login" both produce the
            // same URL.
            conn = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String userId = SharedPreferenceHandler.getXPSUserId(mContext);
            // The user id and token headers are sent only when a non-empty user id is stored.
            // Otherwise the request goes out without them.
            if (userId != null && userId.length() > 0) {
                conn.setRequestProperty("XPS-UserId", userId);
                conn.setRequestProperty("XPS-Token", SharedPreferenceHandler.getXPSToken(mContext));
            }
            OutputStream out = conn.getOutputStream();
            out.write(encode(mParams).getBytes("UTF-8"));
            out.close();

            // For status 400 and above the error stream is read, so the server's JSON failure
            // message can still be parsed.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(new JSONTokener(body.toString("UTF-8")));
            // optBoolean returns false when "success" is missing, so a reply without that field
            // counts as a failure.
            if (!answer.optBoolean("success")) {
                if (answer.optBoolean("singlePoint")) {
                    // 账号已在其他设备登录：通知页面单点登录失败(消息 24)
                    EventManager.getInstance().sendMessage(24, answer.optString("message"));
                }
                // The Error is returned as a value, not thrown. A missing "message" gives an empty
                // text.
                return new Error(answer.optString("message"));
            }
            Object data = answer.opt("data");
            // A number, a boolean, JSONObject.NULL or a missing "data" all become an empty
            // JSONObject. For example, {"success":true,"data":5} yields {}.
            return data instanceof JSONObject || data instanceof org.json.JSONArray || data instanceof String ? data : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (timeout, I/O error, or a body that is not JSON) becomes null, which the
            // listener treats as no reply.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Entries with a null value are skipped, and a null map gives an empty body. Values go through
     * String.valueOf. For example, {"a":"x y","b":null} encodes to "a=x+y".
     */
    private static String encode(Map<String, ?> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return form.toString();
    }
}
