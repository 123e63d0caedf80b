package com.model.http;

import android.content.Context;

import java.util.Map;

/**
 * 网络请求的入口和与接口数据相关的公共方法
 */
public class DataLoader {

    private static DataLoader mInstance;
    private static Context mContext;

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
        new Task(type, params, listener).start();
    }
}
