/*
 * Lets the user enter a six-digit code to submit course attendance, using the student task when
 * userType is 1 and the teacher task otherwise. onCreate reads the user id and user info from
 * shared preferences and takes teacherCourseId from the intent. loadData then fetches the notice,
 * whose reply sets the notice text and timeOut. A student submit closes the screen, while a
 * teacher submit switches to a waiting view that closes itself when the countdown ends. Both
 * submit paths set RESULT_OK for the caller.
 */
package com.bellavo.gky.attendance.controller;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PasswordInputView;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程考勤
 * 
 */
public class CourseonAttendanceActivity extends BaseActivity {
    private PasswordInputView mPasswordInputView;
    private String mCode = "";
    private Button btnQianDao;
    private String userId,teacherCourseId;
    private JSONObject userObj;
    /**
     * Read from the stored user info's "userType"; 1 selects the student submit task, and any
     * other value, including 0 when the key is missing, selects the teacher task.
     */
    private int userType;
    /**
     * Countdown length in seconds, set from the notice reply plus 2 and decremented once per
     * second by countDownTime.
     */
    private int timeOut = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_attendance);
        setTitleText(getString(R.string.attendance));// 头部标题

        // A failure reading stored user data is logged, userId keeps whatever was assigned before
        // the failure, and userObj falls back to an empty object.
        try {
            userId = SharedPreferenceHandler.getXPSUserId(this);
            String userInfo = SharedPreferenceHandler.getUserInfo(this);
            userObj = new JSONObject(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
            userObj = new JSONObject();
        }
        
        teacherCourseId = getIntent().getStringExtra("teacherCourseId");
        // userObj must be set before initView, which reads userType from it; initView must also
        // run before initEvent, which uses the views it finds.
        initView();
        initEvent();
        loadData();
    }

    private void loadData() {
        // The dialog is removed in taskFinished when any task result arrives.
        showDialogCustom(1001);//加载框
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("teacherCourseId", teacherCourseId);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceNotice, map, this);
    }

    private void initEvent() {
        mPasswordInputView.addTextChangedListener(new TextWatcher() { 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入数字等于长度为6，可以开考
            	if(s.length() == 6){
                    // Clickable and enabled are switched together; for example, deleting one digit
                    // from six disables the button again.
                    btnQianDao.setClickable(true);
                    btnQianDao.setEnabled(true);
                }else{
                    btnQianDao.setClickable(false);
                    btnQianDao.setEnabled(false);
                }
            }
        });
        btnQianDao.setOnClickListener(new View.OnClickListener() {//输完6个，点击开始考勤
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("userId", userId);
                map.put("teacherCourseId", teacherCourseId);
                // The code is read from the input at click time, when it has exactly six
                // characters.
                map.put("code", mPasswordInputView.getText().toString());
                showDialogCustom(1001);
                if(userType == 1){
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceStudentSubmit, map, CourseonAttendanceActivity.this);//课程考勤学生提交
                }else{
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_AttendanceTeacherSubmit, map, CourseonAttendanceActivity.this);
                }
            }
        });
    }

    private void initView() {
		mPasswordInputView = (PasswordInputView) findViewById(R.id.passwordInputView);
		btnQianDao = (Button)findViewById(R.id.btn_attendence);
		
		// The button starts disabled until the text watcher sees six characters.
		btnQianDao.setClickable(false);
		btnQianDao.setEnabled(false);
		
        userType = userObj.optInt("userType");
        if(userType != 1){
            btnQianDao.setText("开始考勤");
        }
	}

    private void changeView() {
        // The code entry is hidden and the wait message shown, the keyboard is closed, and the
        // countdown starts with the timeOut from the notice reply.
        findViewById(R.id.ll_enter_attendence_password).setVisibility(View.GONE);
        findViewById(R.id.tv_attendence_wait).setVisibility(View.VISIBLE);
        Utils.removeSoftKeyboard(CourseonAttendanceActivity.this);
        countDownTime();
    }
    
	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean flag) {
		super.taskFinished(taskType, obj, flag);
		
		// The dialog is removed for every task before the null and error checks.
		removeDialogCustom();
		if (obj == null) {// 判断返回对象是否为空
			return;
		}

		// 判断返回值
		if (obj instanceof Error) {
			Error error = (Error) obj;
            // Errors appear in a dialog and the screen stays open, so the user can retry.
            Utils.showMsgDialog(CourseonAttendanceActivity.this, getString(R.string.friendly_tip), error.getMessage());
			return;
		}
		
		switch (taskType) {
        case TaskOrMethod_GKY_AttendanceStudentSubmit:
            setResult(RESULT_OK);//在启动此界面时使用了startActivityForResult函数，因此，此设置就回调了。
            
            // 学生课程考勤提交成功
            Toast.makeText(CourseonAttendanceActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            // Broadcasts an event through EventManager before closing.
            EventManager.getInstance().sendMessage(62, -1);
            finish();
            break;
        case TaskOrMethod_GKY_AttendanceTeacherSubmit:
            Toast.makeText(CourseonAttendanceActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            // The teacher stays on this screen in the waiting view instead of finishing.
            changeView();
            break;
		case TaskOrMethod_GKY_AttendanceNotice://获取考勤通知显示在页面上
			JSONObject json = null;
			try {
				json = new JSONObject(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
            ((TextView)findViewById(R.id.tv_attend_notice)).setText(json.optString("attendanceNotice"));
            // "attendanceTimeOut" is parsed as an integer and increased by 2, so "60" gives 62.
            timeOut = Integer.parseInt(json.optString("attendanceTimeOut"))+2;
			break;
		default:
			break;
		}
	}
	
    /**
     * 倒计时
     */
    private void countDownTime() {
        // The Handler runs the runnable on the thread that creates it, which is the UI thread
        // here, so finish is called there.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // Starting from 62, the first run happens at once and leaves 61. Each later run
                // follows 1000 ms after the previous one, and finish runs when the value reaches
                // 0, about 61 seconds later. A timeOut of 0 finishes on the first run.
                timeOut--;
                if (timeOut > 0) {
                    handler.postDelayed(this, 1000);
                }else{
                    finish();
                }
            }
        };
        handler.post(runnable);
    }

}
