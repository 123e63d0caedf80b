/*
 * Drives a student's timetable, course detail and check-in screens under Robolectric against a
 * local CampusServer that records requests and serves canned replies. Before each test the server
 * starts with a student login (userType 1) and a term config is saved, and after each test it is
 * stopped. Each test opens the timetable by its router code, waits for its listCourse request, and
 * then checks the parameters sent and the texts shown. Replies are replaced with server.put before
 * the click that sends the matching request, so the screen reads the new reply on its next load.
 */
package com.bellavo.gky.attendance;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.controller.CourseListActivity;
import com.bellavo.gky.attendance.controller.CourseListMsgActivity;
import com.bellavo.gky.attendance.controller.CourseonAttendanceActivity;
import com.model.SharedPreferenceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** A student's timetable (KCB), a course's details and checking in with the 6-digit code. */
@RunWith(RobolectricTestRunner.class)
public class StudentTimetableTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // Screens.server starts the server and stores this login, and the check-in test later
        // expects its id as the userId of the submit request.
        server = Screens.server("{\"id\":\"20210101\",\"token\":\"t1\",\"userType\":1,\"xm\":\"李明\"}");
        // A term that began long ago: the current week is the last one, 20.
        SharedPreferenceHandler.saveSetting(RuntimeEnvironment.getApplication(),
                "{\"config\":{\"xqsum\":20,\"start_time\":\"2020-09-07\",\"xn\":\"2020-2021\",\"xq\":\"1\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weeklyTimetableAndChangeWeek() throws Exception {
        CourseListActivity list = Screens.route("KCB", CourseListActivity.class);
        // The first load must ask for the week that the saved config gives, and the header text
        // below must show the same week.
        assertEquals("20", waitForRequest(server, "course/listCourse").params.get("week"));
        Screens.shows(list, "第20周", "2020-2021学年 第一学期", "高等数学@教1-201", "大学英语@外语楼305");

        Screens.click(list, R.id.group_kcb);
        ListView weeks = Screens.popup().getContentView().findViewById(R.id.listview);
        // The new reply is set before the row is tapped, because the tap sends the reload that
        // will read it.
        server.put("course/listCourse", "{\"success\":true,\"data\":{\"items\":{\"2\":[{\"kcmc\":\"线性代数\",\"jsmc\":\"教2-105\",\"djj\":\"5,6\",\"xqj\":\"2\"}]}}}");
        // Popup rows count from 0 and weeks from 1, so row position 2 asks for week 3.
        Screens.tapRow(weeks, 2);
        assertEquals("3", waitForRequest(server, "course/listCourse").params.get("week"));
        Screens.shows(list, "第3周", "线性代数@教2-105");
        // Checks that the old week's courses were replaced and not added to.
        assertFalse(Screens.texts(list).contains("高等数学"));
    }

    @Test
    public void courseDetailsThenCheckInWithCode() throws Exception {
        CourseListActivity list = Screens.route("KCB", CourseListActivity.class);
        waitForRequest(server, "course/listCourse");
        Screens.click(list, "高等数学@教1-201");
        CourseListMsgActivity detail = Screens.next(CourseListMsgActivity.class);
        // Its refresh asks the timetable for the course again (message 63/64).
        waitFor(() -> Screens.count(server, "course/listCourse") == 2);
        // The detail texts are read only after the second listCourse request has been seen.
        waitForRequest(server, "course/listCourse");
        Screens.shows(detail, "高等数学", "王建国", "08:00-09:40", "1-16周");

        Screens.click(detail, R.id.btn_start_kaoqin);
        CourseonAttendanceActivity checkIn = Screens.next(CourseonAttendanceActivity.class);
        // The check-in screen first asks for the notice of this course, identified by
        // teacherCourseId.
        assertEquals("3001", waitForRequest(server, "attendance/attendanceNotice").params.get("teacherCourseId"));
        Screens.shows(checkIn, "请在老师发起考勤后60秒内输入老师公布的6位考勤码，迟到或代签按缺勤处理。");
        TextView code = checkIn.findViewById(R.id.passwordInputView);
        Button signIn = checkIn.findViewById(R.id.btn_attendence);
        // Five digits leave the button disabled, and seven are cut to the first six, which enables
        // it, so the input only accepts exactly six digits.
        Screens.type(code, "12345");
        assertFalse(signIn.isEnabled());
        Screens.type(code, "1234567");
        assertEquals("123456", code.getText().toString());
        assertTrue(signIn.isEnabled());

        // The first submit gets a failure reply: its message must appear in a dialog, and the
        // screen must stay open so the student can try again.
        server.put("attendance/student/submit", "{\"success\":false,\"message\":\"考勤码错误\"}");
        signIn.performClick();
        CampusServer.Request submit = waitForRequest(server, "attendance/student/submit");
        assertEquals("123456", submit.params.get("code"));
        assertEquals("20210101", submit.params.get("userId"));
        Screens.shows(Screens.dialogView(), "考勤码错误");
        assertFalse(checkIn.isFinishing());

        server.put("attendance/student/submit", "{\"success\":true,\"data\":{}}");
        // The error dialog is closed before the retry, and the success reply then closes the
        // screen and shows a toast.
        Screens.dialog().dismiss();
        signIn.performClick();
        waitFor(checkIn::isFinishing);
        assertEquals("提交成功", Screens.toast());
        // The timetable reloads the week shown (message 62).
        waitFor(() -> Screens.count(server, "course/listCourse") == 3);
    }
}
