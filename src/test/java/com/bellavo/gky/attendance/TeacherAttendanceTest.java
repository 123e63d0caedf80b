/*
 * Drives a teacher's attendance screens, opened by router code KCAP, against a CampusServer
 * started with a teacher login (userType 2). The arrangement helper opens the day screen and
 * requires its home request to carry no parameters. Each test then clicks through rows and
 * buttons, uses Screens.next to build the activity that was just started, and uses Screens.sent to
 * check request parameters given as name/value pairs. The tests cover changing one student's
 * status from a popup, a roll-call whose waiting screen closes after a delay and hands a result
 * back to the lesson, and a walk from past records down to one student's paged record.
 */
package com.bellavo.gky.attendance;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.controller.AttendanceStudentDetailAcitvity;
import com.bellavo.gky.attendance.controller.AttendanceStudentDetailMoreAcitvity;
import com.bellavo.gky.attendance.controller.CourseArrangementActivity;
import com.bellavo.gky.attendance.controller.CourseHistoryActivity;
import com.bellavo.gky.attendance.controller.CourseMsgDetailActivity;
import com.bellavo.gky.attendance.controller.CourseTeacherMsgAttendanceActivity;
import com.bellavo.gky.attendance.controller.CourseonAttendanceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import campus.CampusServer;

