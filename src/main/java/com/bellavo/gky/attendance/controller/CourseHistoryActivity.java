/*
 * Shows the signed-in teacher's past teaching records. The header name comes from the user info
 * stored on the device, and one history request keyed by the stored user id is sent in onCreate.
 * taskFinished parses the reply and hands its "items" array to the adapter. Tapping a row opens
 * the detail screen with that row's course, class and attendance percentage.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.adapter.CourseClassMsgAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHistoryActivity extends BaseActivity {

    private CourseClassMsgAdapter adapter;
    private ListView              listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_history);
        setTitleText("授课信息");
        initView();
        initEvent();
        loadData();
    }

    private void initView() {
        // Stored user info is a JSON string. If it fails to parse, data stays null and the name
        // label is set to an empty string.
        String userInfo = SharedPreferenceHandler.getUserInfo(this);
        JSONObject data = null;
        try {
            data = new JSONObject(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String teacherName = data != null ? data.optString("xm") : "";
        ((TextView) this.findViewById(R.id.tv_teacher_name)).setText(teacherName);
        // initView must run before initEvent, because initEvent attaches the click listener to
        // this listView.
        listView = (ListView) findViewById(R.id.prlv_course_arrangement);
        adapter = new CourseClassMsgAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initEvent() {
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Adapter items are JSONObjects. Unlike the counselor screen, no "type" extra is
                // sent with the intent.
                JSONObject obj = (JSONObject) adapter.getItem(pos);
                Intent intent = new Intent(CourseHistoryActivity.this, CourseMsgDetailActivity.class);
                intent.putExtra("skbj", obj.optString("skbj"));
                intent.putExtra("kcmc", obj.optString("kcmc"));
                intent.putExtra("attendancePercent", obj.optString("attendancePercent"));
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        // The dialog is shown here because taskStarted is not overridden; taskFinished removes it
        // whatever the outcome.
        showDialogCustom(1001);
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id comes from shared preferences and is the request's only parameter.
        params.put("userId", SharedPreferenceHandler.getXPSUserId(this));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceTeacherHistory, params, this);
    }

    @Override
    public void taskFinished(TaskType task, Object result, boolean isCancel) {
        super.taskFinished(task, result, isCancel);
        removeDialogCustom();
        // A null result ends handling silently. An Error result has its message shown in a short
        // toast.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Error error = (Error) result;
            String errorString = error.getMessage();
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonObj = null;
        switch (task) {
            case TaskOrMethod_GKY_AttendanceTeacherHistory:
                try {
                    // If the JSON fails to parse, only the stack trace is printed and the list
                    // keeps its current contents.
                    jsonObj = new JSONObject(result.toString());
                    refreshView(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    private void refreshView(JSONObject data) {
        // optJSONArray returns null when "items" is missing or is not an array, and that value is
        // passed to setData unchanged.
        JSONArray items = data.optJSONArray("items");
        adapter.setData(items);
    }

}
