/*
 * Shows the signed-in teacher's courses for one date, fetched from the server, and lets the user
 * pick another date from a pop-up school calendar or open a course's attendance screen. onCreate
 * makes the first request with no date, and the reply's "date" becomes mSelectTime. Later requests
 * and the item click both reuse that value. The calendar is fetched only on the first tap of the
 * date bar; its reply fills mCalendarItmes and calls selectTime again to show the pop-up. Both
 * network tasks report back through taskStarted and taskFinished, which show and hide the progress
 * dialog around each request.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.bellavo.gky.attendance.adapter.CourseMsgAdapter;
import com.bellavo.gky.attendance.view.calendar.PopCalendarView;
import com.bellavo.gky.attendance.view.calendar.PopCalendarView.PopCalendarViewListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseArrangementActivity extends BaseActivity {

    private CourseMsgAdapter adapter;
    private ListView         listView;
    PopCalendarView          mPopCalendarView;
    /**
     * Date being shown. It is null until the first home reply, after which refreshView sets it to
     * the server's "date" and the calendar callback replaces it.
     */
    private String           mSelectTime;
    /**
     * School calendar terms. It stays null until the calendar task returns; each element supplies
     * the "xn" and "xq" values sent with requests.
     */
    private JSONArray        mCalendarItmes;
    /**
     * Index into mCalendarItmes of the chosen term. It is first derived from mSelectTime when the
     * pop-up is built, then updated by onChangeTerm.
     */
    private int              mSelecedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_arrangement);
        setTitleText("课程安排");
        // initView must run before initEvent, because initEvent attaches the click listener to the
        // listView created in initView.
        initView();
        initEvent();
        loadData();
    }

    private void initEvent() {
        findViewById(R.id.btn_history).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseArrangementActivity.this, CourseHistoryActivity.class));
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int postion, long arg3) {
                // Adapter items are JSONObjects, so each row's course name, class and period
                // fields can be read straight from the clicked item.
                JSONObject obj = (JSONObject) adapter.getItem(postion);
                Intent intent = new Intent(CourseArrangementActivity.this, CourseTeacherMsgAttendanceActivity.class);
                intent.putExtra("kcmc", obj.optString("kcmc"));
                intent.putExtra("skbj", obj.optString("skbj"));
                intent.putExtra("djj", obj.optString("djj"));
                //选中时间
                intent.putExtra("selectTime", mSelectTime);
                // Both checks are needed. After the first home reply mSelectTime is set, but
                // mCalendarItmes stays null until the date bar has been tapped, so "xn" and "xq"
                // are left out until then.
                if(mSelectTime != null && mCalendarItmes != null){
                    JSONObject calendarItem = mCalendarItmes.optJSONObject(mSelecedIndex);
                    intent.putExtra("xn",calendarItem.optString("xn"));
                    intent.putExtra("xq",calendarItem.optString("xq"));
                }
                
                intent.putExtra("teacherCourseId", obj.optString("teacherCourseId"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        // Dismisses the pop-up before the activity goes away, so its window is not left showing;
        // clearing the field stops later code from reusing it.
        if (mPopCalendarView != null) {
            mPopCalendarView.dismiss();
            mPopCalendarView = null;
        }
        super.finish();
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The first load sends no parameters, which lets the server choose the date. The only
        // other caller is the pop-up's select callback, which exists only once mCalendarItmes is
        // loaded, so the term lookup below has data.
        if (mSelectTime != null) {
            params.put("date", mSelectTime);
            JSONObject calendarItem = mCalendarItmes.optJSONObject(mSelecedIndex);
            params.put("xn", calendarItem.optString("xn"));
            params.put("xq", calendarItem.optString("xq"));
        }
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceTeacherHome, params, this);
    }

    private void initView() {
        // User info is stored as a JSON string. If it fails to parse, data stays null and the name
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
        listView = (ListView) findViewById(R.id.prlv_course_arrangement);
        adapter = new CourseMsgAdapter(this);
        listView.setAdapter(adapter);
    }

    private void selectTime() {
        // On the first tap, the calendar is requested and the method returns. taskFinished calls
        // selectTime again once the reply has items, so a reply without items leaves the pop-up
        // closed and the next tap fetches again.
        if (mCalendarItmes == null) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceGetSchoolCalendar, null, this);
            return;
        }
        // The pop-up is built once and then reused, so later taps reshow it with the term and
        // listener set up the first time.
        if (mPopCalendarView == null) {
            mPopCalendarView = new PopCalendarView(this);
            mPopCalendarView.setListener(new PopCalendarViewListener() {

                @Override
                public void onSelectListener(String date) {
                    mSelectTime = date;
                    loadData();
                }

                @Override
                public void onChangeTerm(int index) {
                    mSelecedIndex = index;
                }
            });
            mSelecedIndex = DataLoader.getInstance().getTramIndexWithDate(mCalendarItmes, mSelectTime);
            mPopCalendarView.setmSelectTime(mSelectTime);
            mPopCalendarView.setItems(mCalendarItmes);
            mPopCalendarView.setCurrentTerm(mSelecedIndex);
        }
        // mMainLayout comes from BaseActivity and anchors the pop-up to the bottom of the screen.
        mPopCalendarView.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    private void refreshView(JSONObject data) {
        // The server's date overrides the local selection, so the label always shows the date the
        // list belongs to.
        mSelectTime = data.optString("date");
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(mSelectTime);
        // The date bar only gets its click listener after a home reply arrives, so it cannot be
        // tapped before then. Each refresh replaces the listener with an identical one.
        findViewById(R.id.time_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTime();
            }
        });

        listView.setVisibility(View.VISIBLE);
        JSONArray items = data.optJSONArray("items");
        // A non-empty array fills the adapter. An empty one hides the list and shows the
        // no-arrangement text instead.
        if (items.length() > 0) {
            findViewById(R.id.tv_course_no_arrangement).setVisibility(View.GONE);
            adapter.setData(items);
        } else {
            findViewById(R.id.tv_course_no_arrangement).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void taskStarted(TaskType task) {
        super.taskStarted(task);
        // Runs for every task, including the calendar fetch, so both requests share the same
        // progress dialog.
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType task, Object result, boolean isCancel) {
        super.taskFinished(task, result, isCancel);
        removeDialogCustom();
        // The dialog has already been removed, so a null result just ends handling without any
        // message.
        if (result == null) {
            return;
        }
        // Server or network failures arrive as an Error object; its message is shown in a short
        // toast.
        if (result instanceof Error) {
            Error error = (Error) result;
            String errorString = error.getMessage();
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply that is not valid JSON has only its stack trace printed, and the screen is left
        // unchanged.
        if (jsonObj == null) {
            return;
        }
        switch (task) {
            case TaskOrMethod_GKY_AttendanceGetSchoolCalendar:
                // A missing "items" key leaves mCalendarItmes null, so the next selectTime call
                // requests the calendar again.
                mCalendarItmes = jsonObj.optJSONArray("items");
                if (mCalendarItmes != null) {
                    selectTime();
                }
                break;

            case TaskOrMethod_GKY_AttendanceTeacherHome:
                refreshView(jsonObj);
                break;

            default:
                break;
        }
    }
}
