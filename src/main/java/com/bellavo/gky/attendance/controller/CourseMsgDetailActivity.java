/*
 * Shows attendance statistics for a course as a list of student rows, in one of two modes chosen
 * by the "type" extra. With type "fdy" (isCounselor) one request by bjdm loads the whole list and
 * the rate, and load-more is off. Otherwise the teacher history is fetched page by page with
 * pageNum and pageSize, and each load-more call appends the next page. taskFinished parses each
 * result and appends its items through refreshView, which turns load-more off once a page comes
 * back short. Tapping a row opens that student's attendance detail.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.adapter.CourseClassMsgDetailAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程考勤详细
 *
 */
public class CourseMsgDetailActivity extends BaseActivity implements PullToRefreshListView.OnRemoreListener, CourseClassMsgDetailAdapter.onCellClickCallback{

    private PullToRefreshListView listView;
    private CourseClassMsgDetailAdapter adapter;
    
    /**
     * Page length sent with each teacher request and compared in refreshView to find the last
     * page; pageNum starts at 1.
     */
    private int pageSize = 10;
    private int pageNum = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_msg_detail);
        setTitleText("考勤统计");
        
        initView();
        initEvent();
        loadData();
        
    }
    
    private void initView() {
        
        ((TextView) findViewById(R.id.tv_course_name)).setText(getIntent().getStringExtra("kcmc"));
        
        // A missing type extra falls to the else branch, so only a type other than fdy shows the
        // plain rate label; counselor mode or no type shows the attendancePercent extra.
        if (getIntent().hasExtra("type") && !getIntent().getStringExtra("type").equalsIgnoreCase("fdy")) {
        	((TextView) findViewById(R.id.tv_attendance_rate)).setText("出勤率:");
        } else {
        	((TextView) findViewById(R.id.tv_attend_rate)).setText(getIntent().getStringExtra("attendancePercent"));
        }
        
        listView = (PullToRefreshListView) findViewById(R.id.prlv_course_arrangement);
        
        adapter = new CourseClassMsgDetailAdapter(this);
        adapter.setOnCellClickCallback(this);
        listView.setAdapter(adapter);
    }
    
    private void initEvent() {
        listView.setRemoreable(true);
        listView.setOnRemoreListener(this);
        
        if (getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("fdy")) {
        	// Counselor data comes in one request, so load-more is switched off.
        	listView.setRemoreable(false);
        }
        
    }
    
    private boolean isCounselor() {
    	return getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("fdy");
    }
    
    private void loadData() {
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (isCounselor()) {
        	// String concatenation turns a missing bjdm extra into the text null.
        	params.put("bjdm", ""+getIntent().getStringExtra("bjdm"));
        	DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceCounselorClassInfo, params, CourseMsgDetailActivity.this);
        } else {
        	params.put("userId", SharedPreferenceHandler.getXPSUserId(this));
        	params.put("skbj", getIntent().getStringExtra("skbj"));
        	// The counter advances only once a page has been received, so a repeated load after a
        	// failure asks for the same page.
        	params.put("pageNum", ""+pageNum);
        	params.put("pageSize", ""+pageSize);
        	DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceTeacherHistoryDetails, params, CourseMsgDetailActivity.this);
        }
    }

    @Override
    public void cellClickListener(View view, JSONObject json) {
        Intent intent = new Intent(CourseMsgDetailActivity.this, AttendanceStudentDetailAcitvity.class);
        intent.putExtra("xm", json.optString("xm"));
        intent.putExtra("xh", json.optString("xh"));
        
        String skbj = json.optString("skbj");
        // Empty row values fall back: skbj to this page's own skbj extra, and attendanceNumber to
        // total.
        intent.putExtra("skbj", skbj.length() == 0 ? getIntent().getStringExtra("skbj") : skbj);
        
        String allnumber = json.optString("attendanceNumber");
        intent.putExtra("allnumber", allnumber.length() == 0 ? json.optString("total") : allnumber);
        
        if (!isCounselor()) {
        	// The teacher flag is added only outside counselor mode.
        	intent.putExtra("teacher", true);
        }
        
        startActivity(intent);
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean requestSuccess) {
    	super.taskFinished(taskType, result, requestSuccess);
    	removeDialogCustom();
    	
    	if (result == null) {
    		return;
    	}
    	
    	if (result instanceof Error) {
    		Toast.makeText(CourseMsgDetailActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	switch (taskType) {
	    	case TaskOrMethod_GKY_AttendanceTeacherHistoryDetails:
		    	try {
					JSONObject obj = new JSONObject(result.toString());
					refreshView(obj);
					// pageNum advances only after the page has been parsed and shown; a
					// JSONException leaves it as it was.
					pageNum++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	break;
	    	case TaskOrMethod_GKY_AttendanceCounselorClassInfo:
		    	try {
		    		JSONObject obj = new JSONObject(result.toString());
		    		refreshFDYView(obj);
		    	} catch (JSONException e) {
		    		e.printStackTrace();
		    	}
		    	break;
		    		
    	}
    }
    
    /**
     * Counselor results reuse the list update, then overwrite the rate with the response's rate
     * field.
     */
    private void refreshFDYView(JSONObject obj) {
    	refreshView(obj);
    	((TextView) findViewById(R.id.tv_attend_rate)).setText(obj.optString("rate"));
    }
    
    private void refreshView(JSONObject obj) {
    	JSONArray array = obj.optJSONArray("items");
    	// Missing items count as an empty page, which appends nothing and ends paging.
    	if (array == null) {
    		array = new JSONArray();
    	}
    	
    	adapter.addData(array);
    	
    	listView.complete();
    	
    	// Any count other than pageSize ends paging: 7 rows out of 10 turn load-more off, while
    	// exactly 10 keep it on, so a last page of exactly pageSize leaves load-more on for one
    	// more request.
    	if (array.length() != pageSize) {
    		listView.setRemoreable(false);
        }
    }

    @Override
    public void onRemore() {
        // Each load-more shows the dialog and requests page pageNum, which has already moved past
        // the last page received.
        loadData();
    }
}
