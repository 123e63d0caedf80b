package com.model.http;

/**
 * 网络请求的回调，三个方法都在主线程上调用
 */
public interface TaskListener {

    void taskStarted(TaskType type);

    /**
     * @param result 接口返回的数据(JSONObject 或 JSONArray)；请求失败时为带服务器提示的 Error；读不到应答时为 null
     */
    void taskFinished(TaskType type, Object result, boolean isLoadFromCache);

    void taskIsCanceled(TaskType type);
}
