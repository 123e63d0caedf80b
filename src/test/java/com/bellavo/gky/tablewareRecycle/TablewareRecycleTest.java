/*
 * Drives the tableware recycling screens under Robolectric against a CampusServer from
 * CampusTestSupport.startServer, which setUp creates and tearDown stops for every test. Each test
 * opens the screen through DataLoader's router with native code CJHS and waits for the first
 * order-list requests. It then clicks views and checks the parameters the server recorded and what
 * the lists show. An answer set with server.put holds for every later request to that path, so
 * tests put the next answer before the action that asks for it; paths with no put are answered
 * from the server's data folders. Small helpers find a pager page by fragment index, find the
 * RecyclerView inside it, and make a choice in the latest picker popup.
 */
package com.bellavo.gky.tablewareRecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import campus.CampusServer;

/** Tableware recycling (router code CJHS): the three order lists, pickup, search and call. */
@RunWith(RobolectricTestRunner.class)
public class TablewareRecycleTest {

    /**
     * Shared by the helpers: lists() and the waits read the requests it recorded to see what the
     * app sent and when.
     */
    private CampusServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The router call is expected to start an activity; nextStarted supplies that intent, which is
     * built and set up as the host. Two list requests are awaited because tests read requests from
     * both the first page (status 8) and the second (status 7) straight after opening; the
     * building list request is awaited as well.
     */
    private TablewareRecycleActivity open() throws Exception {
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"CJHS\",\"name\":\"餐具回收\"}"), true);
        TablewareRecycleActivity host = Robolectric.buildActivity(TablewareRecycleActivity.class, CampusTestSupport.nextStarted()).setup().get();
        CampusTestSupport.waitFor(() -> lists().size() >= 2 && server.lastRequest("userAddress/getBuildingList") != null);
        CampusTestSupport.waitForRequest(server, "recyclingOrders/list");
        return host;
    }

    /**
     * Returns a copy in arrival order, so comparing its size before and after an action tells
     * whether the action sent a new list request.
     */
    private List<CampusServer.Request> lists() {
        return server.requests().stream().filter(r -> r.path.equals("recyclingOrders/list")).collect(java.util.stream.Collectors.toList());
    }

    /**
     * The index follows the order of getFragments(); page 2 is only read after the pager has been
     * moved to it, as in recycledListsShowWhoRecycledAndMyCounts.
     */
    private static View page(TablewareRecycleActivity host, int index) {
        return ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Returns the first direct RecyclerView child of the swipeRecyclerView container, which is
     * expected to hold one.
     */
    private static RecyclerView recycler(View root) {
        android.view.ViewGroup swipe = (android.view.ViewGroup) root.findViewById(R.id.swipeRecyclerView);
        for (int i = 0; ; i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
    }

    /** Picks choice index in the latest picker popup and confirms it. */
    private static void pick(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((NumberPicker) ((android.view.ViewGroup) content).getChildAt(1)).setValue(index);
        CampusTestSupport.findText(content, "确定").performClick();
    }

    @Test
    public void waitingOrdersFilterByTypeAndBuilding() throws Exception {
        TablewareRecycleActivity host = open();
        // Status 8 marks the first page's list; its first request carries neither filter, so both
        // are only added once chosen.
        CampusServer.Request first = lists().stream().filter(r -> "8".equals(r.params.get("status"))).findFirst().get();
        assertFalse(first.params.containsKey("ordersType"));
        assertFalse(first.params.containsKey("building"));
        View wait = page(host, 0);

        // Counted before the click so the wait below can tell that the pick produced a new list
        // request.
        int before = lists().size();
        wait.findViewById(R.id.ll_type).performClick();
        pick(1);
        CampusTestSupport.waitFor(() -> lists().size() > before);
        CampusTestSupport.waitForRequest(server, "recyclingOrders/list");
        // Type choice 1 is sent as ordersType "building";
        // fullPagesLoadTheNextAndAShortPageEndsPaging shows that choice 0 is sent as "time".
        assertEquals("building", server.lastRequest("recyclingOrders/list").params.get("ordersType"));

        wait.findViewById(R.id.ll_area).performClick();
        pick(2);
        // Area choice 2 has to resolve to this building name from the building list answer, which
        // comes from the server's data folder because no test here puts one.
        CampusTestSupport.waitFor(() -> "3号学生公寓".equals(server.lastRequest("recyclingOrders/list").params.get("building")));
        // Changing a filter restarts paging at page 1.
        assertEquals("1", server.lastRequest("recyclingOrders/list").params.get("pageNo"));
    }

    /** A list answer of count orders with this status, numbered from first. */
    private static String orders(int first, int count, String status) {
        StringBuilder items = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            // The comma goes before every item but the first, which keeps the array valid; a count
            // of 0 gives an empty array.
            items.append(i > first ? "," : "").append("{\"id\":").append(9100 + i).append(",\"orderNum\":\"CJ2024052100").append(i)
                    .append("\",\"deliveryDate\":1716260000000,\"address\":\"1号学生公寓 10").append(i % 10)
                    .append("\",\"name\":\"学生").append(i).append("\",\"phone\":\"1390000000").append(i % 10)
                    .append("\",\"status\":\"").append(status).append("\",\"recyclingUserName\":\"赵师傅\",\"recyclingDate\":1716270000000")
                    .append(",\"recyclingContentJson\":[{\"tableware\":\"餐盒\",\"number\":1}]}");
        }
        return "{\"success\":true,\"data\":{\"item\":[" + items + "],\"statistics\":{\"day\":2,\"month\":30,\"all\":300}}}";
    }

    /**
     * Scrolling far past the end is meant to reach the last row and make the list ask for the next
     * page; the method then waits until a new list request has been recorded.
     */
    private void scrollToEnd(RecyclerView list) throws Exception {
        int before = lists().size();
        list.scrollBy(0, 100000);
        CampusTestSupport.waitFor(() -> lists().size() > before);
        CampusTestSupport.waitForRequest(server, "recyclingOrders/list");
    }

    /**
     * The adapter's last position is taken as the paging footer and read as a TextView; null means
     * that row is not laid out, so callers scroll down first.
     */
    private static String footer(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        View last = list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        return last == null ? null : ((android.widget.TextView) last).getText().toString();
    }

    @Test
    public void confirmPickupThenReloadFromFirstPage() throws Exception {
        TablewareRecycleActivity host = open();
        RecyclerView list = recycler(page(host, 0));

        // With no put, the list answer comes from the server's data folder, so the id 9001 and the
        // phone number checked below belong to that file's first order.
        list.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(CampusTestSupport.texts(ask.getWindow().getDecorView()).contains("确认已回收该订单的餐具吗？"));
        // Counted before confirming so the wait below sees the reload that the confirmation
        // causes.
        int before = lists().size();
        ask.findViewById(R.id.btn_alert_confirm).performClick();
        assertEquals("9001", CampusTestSupport.waitForRequest(server, "recyclingOrders/confirm").params.get("id"));
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        CampusTestSupport.waitFor(() -> lists().size() > before);
        // After a successful confirm, the list is loaded again from page 1.
        assertEquals("1", server.lastRequest("recyclingOrders/list").params.get("pageNo"));

        // Row 0 is looked up again after the reload; the call button starts a dial intent, which
        // nextStarted hands back.
        list.getChildAt(0).findViewById(R.id.ll_call_phone).performClick();
        Intent dial = CampusTestSupport.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    @Test
    public void recycledListsShowWhoRecycledAndMyCounts() throws Exception {
        // Put before opening, so every list request, whatever its status, gets two status 7
        // orders.
        server.put("recyclingOrders/list", orders(1, 2, "7"));
        TablewareRecycleActivity host = open();
        assertTrue(lists().stream().anyMatch(r -> "7".equals(r.params.get("status"))));
        List<String> all = CampusTestSupport.texts(page(host, 1));
        // The recycled row names who recycled, then the time, and ends with the completion text;
        // the list of texts is passed as the failure message.
        assertTrue(all.toString(), all.stream().anyMatch(t -> t.startsWith("赵师傅于") && t.endsWith("完成回收")));

        // Switched before moving the pager so page 2's first request receives status 9 orders.
        server.put("recyclingOrders/list", orders(1, 2, "9"));
        ((ViewPager) host.findViewById(R.id.vp_tableware_recycle)).setCurrentItem(2);
        CampusTestSupport.waitFor(() -> "9".equals(server.lastRequest("recyclingOrders/list").params.get("status")));
        CampusTestSupport.waitForRequest(server, "recyclingOrders/list");
        List<String> mine = CampusTestSupport.texts(page(host, 2));
        // The "my" page shows the statistics from orders(): 2 for the day, 30 for the month and
        // 300 in all.
        assertTrue(mine.toString(), mine.containsAll(java.util.Arrays.asList("2", "30", "300")));
        // On this page the line starts at the time, without the recycler's name.
        assertTrue(mine.stream().anyMatch(t -> t.startsWith("于") && t.endsWith("完成回收")));
    }

    @Test
    public void fullPagesLoadTheNextAndAShortPageEndsPaging() throws Exception {
        // Ten orders form a full first page, so scrolling to the end asks for page 2.
        server.put("recyclingOrders/list", orders(0, 10, "8"));
        TablewareRecycleActivity host = open();
        RecyclerView list = recycler(page(host, 0));

        // The second answer holds three orders, fewer than ten, so it ends paging.
        server.put("recyclingOrders/list", orders(10, 3, "8"));
        scrollToEnd(list);
        assertEquals("2", server.lastRequest("recyclingOrders/list").params.get("pageNo"));
        assertEquals("8", server.lastRequest("recyclingOrders/list").params.get("status"));
        // 13 rows from both pages plus one footer row.
        assertEquals(13 + 1, list.getAdapter().getItemCount());
        // Scrolled again so the footer row is laid out and footer() can read it; it then shows the
        // end-of-list text.
        list.scrollBy(0, 100000);
        assertEquals("没有更多了", footer(list));

        // A new filter starts again from page 1 and replaces the rows.
        page(host, 0).findViewById(R.id.ll_type).performClick();
        pick(0);
        CampusTestSupport.waitFor(() -> "time".equals(server.lastRequest("recyclingOrders/list").params.get("ordersType")));
        CampusTestSupport.waitForRequest(server, "recyclingOrders/list");
        assertEquals("1", server.lastRequest("recyclingOrders/list").params.get("pageNo"));
        // The answer still set is the three-order one, so the list now holds those 3 rows plus the
        // footer instead of the earlier 13.
        assertEquals(3 + 1, list.getAdapter().getItemCount());
    }

    /**
     * Types the key, focuses the field and fires the keyboard's search action, then waits for the
     * new list request it causes.
     */
    private void search(SearchRecycleOrderActivity search, String key) throws Exception {
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText(key);
        shadowOf(search).setCurrentFocus(field);
        int before = lists().size();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CampusTestSupport.waitFor(() -> lists().size() > before);
        CampusTestSupport.waitForRequest(server, "recyclingOrders/list");
    }

    @Test
    public void searchByKeywordPagesAndANewKeywordStartsOver() throws Exception {
        TablewareRecycleActivity host = open();
        host.findViewById(R.id.ll_search_recycle_order).performClick();
        // The search button starts SearchRecycleOrderActivity; its intent is built here as the
        // search screen, and its list is found in the window's whole view tree.
        SearchRecycleOrderActivity search = Robolectric.buildActivity(SearchRecycleOrderActivity.class, CampusTestSupport.nextStarted()).setup().get();
        RecyclerView list = recycler(search.getWindow().getDecorView());

        server.put("recyclingOrders/list", orders(0, 10, "8"));
        // Spaces around the key are trimmed before sending, and a search request carries no status
        // parameter.
        search(search, " 学生 ");
        CampusServer.Request request = server.lastRequest("recyclingOrders/list");
        assertEquals("学生", request.params.get("key"));
        assertFalse(request.params.containsKey("status"));
        server.put("recyclingOrders/list", orders(10, 2, "9"));
        // The first answer had ten orders, so scrolling asks for page 2 of the same key.
        scrollToEnd(list);
        assertEquals("2", server.lastRequest("recyclingOrders/list").params.get("pageNo"));

        server.put("recyclingOrders/list", orders(20, 1, "8"));
        // A new key starts over from page 1 and drops the earlier rows, leaving one result plus
        // the footer.
        search(search, "学生20");
        assertEquals("1", server.lastRequest("recyclingOrders/list").params.get("pageNo"));
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_search_data).getVisibility());

        // Pickup from the search results.
        list.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_confirm).performClick();
        // 9120 is the id that orders(20, 1, "8") gave the only row.
        assertEquals("9120", CampusTestSupport.waitForRequest(server, "recyclingOrders/confirm").params.get("id"));

        // An answer with an empty item array shows the no-results view.
        server.put("recyclingOrders/list", "{\"success\":true,\"data\":{\"item\":[]}}");
        search(search, "无此人");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_search_data).getVisibility());
    }
}
