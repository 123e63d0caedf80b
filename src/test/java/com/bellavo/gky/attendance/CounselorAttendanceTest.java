/*
 * Checks the counsellor side of attendance: the day's absent students, the classes a counsellor
 * advises, one class's totals, and a student's record filtered by status. Each test logs in a user
 * of userType 3 through Screens.server and opens a screen from the native code of its home tile.
 * It then waits for the matching attendance request and checks the texts that the server's answers
 * produce. The second test walks the screens in order, opening each from the intent the previous
 * one started.
 */
package com.bellavo.gky.attendance;

import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.controller.AttendanceStudentDetailAcitvity;
import com.bellavo.gky.attendance.controller.CourseFDYClassActivity;
import com.bellavo.gky.attendance.controller.CourseLeaveToday;
import com.bellavo.gky.attendance.controller.CourseMsgDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campus.CampusServer;

/** A counsellor's absent students (DRQQ), the classes advised (DBQK), class totals and one student's record. */
@RunWith(RobolectricTestRunner.class)
public class CounselorAttendanceTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server with a type 3 user already logged in.
        server = Screens.server("{\"id\":\"F2001\",\"token\":\"t3\",\"userType\":3,\"xm\":\"孙丽华\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void absentStudentsOfTheDayAndCallOne() throws Exception {
        CourseLeaveToday today = Screens.route("DRQQ", CourseLeaveToday.class);
        // The counsellor home request is sent with no parameters.
        assertTrue(waitForRequest(server, "attendance/counselor/home").params.isEmpty());
        ListView list = today.findViewById(R.id.ptrlv_course_leave_today);
        Screens.shows(today, "2026-12-16", "计科2401", "6号楼312", "08:00-09:40  第1—2节", "查看带班情况");
        // The student without an attendance state shows the not-signed label, and the other
        // student checked does not.
        Screens.shows(Screens.row(list, "刘子豪"), "未签到");
        assertFalse(Screens.texts(Screens.row(list, "赵一鸣")).contains("未签到"));
        // A row reused for a student who has an attendance state no longer shows "not signed".
        ListAdapter adapter = list.getAdapter();
        // Subtracting the header views turns the row's list position into an adapter index, the
        // index getView counts from.
        int unsigned = list.getPositionForView(Screens.row(list, "刘子豪")) - list.getHeaderViewsCount();
        View reused = adapter.getView(unsigned, null, list);
        // Passing the view just built as convertView makes the adapter reuse it for the next
        // student, and its status label must then be hidden.
        reused = adapter.getView(unsigned + 1, reused, list);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_status).getVisibility());

        // The row's phone area dials the number that the answer gives for that student.
        Screens.row(list, "刘子豪").findViewById(R.id.phone_check_ll).performClick();
        Intent dial = CampusTestSupport.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());
    }

    @Test
    public void classesAdvisedThenClassTotalsThenStudentRecordByStatus() throws Exception {
        CourseLeaveToday today = Screens.route("DRQQ", CourseLeaveToday.class);
        waitForRequest(server, "attendance/counselor/home");
        Screens.click(today, "查看带班情况");
        CourseFDYClassActivity classes = Screens.next(CourseFDYClassActivity.class);
        waitForRequest(server, "attendance/counselor/classesInfo");
        Screens.shows(classes, "孙丽华", "计算机学院", "计科2402");

        Screens.clickRow(classes.findViewById(R.id.prlv_course_arrangement), "计科2401");
        CourseMsgDetailActivity totals = Screens.next(CourseMsgDetailActivity.class);
        // Tapping a class row sends that class's code as bjdm.
        assertEquals("JK2401", waitForRequest(server, "attendance/counselor/classInfo").params.get("bjdm"));
        Screens.shows(totals, "计科2401", "95.2%", "35");

        Screens.clickRow(totals.findViewById(R.id.prlv_course_arrangement), "刘子豪");
        AttendanceStudentDetailAcitvity student = Screens.next(AttendanceStudentDetailAcitvity.class);
        CampusServer.Request absences = waitForRequest(server, "attendance/counselor/getStudentAttendance");
        // The student's record is first requested with status 0 and no skbj parameter.
        assertEquals("2024010102", absences.params.get("xh"));
        assertEquals("0", absences.params.get("status"));
        assertNull(absences.params.get("skbj"));
        Screens.shows(student, "考勤总次数：40次", "2026-11-30 第1—2节");

        // An empty list answer is set before switching tabs, so the empty-state text can appear.
        server.put("attendance/counselor/getStudentAttendance", "{\"success\":true,\"data\":{\"studentAttendances\":[]}}");
        Screens.click(student, "请假");
        // The leave tab requests the record again with status 2.
        assertEquals("2", waitForRequest(server, "attendance/counselor/getStudentAttendance").params.get("status"));
        Screens.shows(student, "暂无请假记录");
    }

    @Test
    public void classesAdvisedTileOpensTheClassList() throws Exception {
        // The DBQK tile opens the class list directly, without going through the absent-students
        // screen.
        CourseFDYClassActivity classes = Screens.route("DBQK", CourseFDYClassActivity.class);
        waitForRequest(server, "attendance/counselor/classesInfo");
        Screens.shows(classes, "计科2401");
    }
}
