/*
 * Checks the list of services for one type against the local campus server. open starts
 * ServiceTypeListActivity with the type id and name that a hall tile passes, and waits for its
 * first campus/listServers request. page builds a listServers answer, which server.put installs
 * before the request it should answer. The tests then scroll with setSelection or drag to trigger
 * more requests, and check pageNo and the adapter's count. The size of the request log is taken
 * before each action, so waitFor can tell a new request from the ones already logged.
 */
package com.bellavo.gky.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.controller.CourseListActivity;
import com.priledor.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/**
 * The services of one type (J8) on ListViewPullActivity with PullToRefreshListView:
 * a full page turns load-more on, scrolling to the end appends the next page, pulling down reloads page 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTypeListActivityTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds count items numbered from `from`: page(20, 5) gives ids 120 to 124 and names 服务20 to
     * 服务24, with a comma before every item but the first.
     */
    private static String page(int from, int count) {
        StringBuilder items = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            items.append(i > from ? "," : "").append("{\"id\":\"").append(100 + i).append("\",\"name\":\"服务").append(i)
                    .append("\",\"description\":\"第").append(i).append("项服务\",\"url\":\"https://s.campus.example/").append(i).append("\"}");
        }
        return "{\"success\":true,\"data\":{\"items\":[" + items + "]}}";
    }

    /** Opens the list as a type tile of the hall does (extras id and name). */
    private ServiceTypeListActivity open() throws Exception {
        // a phone's screen is in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The extras id 1 and name 学习 match what the hall's type tile sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceTypeListActivity.class)
                .putExtra("id", "1").putExtra("name", "学习");
        ServiceTypeListActivity activity = Robolectric.buildActivity(ServiceTypeListActivity.class, intent).setup().get();
        CampusTestSupport.waitForRequest(server, "campus/listServers");
        return activity;
    }

    private static void drag(View view, float fromY, float toY) {
        // Sends a down at fromY, two moves (through the midpoint, then to toY) and an up at toY,
        // 50 ms apart; with 10 and 600 this is a long downward pull.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void typeTileListsItsServicesAndARowOpensItThroughTheRouter() throws Exception {
        ServiceTypeListActivity activity = open();

        // The first request asks for page 1 of 20 items of type 1, with contains set to 1.
        CampusServer.Request request = server.lastRequest("campus/listServers");
        assertEquals("1", request.params.get("typeId"));
        assertEquals("1", request.params.get("pageNo"));
        assertEquals("20", request.params.get("pageSize"));
        assertEquals("1", request.params.get("contains"));
        View root = activity.getWindow().getDecorView();
        assertEquals(true, CampusTestSupport.texts(root).containsAll(java.util.Arrays.asList("学习", "课程表", "查看本学期每周的课程")));
        // no full page: no load-more footer
        assertNull(CampusTestSupport.findText(root, activity.getString(R.string.pulltorefresh_remore)));

        // Climbs from the label to the row that is a direct child of the ListView, so
        // performItemClick gets that row and its adapter position.
        View row = CampusTestSupport.findText(root, "课程表");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The 课程表 row is routed to CourseListActivity.
        assertEquals(CourseListActivity.class.getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void fullPageTurnsLoadMoreOnScrollingAppendsAndPullingReloadsPageOne() throws Exception {
        // A page with exactly 20 items, the page size, makes the screen expect another page.
        server.put("campus/listServers", page(0, 20));
        ServiceTypeListActivity activity = open();
        PullToRefreshListView list = activity.findViewById(R.id.listview_pull);
        assertEquals(20, list.getAdapter().getCount());

        server.put("campus/listServers", page(20, 5));
        int sent = server.requests().size();
        // scrolls to the last row: the footer comes into view
        list.setSelection(list.getCount() - 2);
        // Waits until the log grows past sent, so the request checked next is the new one.
        CampusTestSupport.waitFor(() -> server.requests().size() > sent);
        CampusTestSupport.waitForRequest(server, "campus/listServers");

        // Page 2 holds 5 items and is appended: 20 + 5 = 25 rows, with item 24 named 服务24, and
        // this short page turns the load-more footer off.
        assertEquals("2", server.lastRequest("campus/listServers").params.get("pageNo"));
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("服务24", ((org.json.JSONObject) activity.mDataList.get(24)).getString("name"));
        assertNull(CampusTestSupport.findText(activity.getWindow().getDecorView(), activity.getString(R.string.pulltorefresh_remore)));

        // A pull-down reload is answered with page 1 again.
        server.put("campus/listServers", page(0, 20));
        list.setSelection(0);
        // Waits until row 0 is the first visible row before dragging, so the drag starts with the
        // list at its top.
        CampusTestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
        int before = server.requests().size();
        drag(list, 10, 600);
        CampusTestSupport.waitFor(() -> server.requests().size() > before);
        CampusTestSupport.waitForRequest(server, "campus/listServers");

        // The reload asks for page 1, replaces the 25 rows with 20, and sends one request.
        assertEquals("1", server.lastRequest("campus/listServers").params.get("pageNo"));
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(server.requests().size(), before + 1);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        server.put("campus/listServers", page(0, 20));
        ServiceTypeListActivity activity = open();
        PullToRefreshListView list = activity.findViewById(R.id.listview_pull);

        // This answer reports failure for the page-2 load.
        server.put("campus/listServers", "{\"success\":false,\"message\":\"服务器繁忙\"}");
        int sent = server.requests().size();
        list.setSelection(list.getCount() - 2);
        CampusTestSupport.waitFor(() -> server.requests().size() > sent);
        CampusTestSupport.waitForRequest(server, "campus/listServers");

        server.put("campus/listServers", page(20, 5));
        int again = server.requests().size();
        // Scrolling to the top and back down brings the footer into view again; the retry asks for
        // page 2 once more, so the failed load did not move the page on.
        list.setSelection(0);
        list.setSelection(list.getCount() - 2);
        CampusTestSupport.waitFor(() -> server.requests().size() > again);
        CampusTestSupport.waitForRequest(server, "campus/listServers");
        assertEquals("2", server.lastRequest("campus/listServers").params.get("pageNo"));
        // The retried page is appended to the first: 20 + 5 = 25 rows.
        assertEquals(25, list.getAdapter().getCount());
    }
}
