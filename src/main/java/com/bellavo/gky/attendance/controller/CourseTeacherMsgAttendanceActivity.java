/*
 * Shows the attendance list for one course session, either per class or per student, depending on
 * intent extras and the server reply. onCreate builds a header from the extras, wires the start
 * button and pull-to-refresh, then loadData posts one of two DataLoader tasks. taskFinished parses
 * the JSON reply and passes the class-level result to refreshView and the single-class result to
 * refreshAllStudent. A "from" extra equal to "me" marks the single-class mode that the item click
 * in classNumLessFive opens, and it hides the start button. Spinner choices in the student adapter
 * come back through onItemSelect, which posts a status-update task.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.adapter.CourseFDYClassAdapter;
import com.bellavo.gky.attendance.adapter.CourseTeacherMsgAttendanceAdapter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程安排
 * 
 */
public class CourseTeacherMsgAttendanceActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,CourseTeacherMsgAttendanceAdapter.OnSpinnerItemSelect {

    private PullToRefreshListView listView;
    private TextView classNametv;
    private String selectTime;
    /**
     * Created in initView only when the intent carries no "from" extra; classNumLessFive fills it
     * with class rows.
     */
    private CourseFDYClassAdapter fdyAdapter;
    private CourseTeacherMsgAttendanceAdapter allStudentAdapter;
    /**
     * Both flags are reset from each class-level reply in refreshView; the start button reads
     * ifAttendance, so a click before the first reply sees false.
     */
    private boolean isClass,ifAttendance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_msg_attendance);
		setTitleText("课程安排");
		// Shown in the header, sent as "date" when "xn" is present, and passed on to the
		// single-class screen.
		selectTime = getIntent().getStringExtra("selectTime");
		// initView must run before initEvent, because initEvent registers the refresh listener on
		// the listView that initView looks up.
		initView();
		initEvent();
		loadData();
	}

	private void initEvent() {
	    findViewById(R.id.btn_start_kaoqin).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Before attendance, the button opens the code screen with request code 101 so
                // that onActivityResult can reload on RESULT_OK; after attendance it opens the
                // history screen.
                if(ifAttendance == false){
                    Intent intent = new Intent(CourseTeacherMsgAttendanceActivity.this,CourseonAttendanceActivity.class);
                    intent.putExtra("teacherCourseId", getIntent().getStringExtra("teacherCourseId"));
                    startActivityForResult(intent, 101);
                }else{
                	startActivity(new Intent(CourseTeacherMsgAttendanceActivity.this,CourseHistoryActivity.class));
                }
            }
        });
	    listView.setOnRefreshListener(this);
    }

    private void loadData() {
        // A new map is built on every call; "date", "xn" and "xq" are added only when the "xn"
        // extra exists.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("djj", getIntent().getStringExtra("djj"));
        map.put("skbj", getIntent().getStringExtra("skbj"));
        String xn = getIntent().getStringExtra("xn");
        if(xn != null){
        	map.put("date", selectTime);
        	map.put("xn", xn);
        	map.put("xq", getIntent().getStringExtra("xq"));
        }
        // hasExtra is checked first, so equalsIgnoreCase is never called on a missing "from"
        // value.
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("me")) {
        	map.put("isClass", true);//也就是说当from属性等于me时，isClass的值一定是true
        	map.put("bjdm", getIntent().getStringExtra("bjdm"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceTodayClassInfo, map, this);//获取某一个班级的每一个学生考勤状态
        } else {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceTeacherGetClassInfo, map, this);//获取老师所有班级的考勤状态
        }
	}

	private void initView() {
	    View view = View.inflate(CourseTeacherMsgAttendanceActivity.this, R.layout.header_teacher_course,  null);
	    classNametv = ((TextView)view.findViewById(R.id.tv_class_name));
	    classNametv.setText(getIntent().getStringExtra("kcmc"));
	    ((TextView)view.findViewById(R.id.tv_time)).setText(selectTime);
	    // "djj" is split on commas and its first and last pieces form the range, e.g. "3,4,5"
	    // gives 3 and 5, while a single "2" gives 2 and 2.
	    String[] jies = getIntent().getStringExtra("djj").split(",");
	    ((TextView)view.findViewById(R.id.tv_jieshu)).setText(String.format("第%s—%s节",jies[0],jies[jies.length - 1]));
	    listView = (PullToRefreshListView)findViewById(R.id.prlv_course_arrangement);
	    // The header is added before any adapter is set, and header rows take list positions ahead
	    // of the data rows.
	    listView.addHeaderView(view);
	    if(getIntent().hasExtra("from") == false){
	        fdyAdapter = new CourseFDYClassAdapter(CourseTeacherMsgAttendanceActivity.this);
	    }
	    allStudentAdapter = new CourseTeacherMsgAttendanceAdapter(CourseTeacherMsgAttendanceActivity.this);
	    
	    if(getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("me")){
	        setTitleText("考勤记录");
	        findViewById(R.id.btn_start_kaoqin).setVisibility(View.GONE);
	    }
	}

    private void refreshView(JSONObject json) {
        // optBoolean returns false for absent keys, so a reply without flags means not attended,
        // not started and a student list.
        isClass = json.optBoolean("isClass");
        ifAttendance = json.optBoolean("ifAttendance");
        boolean ifStartAttendance = json.optBoolean("ifStartAttendance");
        TextView startKaoqinTv = (TextView)findViewById(R.id.btn_start_kaoqin);
        // The button is hidden first and shown again only when attendance has not been taken and
        // the reply allows starting it.
        startKaoqinTv.setVisibility(View.GONE);
        if(ifAttendance == false){
            if(ifStartAttendance){
                startKaoqinTv.setVisibility(View.VISIBLE);
                startKaoqinTv.setText("发起考勤");
            }
        }else{
        	classNametv.setText(getIntent().getStringExtra("kcmc")+"(已考勤)");
            // Revision is allowed only when the reply's "ifRevise" is true and attendance has
            // already been taken.
            allStudentAdapter.setCanRevise(json.optBoolean("ifRevise"));
        }
        
        allStudentAdapter.setIfStartAttendance(ifStartAttendance);
        // When isClass is false the rows are students; otherwise they are classes and go to
        // fdyAdapter.
        if (isClass == false) {
        	if(ifAttendance){
        		allStudentAdapter.setAttendance(true);
        		allStudentAdapter.setSpinnerListener(this);
        	}
        	allStudentAdapter.setData(json.optJSONArray("items"));
    		listView.setAdapter(allStudentAdapter);
    	} else {
            classNumLessFive(json);
    	}
        // Ends the pull-to-refresh indicator once the new adapter is set.
        listView.complete();
    }

    // 按班级展示考勤列表
    private void classNumLessFive(JSONObject json) {
    	if (ifAttendance) {
    		fdyAdapter.setShowArrow(true);//是否显示箭头
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 and 1 are treated as header rows, so position 2 maps to adapter
                    // item 0 through position - 2.
                    if (position > 1) {
                        Intent intent = new Intent(CourseTeacherMsgAttendanceActivity.this, CourseTeacherMsgAttendanceActivity.class);
                        intent.putExtra("skbj", getIntent().getStringExtra("skbj"));
                        intent.putExtra("djj", getIntent().getStringExtra("djj"));
                        intent.putExtra("selectTime", selectTime);
                        intent.putExtra("xn", getIntent().getStringExtra("xn"));
                        intent.putExtra("xq", getIntent().getStringExtra("xq"));
                        // The child screen gets the chosen class's "bjdm" and from = "me", so its
                        // loadData posts the single-class task.
                        intent.putExtra("bjdm", ((JSONObject) fdyAdapter.getItem(position - 2)).optString("bjdm"));
                        intent.putExtra("from", "me");
                        intent.putExtra("kcmc", getIntent().getStringExtra("kcmc"));
                        startActivity(intent);
                    }
                }

            });
    	} else {
    		fdyAdapter.setShowArrow(false);
    	}
    	fdyAdapter.setData(json.optJSONArray("items"));
    	listView.setAdapter(fdyAdapter);
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
        // The progress dialog is shown only for the status-update task; the two load tasks run
        // without it.
        if (taskType == TaskType.TaskOrMethod_GKY_AttendanceStudentUpdateStatus) {
        	showDialogCustom(1001);
        }else if(taskType == TaskType.TaskOrMethod_GKY_AttendanceStudentUpdateStatus) {
        	showDialogCustom(1001);
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean flag) {
        super.taskFinished(taskType, obj, flag);
        if (taskType == TaskType.TaskOrMethod_GKY_AttendanceStudentUpdateStatus) {
        	removeDialogCustom();
        }else if(taskType == TaskType.TaskOrMethod_GKY_AttendanceStudentUpdateStatus) {
        	removeDialogCustom();
        }
        
        // A null result is ignored, and an Error result is shown as a toast without touching the
        // list.
        if (obj == null) {
            return;
        }

        if (obj instanceof Error) {
            Error error = (Error) obj;
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
        case TaskOrMethod_GKY_AttendanceTeacherGetClassInfo://获取老师所有班级的考勤信息
        	try {
        		// The result is parsed from its toString form; a JSONException is only logged and
        		// the list stays as it was.
        		JSONObject json = new JSONObject(obj.toString());
        		refreshView(json);
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
        case TaskOrMethod_GKY_AttendanceTodayClassInfo://获取老师班级所有学生的考勤信息
        	try {
        		JSONObject json = new JSONObject(obj.toString());
        		refreshAllStudent(json);
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
        case TaskOrMethod_GKY_AttendanceStudentUpdateStatus:
        	// A successful status change only shows a toast; the list is not reloaded.
        	Toast.makeText(this, getString(R.string.myaccount_change_success), Toast.LENGTH_SHORT).show();
        	break;
        default:
        	break;
        }

    }

	private void refreshAllStudent(JSONObject json) {
		// Unlike refreshView, this always turns on attendance mode and the spinner callback,
		// because a single-class reply is a list of students.
		allStudentAdapter.setAttendance(true);
		allStudentAdapter.setSpinnerListener(this);
		allStudentAdapter.setCanRevise(json.optBoolean("ifRevise"));
		allStudentAdapter.setData(json.optJSONArray("items"));
		listView.setAdapter(allStudentAdapter);
		listView.complete();
	}

	//下拉刷新时重新加载数据
	@Override
    public void onRefresh() {
        // The reload is asynchronous, and the new rows arrive later through taskFinished.
        loadData();
        listView.complete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads; the code screen sets it after each successful submit.
        if(resultCode == RESULT_OK){
            loadData();
        }
    }

	@Override
	public void onItemSelect(String studentId,String status) {//老师修改某个学生的考勤状态
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("skbj", getIntent().getStringExtra("skbj"));
		map.put("djj", getIntent().getStringExtra("djj"));
		map.put("status", status);
		map.put("studentId", studentId);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceStudentUpdateStatus, map,this);
	}
	
}
