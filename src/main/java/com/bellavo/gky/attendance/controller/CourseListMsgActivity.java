/*
 * Shows one course's details from the JSON passed in the "data" extra and lets the user start
 * attendance for it. Pull-to-refresh asks the course list to reload the course with EventManager
 * message 63. The handler registered in initEvent takes the refreshed course from message 64,
 * redraws the header and ends the refresh.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priledor.PullToRefreshListView;
import com.model.EventManager;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 课程详情
 */
public class CourseListMsgActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener{

	private PullToRefreshListView listView;
	private View headView;
	
	private JSONObject obj = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseist_msg_pull_to_refresh);
		setTitleText(R.string.kcb_details_title);
		
		try {
			
			obj = new JSONObject(getIntent().getStringExtra("data"));
			
		} catch (Exception e) {
		}
		
		// A missing or unparsable data extra leaves obj null, and the page stops after setting its
		// title, with no list or handlers.
		if (obj == null) {
			return;
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.course_msg_listView);
		listView.setAdapter(new ContentAdapter());
		
		headView = LayoutInflater.from(this).inflate(R.layout.activity_courseist_msg, null);
		listView.addHeaderView(headView);
		listView.setOnRefreshListener(this);
		
		initView();
		initEvent();
		
		// The refresh begun here is closed by complete() in the message 64 handler.
		listView.startRefresh();
	}
	
	private void initEvent() {
		headView.findViewById(R.id.btn_start_kaoqin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CourseListMsgActivity.this, CourseonAttendanceActivity.class);
				intent.putExtra("teacherCourseId", obj.optString("teacher_cours_id"));
				// Request code 100; onActivityResult hides the start button on RESULT_OK without
				// checking the code.
				startActivityForResult(intent, 100);
			}
		});
		
		EventManager.getInstance().setHandlerListenner(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
					case 64:// 课程表刷新完成
						
						Object[] os = (Object[]) msg.obj;
						
						// Replaces the shown course with the refreshed one from the course list
						// before redrawing.
						obj = (JSONObject) os[0];
						
						initView();
						
						listView.complete();
						
						break;
				}
				
			}
		});
	}
	
	private void initView() {
		((TextView) headView.findViewById(R.id.textview_kc)).setText(obj.optString("kcmc"));
		((TextView) headView.findViewById(R.id.textview_jiaos)).setText(obj.optString("jsmc"));
		((TextView) headView.findViewById(R.id.textview_ls)).setText(obj.optString("teacher_xm"));
		((TextView) headView.findViewById(R.id.textview_jies)).setText(obj.optString("ksj"));
		((TextView) headView.findViewById(R.id.textview_zs)).setText(obj.optString("qsz"));
		
		// The button is hidden when the course has no teacher_cours_id and attendance_state is
		// "1". A present attendance_process then decides: 1 shows it, 2 shows it only while
		// attendance_state is not 1, and any other value hides it. E.g. process 2 with state 1
		// keeps what this first check set. Branches that set nothing keep the visibility from an
		// earlier call, since initView runs again on message 64.
		if (!obj.has("teacher_cours_id") && obj.optString("attendance_state").equalsIgnoreCase("1")) {
			headView.findViewById(R.id.btn_start_kaoqin).setVisibility(View.GONE);
		}
		
		if (obj.has("attendance_process")) {
			// A non-numeric attendance_process throws NumberFormatException.
			int status = Integer.parseInt(obj.optString("attendance_process"));
			
			switch (status) {
				case 1:
					headView.findViewById(R.id.btn_start_kaoqin).setVisibility(View.VISIBLE);
					break;
				case 2:
					if (Integer.parseInt(obj.optString("attendance_state")) != 1) {
						headView.findViewById(R.id.btn_start_kaoqin).setVisibility(View.VISIBLE);
					}
					break;
				default:
					headView.findViewById(R.id.btn_start_kaoqin).setVisibility(View.GONE);
					break;
			}
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			headView.findViewById(R.id.btn_start_kaoqin).setVisibility(View.GONE);
		}
		
	}

	/**
	 * The course list reloads the week being shown and answers with message 64 carrying the matching
	 * course.
	 */
	@Override
	public void onRefresh() {
		// 请求课程表刷新当前课程
		EventManager.getInstance().sendMessage(63, obj);
	}
}
