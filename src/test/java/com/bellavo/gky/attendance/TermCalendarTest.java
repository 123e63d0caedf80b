/*
 * Tests the date and term picker popup of the teacher's day screen by sending touches to MonthView
 * cells at computed pixel positions. setUp opens the day screen, opens the picker, waits for the
 * school calendar request and keeps the popup's content view. month builds and lays out one row of
 * the calendar list at WIDTH pixels. cell turns a year, month and day into the centre of that
 * day's cell, and tap presses and releases there so that the month picks the day. A picked day
 * sends a home request with the date, the academic year and the term.
 */
package com.bellavo.gky.attendance;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.controller.CourseArrangementActivity;
import com.bellavo.gky.attendance.view.calendar.MonthView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import campus.CampusServer;

/** The date and term picker of the teacher's day (and the counsellor's): term title, a day from a tap, December. */
@RunWith(RobolectricTestRunner.class)
public class TermCalendarTest {

    /**
     * The layout width used by month and the column width used by cell must come from the same
     * value, or taps land in the wrong column.
     */
    private static final int WIDTH = 700;

    private CampusServer server;
    private View picker;

    @Before
    public void setUp() throws Exception {
        server = Screens.server("{\"id\":\"T1001\",\"token\":\"t2\",\"userType\":2,\"xm\":\"王建国\"}");
        CourseArrangementActivity day = Screens.route("KCAP", CourseArrangementActivity.class);
        waitForRequest(server, "attendance/teacher/home");
        Screens.click(day, R.id.time_ll);
        waitForRequest(server, "attendance/getSchoolCalendar");
        picker = Screens.popup().getContentView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String title() {
        return ((TextView) picker.findViewById(R.id.title_tv)).getText().toString();
    }

    /** The month at row position of the calendar, laid out. */
    private MonthView month(int position) {
        ListView calendar = picker.findViewById(R.id.dpv_calendar);
        // The month view is built straight from the adapter and sized here, so it does not depend
        // on how the popup lays out its list.
        MonthView month = (MonthView) calendar.getAdapter().getView(position, null, calendar);
        // An unspecified height lets the view report its own height, which layout then uses.
        month.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        month.layout(0, 0, WIDTH, month.getMeasuredHeight());
        return month;
    }

    /** Where the month draws day (day 0: the blank cell before the 1st). */
    private static float[] cell(int year, int month, int day) {
        Calendar first = Calendar.getInstance();
        first.set(year, month - 1, 1);
        // offset is the weekday column of the 1st, with Sunday as 0. For example, if the 1st is a
        // Tuesday, offset is 2, and day 10 is cell 11, which is column 4 of row 1.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int cell = day == 0 ? offset - 1 : offset + day - 1;
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int header = res.getDimensionPixelOffset(R.dimen.header_month_height);
        // Six week rows share the calendar height left after the month header and a 12-pixel gap,
        // and the same 12 is added back in the y position below.
        int rowHeight = (res.getDimensionPixelOffset(R.dimen.calendar_height) - header - 12) / 6;
        // x is the column's centre, one seventh of the width per column plus half a column, and y
        // is the centre of the cell's row below the header.
        return new float[] {(cell % 7) * WIDTH / 7f + WIDTH / 14f, header + 12 + rowHeight * (cell / 7) + rowHeight / 2f};
    }

    private void tap(int position, int year, int month, int day) {
        float[] at = cell(year, month, day);
        // Both events use the same timestamp, so no time passes between press and release.
        long now = SystemClock.uptimeMillis();
        View view = month(position);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Screens.idle runs the queued main-thread work, so the request for the picked day can be
        // sent.
        Screens.idle();
    }

    @Test
    public void autumnTermTitleAndADecemberDayFromATap() throws Exception {
        assertEquals("2026-2027学年 第一学期", title());
        // The request count is noted so that the wait below only passes once the tap has caused a
        // new request.
        int before = server.requests().size();
        // Position 0 holds the term's first month, as the last test shows, so position 3 is the
        // month three after it.
        tap(3, 2026, 12, 24);
        waitFor(() -> server.requests().size() > before);
        Screens.sent(waitForRequest(server, "attendance/teacher/home"), "date", "2026-12-24", "xn", "2026-2027", "xq", "1");
    }

    @Test
    public void springTermBelongsToTheYearThatBeganInAutumn() throws Exception {
        // After the right arrow the list shows the next term, whose first month is again at
        // position 0.
        Screens.click(picker, R.id.right_arrow);
        assertEquals("2026-2027学年 第二学期", title());
        int before = server.requests().size();
        tap(0, 2027, 2, 26);
        waitFor(() -> server.requests().size() > before);
        // The second term keeps the same academic year in the title, so only xq is checked to
        // change here.
        Screens.sent(waitForRequest(server, "attendance/teacher/home"), "date", "2027-02-26", "xq", "2");
        Screens.click(picker, R.id.left_arrow);
        assertEquals("2026-2027学年 第一学期", title());
    }

    @Test
    public void theDayUnderATap() throws Exception {
        float[] blank = cell(2026, 12, 0);
        // The blank cell before the 1st gives null instead of a day from the month before.
        assertNull(month(3).getDayFromLocation(blank[0], blank[1]));
        float[] last = cell(2026, 12, 31);
        assertEquals("2026-12-31", month(3).getDayFromLocation(last[0], last[1]).StringTime());
        float[] first = cell(2026, 9, 1);
        assertEquals("2026-09-01", month(0).getDayFromLocation(first[0], first[1]).StringTime());
    }
}
