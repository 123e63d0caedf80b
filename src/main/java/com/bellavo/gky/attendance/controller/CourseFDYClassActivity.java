/*
 * Lists the classes a counselor leads, loaded once in onCreate, and opens a detail screen when a
 * class is tapped. loadData shows the progress dialog and taskFinished removes it. For the
 * counselor task, taskFinished then parses the reply and passes it to refreshView, which fills the
 * header labels and gives the class list to the adapter.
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

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.adapter.CourseFDYClassAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseFDYClassActivity extends BaseActivity {

    private CourseFDYClassAdapter adapter;
    private ListView              listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_fdy_class);
        setTitleText("带班情况");
        initView();
        initEvent();
        loadData();
    }

    private void initEvent() {
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The class name goes in the "kcmc" extra, the key course screens use for a name,
                // and "type" is fixed to "fdy". The class code travels as "bjdm".
                JSONObject obj = (JSONObject) adapter.getItem(position);
                Intent intent = new Intent(CourseFDYClassActivity.this, CourseMsgDetailActivity.class);
                intent.putExtra("kcmc", obj.optString("bjmc"));
                intent.putExtra("bjdm", obj.optString("bjdm"));
                intent.putExtra("type", "fdy");
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        // This class does not override taskStarted, so the dialog is shown here before the request
        // starts.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceCounselorClassesInfo, null, this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.prlv_course_arrangement);
        adapter = new CourseFDYClassAdapter(this);
        listView.setAdapter(adapter);

    }

    private void refreshView(JSONObject data) {
        // The reply nests everything inside the "items" object: "fdyxm" fills the name label,
        // "fdyxb" the second label, and "bjs" holds the class rows.
        JSONObject items = data.optJSONObject("items");
        ((TextView) findViewById(R.id.tv_teacher_name)).setText(items.optString("fdyxm"));
        ((TextView) findViewById(R.id.tv_zhuanye)).setText(items.optString("fdyxb"));
        JSONArray bjs = items.optJSONArray("bjs");
        // Runs only once per activity, because loadData is called only from onCreate.
        adapter.addData(bjs);

    }

    @Override
    public void taskFinished(TaskType task, Object result, boolean isCancel) {
        super.taskFinished(task, result, isCancel);
        removeDialogCustom();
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
        // Only the counselor task is expected; any other task is ignored after the dialog is
        // removed.
        switch (task) {
            case TaskOrMethod_GKY_AttendanceCounselorClassesInfo:
                try {
                    // If the JSON fails to parse, only the stack trace is printed and refreshView
                    // is skipped, so the list stays empty.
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
}