/** A teacher's day (KCAP): a lesson's attendance by class and student, a roll-call, past records and totals. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAttendanceTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server("{\"id\":\"T1001\",\"token\":\"t2\",\"userType\":2,\"xm\":\"王建国\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CourseArrangementActivity arrangement() throws Exception {
        CourseArrangementActivity day = Screens.route("KCAP", CourseArrangementActivity.class);
        // The day's first home request has no parameters, while a day picked in the date picker
        // sends date, xn and xq, as TermCalendarTest checks.
        assertTrue(waitForRequest(server, "attendance/teacher/home").params.isEmpty());
        return day;
    }

    @Test
    public void lessonByClassThenStudentsAndChangeStatus() throws Exception {
        CourseArrangementActivity day = arrangement();
        Screens.shows(day, "王建国", "2026-12-16", "第3—5节");

        Screens.clickRow(day.findViewById(R.id.prlv_course_arrangement), "高等数学");
        CourseTeacherMsgAttendanceActivity lesson = Screens.next(CourseTeacherMsgAttendanceActivity.class);
        // The lesson request sends the tapped lesson's periods as djj and its classes as skbj,
        // joined with commas.
        Screens.sent(waitForRequest(server, "attendance/getClassInfo"), "djj", "1,2", "skbj", "计科2401,计科2402");
        Screens.shows(lesson, "高等数学(已考勤)", "2026-12-16", "计科2402");

        Screens.clickRow(lesson.findViewById(R.id.prlv_course_arrangement), "计科2401");
        // Tapping a class opens the same activity class again, this time listing that class's
        // students, and it asks by class code with isClass true.
        CourseTeacherMsgAttendanceActivity students = Screens.next(CourseTeacherMsgAttendanceActivity.class);
        Screens.sent(waitForRequest(server, "attendance/today/classInfo"), "bjdm", "JK2401", "isClass", "true");
        Screens.shows(students, "考勤记录", "张晓雨", "正常", "缺勤");

        ListView list = students.findViewById(R.id.prlv_course_arrangement);
        // The row's status cell opens a popup of statuses, and popup row 2 is sent as status 2
        // with the lesson's periods. After the success toast, the row must show the new label.
        Screens.row(list, "刘子豪").findViewById(R.id.ll_status).performClick();
        Screens.tapRow(Screens.popup().getContentView().findViewById(R.id.listview), 2);
        Screens.sent(waitForRequest(server, "attendance/student/updateStatus"), "studentId", "20240102", "status", "2", "djj", "1,2");
        assertEquals("修改成功", Screens.toast());
        Screens.shows(list, "请假");
    }

    @Test
    public void rollCallStartsWithCodeAndReloadsLesson() throws Exception {
        // The lesson reply is replaced before any screen opens, so the lesson lists a single
        // student and offers the roll-call button.
        server.put("attendance/getClassInfo", "{\"success\":true,\"data\":{\"isClass\":false,\"ifAttendance\":false,"
                + "\"ifStartAttendance\":true,\"items\":[{\"studentId\":\"20240301\",\"xm\":\"周敏\",\"xh\":\"2024030101\",\"bjmc\":\"软工2401\"}]}}");
        CourseArrangementActivity day = arrangement();
        Screens.clickRow(day.findViewById(R.id.prlv_course_arrangement), "离散数学");
        CourseTeacherMsgAttendanceActivity lesson = Screens.next(CourseTeacherMsgAttendanceActivity.class);
        waitForRequest(server, "attendance/getClassInfo");
        Screens.shows(lesson, "周敏");

        Screens.click(lesson, "发起考勤");
        // The intent is peeked before Screens.next builds the roll-call, because it is needed
        // later to hand the result back to the lesson.
        Intent started = shadowOf(lesson).peekNextStartedActivityForResult().intent;
        CourseonAttendanceActivity rollCall = Screens.next(CourseonAttendanceActivity.class);
        assertEquals("3005", waitForRequest(server, "attendance/attendanceNotice").params.get("teacherCourseId"));
        Screens.type(rollCall.findViewById(R.id.passwordInputView), "864209");
        Screens.click(rollCall, "开始考勤");
        Screens.sent(waitForRequest(server, "attendance/teacher/submit"), "code", "864209", "userId", "T1001");
        // Once the code is submitted, the waiting view must be showing until the time-out.
        assertEquals(View.VISIBLE, rollCall.findViewById(R.id.tv_attendence_wait).getVisibility());
        // The waiting view closes itself after the notice's time-out (60 s + 2).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(63));
        assertTrue(rollCall.isFinishing());

        // back on the lesson, which reloads
        shadowOf(lesson).receiveResult(started, shadowOf(rollCall).getResultCode(), null);
        // The roll-call closes with RESULT_OK, which is the code the lesson receives above.
        assertEquals(Activity.RESULT_OK, shadowOf(rollCall).getResultCode());
        waitFor(() -> Screens.count(server, "attendance/getClassInfo") == 2);
    }

    @Test
    public void pastRecordsThenTotalsThenOneStudentsRecord() throws Exception {
        CourseArrangementActivity day = arrangement();
        Screens.click(day, R.id.btn_history);
        CourseHistoryActivity history = Screens.next(CourseHistoryActivity.class);
        // The history loads course records for the logged-in teacher's id.
        assertEquals("T1001", waitForRequest(server, "attendance/teacher/courseRecords").params.get("userId"));
        Screens.shows(history, "96.5%");

        Screens.clickRow(history.findViewById(R.id.prlv_course_arrangement), "高等数学");
        CourseMsgDetailActivity totals = Screens.next(CourseMsgDetailActivity.class);
        // The totals screen pages with pageNum from 1 and pageSize 10, over the tapped lesson's
        // comma-joined classes.
        CampusServer.Request details = waitForRequest(server, "attendance/teacher/courseRecords/details");
        assertEquals("计科2401,计科2402", details.params.get("skbj"));
        assertEquals("1", details.params.get("pageNum"));
        assertEquals("10", details.params.get("pageSize"));
        Screens.shows(totals, "96.5%", "刘子豪", "3");

        Screens.clickRow(totals.findViewById(R.id.prlv_course_arrangement), "刘子豪");
        AttendanceStudentDetailAcitvity student = Screens.next(AttendanceStudentDetailAcitvity.class);
        // Opening one student from the totals sends that student's xh, the single class as skbj
        // and status 0.
        Screens.sent(waitForRequest(server, "attendance/teacher/getStudentAttendance"), "xh", "2024010102", "skbj", "计科2401", "status", "0");
        Screens.shows(student, "刘子豪", "考勤总次数：12次", "2026-12-07 第1—2节");

        Screens.click(student, R.id.content_more_lt);
        AttendanceStudentDetailMoreAcitvity more = Screens.next(AttendanceStudentDetailMoreAcitvity.class);
        // The more screen uses pageNo, not pageNum, starts at page 1, and keeps the same status
        // and class as the screen above.
        Screens.sent(waitForRequest(server, "attendance/teacher/getStudentAttendance/details"), "pageNo", "1", "status", "0", "skbj", "计科2401");
        Screens.shows(more, "高等数学", "2026-12-14 第1—2节");
    }
}
