/*
 * Shows a counselor the students absent on one date, fetched from the server, with a pop-up school
 * calendar for choosing another date. Each row can start a phone call, and a view handler opens
 * the counselor's class list. The date and term flow works as on the teacher's course screen: the
 * first request sends no date, the reply's "date" becomes mSelectTime, and the calendar is fetched
 * on the first tap of the date bar. Replies are mapped with Gson into StudentLeaveEntity before
 * the list is filled.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.PullToRefreshListView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.StudentLeaveAdapter;
import com.bellavo.gky.attendance.view.calendar.PopCalendarView;
import com.bellavo.gky.attendance.view.calendar.PopCalendarView.PopCalendarViewListener;
import com.bellavo.gky.entity.StudentLeaveEntity;
import com.bellavo.gky.entity.StudentLeaveEntity.ItemsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseLeaveToday extends BaseActivity {

    private PullToRefreshListView listview;
    private StudentLeaveAdapter   adapter;
    private PopCalendarView       mPopCalendarView;
    /**
     * Index into mCalendarItmes of the chosen term. It is derived from mSelectTime when the pop-up
     * is built and updated by onChangeTerm.
     */
    private int                   mSelecedIndex;
    /**
     * Null until the first reply; after that it holds the date the list belongs to.
     */
    private String                mSelectTime;
    /**
     * Null until the calendar task returns items; each element supplies "xn" and "xq".
     */
    private JSONArray             mCalendarItmes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_leave_today);
        setTitleText("当日缺勤学生");
        initView();
        loadData();

    }

    @Override
    public void finish() {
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

    private void initView() {
        listview = (PullToRefreshListView) findViewById(R.id.ptrlv_course_leave_today);
        adapter = new StudentLeaveAdapter(this);
        // When a row's phone control is tapped, Utils.call is invoked with that row's number and
        // mContext from BaseActivity.
        adapter.setmPhoneClick(new StudentLeaveAdapter.OnPhoneCheckListener() {

            @Override
            public void OnPhoneCheckListener(String tel) {
                Utils.call(mContext, tel);
            }
        });
        listview.setAdapter(adapter);
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The first call sends no parameters, so the server picks the date. The only later caller
        // is the pop-up's select callback, which exists only after mCalendarItmes is loaded.
        if (mSelectTime != null) {
            params.put("date", mSelectTime);
            JSONObject calendarItem = mCalendarItmes.optJSONObject(mSelecedIndex);
            params.put("xn", calendarItem.optString("xn"));
            params.put("xq", calendarItem.optString("xq"));
        }

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceCounselorHome, params, this);
    }

    /**
     * It is public and takes a View, the signature the layout onClick attribute needs; nothing in
     * this class calls it.
     */
    public void viewClass(View v) {
        startActivity(new Intent(this, CourseFDYClassActivity.class));
    }

    private void selectTime() {
        // On the first tap, the calendar is requested and the method returns. taskFinished calls
        // selectTime again once items arrive.
        if (mCalendarItmes == null) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceGetSchoolCalendar, null, this);
            return;
        }
        // The pop-up is built and configured once; later taps only reshow it.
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
            // The starting term is the one that getTramIndexWithDate finds for the current date.
            mSelecedIndex = DataLoader.getInstance().getTramIndexWithDate(mCalendarItmes, mSelectTime);
            mPopCalendarView.setmSelectTime(mSelectTime);
            mPopCalendarView.setItems(mCalendarItmes);
            mPopCalendarView.setCurrentTerm(mSelecedIndex);
        }
        mPopCalendarView.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }


    private void refreshView(JSONObject object) {
        mSelectTime = object.optString("date");
        ((TextView) findViewById(R.id.title_tv)).setText(mSelectTime);
        // The date bar becomes clickable only after a reply arrives; each refresh replaces the
        // listener with an identical one.
        findViewById(R.id.time_select_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTime();
            }
        });
        Gson gson = new Gson();
        // Gson maps the whole reply object, and the list comes from its items.
        StudentLeaveEntity entity = gson.fromJson(object.toString(), StudentLeaveEntity.class);
        List<ItemsBean> items = entity.getItems();


        // Both views are hidden first and then exactly one is shown: the list when items is
        // non-null and non-empty, the empty view otherwise.
        findViewById(R.id.emptyview).setVisibility(View.GONE);
        findViewById(R.id.ptrlv_course_leave_today).setVisibility(View.GONE);

        if (items != null && items.size() > 0) {
            adapter.setData(entity.getItems());
            findViewById(R.id.ptrlv_course_leave_today).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        }
        // The bottom bar is shown only after the first reply, whatever the item count.
        findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
    }

    @Override
    public void taskStarted(TaskType task) {
        super.taskStarted(task);
        // Runs for both the absence and calendar tasks, so they share one progress dialog.
        showDialogCustom(1001);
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
                // A missing "items" key leaves the calendar null, so the next tap requests it
                // again.
                mCalendarItmes = jsonObj.optJSONArray("items");
                if (mCalendarItmes != null) {
                    selectTime();
                }
                break;
            case TaskOrMethod_GKY_AttendanceCounselorHome:
                refreshView(jsonObj);
                break;

            default:
                break;
        }
    }
}
