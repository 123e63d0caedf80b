/*
 * A paged list of one course's attendance entries for a student, opened with the extras isTeacher,
 * type, skbj, xh, course and teacherName. A refresh asks for page 1 and replaces the data, and a
 * load-more asks for the next page and appends to it. Both go through requestTask, and their
 * results arrive in taskFinished. mIsReadMore carries the mode from request to result, and a
 * failed load-more moves the page number back. The teacher flag picks which of two task types is
 * called.
 */
package com.bellavo.gky.attendance.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceStudentDetailMoreAcitvity extends ListViewPullActivity {
    LinearLayout mHeaderView;
    /**
     * Rows requested per page. The same value is the threshold for offering another page.
     */
    private static final int PageSize = 20;
    private int mPageNo = 1;
    /**
     * True only between a load-more request and the handling of its result, where it picks append
     * over replace.
     */
    private boolean mIsReadMore = false;
    boolean mIsTeacher;
    int mType;
    String mSKBJ;
    String mXH;
    private JSONArray mListData;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulltolistview);
        setTitleText(R.string.attendance);
        Bundle bundle = getIntent().getExtras();
        mIsTeacher = bundle.getBoolean("isTeacher");
        mType = bundle.getInt("type");
        mSKBJ = bundle.getString("skbj");
        mXH = bundle.getString("xh");
        mListView.startRefresh();
    }

    @Override
    public void getHeaderView(){
        // The header shows the course and teacher passed in the extras. A missing extra leaves the
        // layout's own text.
        mHeaderView = (LinearLayout)View.inflate(this, R.layout.attendance_student_detail_more_header_view, null);
        mListView.addHeaderView(mHeaderView);
        Bundle bundle = getIntent().getExtras();
        TextView contentTitleTv = (TextView) mHeaderView.findViewById(R.id.course_tv);
        String course = bundle.getString("course");
        if(course != null){
            contentTitleTv.setText(course);
        }
        TextView teacherNameTv = (TextView) mHeaderView.findViewById(R.id.teachername_tv);
        String teacherName = bundle.getString("teacherName");
        if(teacherName != null){
            teacherNameTv.setText(teacherName);
        }
    }

    @Override
    public void getAdapter(){
        mListAdapter = new MyBaseAdapter(this) {

            @Override
            public int getCount(){
                // Reports no rows until the first successful response sets mListData.
                return mListData==null?0:mListData.length();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                ViewHanlder vh;
                if(convertView == null){
                    convertView = View.inflate(AttendanceStudentDetailMoreAcitvity.this, R.layout.attentance_student_detail_more_cell, null);
                    vh = new ViewHanlder();
                    vh.content_tv = (TextView)convertView.findViewById(R.id.content_tv);

                    convertView.setTag(vh);
                }else{
                    vh = (ViewHanlder)convertView.getTag();
                }

                // Each array entry is shown as plain text. optString turns a non-string entry into
                // its text form.
                String content = mListData.optString(position);

                vh.content_tv.setText(content);
                return convertView;
            }
        };
    }

    @Override
    public void OnRefreshListener() {
        // Refresh restarts at page 1 and clears mIsReadMore, so the result replaces the list.
        mPageNo = 1;
        mIsReadMore = false;
        requestTask();
    }

    @Override
    public void OnRemoreListener() {
        // The page number rises before the request. After page 1 has loaded, a load-more asks for
        // page 2, and on failure taskFinished sets it back to 1.
        mPageNo = mPageNo + 1;
        mIsReadMore = true;
        requestTask();
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

    }

    private void requestTask() {
        HashMap<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("pageNo", mPageNo);
        parameterMap.put("pageSize", PageSize);
        parameterMap.put("status", mType);
        parameterMap.put("xh", mXH);
        // skbj is sent only when the opener supplied one, while xh is always put, even when null.
        if(mSKBJ != null)
        	parameterMap.put("skbj", mSKBJ);

        DataLoader.getInstance().startTaskForResult((mIsTeacher? TaskType.TaskOrMethod_GKY_attendanceTeacherGetStudentAttendanceDetails : TaskType.TaskOrMethod_GKY_attendanceCounselorGetStudentAttendanceDetails), parameterMap, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result,
                             boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);

        // The pull or load indicator is closed on every result, including failures and empty ones.
        if (mListView != null) {
            mListView.complete();
        }

        // A failed load-more returns to the previous page so the same page is requested again.
        if (mIsReadMore && (result == null || result instanceof Error || result instanceof Exception || result instanceof String)) {
            mPageNo = mPageNo - 1;
            mIsReadMore = false;
        }

        // A null result ends the handling silently, after any page rollback above.
        if (result == null) {
            return;
        }

        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Toast.makeText(this, ((String) result), Toast.LENGTH_SHORT).show();
            return;
        }

        if (result instanceof JSONObject) {
            JSONObject myObj = (JSONObject) result;
            if (!mIsReadMore) {
                // On a refresh, a missing or empty list shows a dialog whose confirm button closes
                // this screen. On a load-more this check is skipped.
                if (!myObj.has("studentAttendancesList") || myObj.optJSONArray("studentAttendancesList").length() <= 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceStudentDetailMoreAcitvity.this);
                    builder.setMessage(getString(R.string.no_data_inmediatery));
                    builder.setPositiveButton(getString(R.string.confirm), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AttendanceStudentDetailMoreAcitvity.this.finish();
                        }
                    });
                    builder.create().show();
                    return;
                }

            }
            JSONArray total = myObj.optJSONArray("studentAttendancesList");
            // More is offered only when the page came back full: with PageSize 20, 20 entries
            // enable it and 7 disable it.
            if (total != null && total.length() > (PageSize - 1)) {
                mListView.setRemoreable(true);
            } else {
                mListView.setRemoreable(false);
            }

            // A refresh replaces the list. A load-more joins the new page onto the existing rows
            // and clears the flag.
            if (!this.mIsReadMore) {
                this.mListData = total;
            } else {
                this.mIsReadMore = false;
                this.mListData = DataLoader.getInstance().joinJSONArray(this.mListData, total);
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            // A result of any other type turns load-more off and keeps the current rows.
            mListView.setRemoreable(false);
        }
    }

    /**
     * Holds the cell's text view as the row tag, so recycled rows skip findViewById.
     */
    class ViewHanlder{
        TextView content_tv;
    }
}
