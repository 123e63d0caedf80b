/*
 * Robolectric tests for announcements, global search, and the second-hand, lost-and-found and job
 * searches, run against a fresh in-process campus server. Each test routes a homepage tile or
 * opens a search activity, waits for the server to answer the request, lays the window out so list
 * rows exist, and checks the request parameters and the visible texts. Clicking a row then checks
 * the started intent and, where given, opens that detail page and checks its request. server.put
 * swaps the response for a path before the activity that asks for it is opened.
 */
package com.bellavo.gky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bellavo.gky.phaset.ImageTextActivity;
import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import campus.CampusServer;

/** Announcements, campus search and second-hand / lost-and-found / job search against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentSearchTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps responses set with server.put in one test from leaking into
        // the next.
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent the service router starts for a homepage tile with this native code. */
    public static Intent routed(String nativeCode, String id, String name) throws Exception {
        // The minimal tile fields the router reads: native code, id and display name.
        JSONObject tile = new JSONObject().put("nativeCode", nativeCode).put("id", id).put("name", name);
        // The router only starts an activity, so the intent is read back from the application's
        // started-activity queue.
        DataLoader.getInstance().openNativeOrThirdWeb(RuntimeEnvironment.getApplication(), tile, false);
        Intent intent = CampusTestSupport.nextStarted();
        // A tile code the router does not map starts nothing, and the test fails here.
        assertNotNull(intent);
        return intent;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed and visible, which is when these pages send their
        // first request.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void clickRow(ListView list, int position) {
        // A ListView creates no child views until it is measured and laid out; a 1080×4000 area is
        // large enough to hold the rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // getChildAt takes a child index, so the adapter position is shifted by the first visible
        // position; with nothing scrolled, position 2 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // Idling runs work posted during layout, such as adapter updates, before texts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity activity, int editId, String key) {
        EditText edit = activity.findViewById(editId);
        edit.setText(key);
        // Sends the keyboard search action, the same path as pressing search on the soft keyboard.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void announcementTileListsAnnouncementsAndOpensOne() throws Exception {
        Intent intent = routed("GGDT", "16", "公告动态");
        AnnouncementActivity list = open(AnnouncementActivity.class, intent);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "information/listInformations");
        // The tile id 16 is sent as the type of announcements to list.
        assertEquals("16", request.params.get("typeId"));
        layout(list);
        List<String> texts = CampusTestSupport.texts(list);
        assertTrue(texts.toString(), texts.contains("关于2024年秋季学期开学安排的通知"));

        ListView rows = list.findViewById(R.id.listview_pull);
        // Position 1 is the row for information 101, which opens the generic detail page.
        clickRow(rows, 1);
        Intent details = CampusTestSupport.nextStarted();
        assertEquals(InformationDetailsActivity.class.getName(), details.getComponent().getClassName());
        InformationDetailsActivity page = open(InformationDetailsActivity.class, details);
        // The detail page asks for the information whose id came with the intent.
        assertEquals("101", CampusTestSupport.waitForRequest(server, "information/getInformation").params.get("informationId"));
        assertTrue(CampusTestSupport.texts(page).contains("校园十佳歌手大赛精彩瞬间"));

        // Position 2, item 102, opens ImageTextActivity instead, with resouceType 4 passed along;
        // the rows list is still laid out from before.
        clickRow(rows, 2);
        Intent imageText = CampusTestSupport.nextStarted();
        assertEquals(ImageTextActivity.class.getName(), imageText.getComponent().getClassName());
        assertEquals("102", imageText.getStringExtra("id"));
        assertEquals(4, imageText.getIntExtra("resouceType", 0));
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // ExpandableListView clicks use flat positions, so the group/child pair is packed and then
        // converted, e.g. group 0 child 3 becomes flat position 4 when group 0 is expanded.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // A null view is enough here because the list's click handling works from the flat
        // position.
        list.performItemClick(null, flat, 0);
    }

    @Test
    public void searchGroupsResultsByResourceTypeAndShowsMoreOfOneKind() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        search(search, R.id.editview, "秋季");
        // The search sends the typed text as the key parameter.
        assertEquals("秋季", CampusTestSupport.waitForRequest(server, "search/search").params.get("key"));
        layout(search);
        List<String> texts = CampusTestSupport.texts(search);
        // 每组一个类型标题；资讯组最多显示 3 条，第 4 行是"查看更多"；服务组显示摘要
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("资讯", "关于2024年秋季学期开学安排的通知",
                "秋季学期补考安排", "服务办事", "秋季学期学生证补办", "学生证遗失后的补办流程")));
        assertTrue(!texts.contains("秋季学期选课通知"));

        ExpandableListView groups = search.findViewById(R.id.expandablelistview);
        // The first child of the information group opens its detail page with id 101.
        clickChild(groups, 0, 0);
        Intent info = CampusTestSupport.nextStarted();
        assertEquals(InformationDetailsActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("101", info.getStringExtra("id"));

        // Child 3 follows the three shown items, so it is the row that opens SearchMoreActivity.
        clickChild(groups, 0, 3);
        Intent more = CampusTestSupport.nextStarted();
        assertEquals(SearchMoreActivity.class.getName(), more.getComponent().getClassName());
        // Replaced before the page opens, so its first request gets only the two extra information
        // results.
        server.put("search/search", "{\"success\":true,\"data\":{\"items\":[{\"resourceType\":4,\"total\":5,\"items\":["
                + "{\"id\":\"106\",\"name\":\"秋季学期选课通知\"},{\"id\":\"107\",\"name\":\"秋季运动会报名开始\"}]}]}}");
        SearchMoreActivity moreList = open(SearchMoreActivity.class, more);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "search/search");
        // The more page limits the search to the group's resource type, keeps the key, and starts
        // at page 1.
        assertEquals("4", request.params.get("resourceType"));
        assertEquals("秋季", request.params.get("key"));
        assertEquals("1", request.params.get("pageNo"));
        layout(moreList);
        assertTrue(CampusTestSupport.texts(moreList).containsAll(java.util.Arrays.asList("资讯", "秋季学期选课通知", "秋季运动会报名开始")));
    }

    /**
     * One second-hand post of resource type 17, with a price, a view count and one image whose
     * path is empty.
     */
    private static final String SECOND_HAND = "{\"success\":true,\"data\":{\"items\":[{\"resourceType\":17,\"total\":1,\"items\":["
            + "{\"id\":\"301\",\"name\":\"九成新自行车\",\"price\":\"180\",\"content\":\"捷安特山地车\",\"pageView\":42,"
            + "\"createDate\":1725300000000,\"status\":2,\"images\":[{\"path\":\"\"}]}]}]}}";

    @Test
    public void secondHandTileSearchesSecondHandPostsAndOpensOne() throws Exception {
        // Set before the page opens, so every search it sends gets this response.
        server.put("search/search", SECOND_HAND);
        SecondHandSearchActivity search = open(SecondHandSearchActivity.class, routed("ESSC", "32", "二手市场"));
        search(search, R.id.et_search, "自行车");
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "search/search");
        assertEquals("自行车", request.params.get("key"));
        assertEquals("17", request.params.get("resourceType"));
        // Second-hand search sends resourceType 17 with type 1; lost-and-found below uses the same
        // resource type with type 2.
        assertEquals("1", request.params.get("type"));
        layout(search);
        // The view-count text is built from pageView 42 plus a suffix, and the price shows as
        // given.
        assertTrue(CampusTestSupport.texts(search).containsAll(java.util.Arrays.asList("九成新自行车", "180", "42人浏览")));

        clickRow((ListView) search.findViewById(R.id.lv), 0);
        Intent details = CampusTestSupport.nextStarted();
        assertEquals("301", details.getStringExtra("goodsid"));
        // The detail intent carries the post id as goodsid and nativeCode 1 for second-hand.
        assertEquals(1, details.getIntExtra("nativeCode", 0));
        SecondHandandLostDetailsActivity page = open(SecondHandandLostDetailsActivity.class, details);
        // The detail page loads the post by the id it received.
        assertEquals("301", CampusTestSupport.waitForRequest(server, "secondhandandlost/getSecond").params.get("id"));
        assertTrue(CampusTestSupport.texts(page).contains("九成新自行车"));
    }

    @Test
    public void lostAndFoundAndJobTilesSearchTheirKinds() throws Exception {
        // Only the request parameters are checked for lost-and-found, so the second-hand response
        // is reused.
        server.put("search/search", SECOND_HAND);
        SecondHandSearchActivity lost = open(SecondHandSearchActivity.class, routed("SWZL", "33", "失物招领"));
        search(lost, R.id.et_search, "校园卡");
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "search/search");
        assertEquals("17", request.params.get("resourceType"));
        assertEquals("2", request.params.get("type"));

        // One job post of resource type 21 with jobNature 2 and a head count of 1.
        server.put("search/search", "{\"success\":true,\"data\":{\"items\":[{\"resourceType\":21,\"total\":1,\"items\":["
                + "{\"id\":\"401\",\"name\":\"图书馆勤工助学岗\",\"userName\":\"图书馆\",\"peopleNum\":\"1\",\"jobNature\":2,"
                + "\"jobContent\":\"图书整理\",\"pageView\":88,\"createDate\":1725400000000,\"status\":2}]}]}}");
        SecondHandSearchActivity jobs = open(SecondHandSearchActivity.class, routed("JZZP", "34", "兼职招聘"));
        search(jobs, R.id.et_search, "图书馆");
        request = CampusTestSupport.waitForRequest(server, "search/search");
        assertEquals("21", request.params.get("resourceType"));
        // Job search sends resourceType 21 and no type parameter.
        assertTrue(!request.params.containsKey("type"));
        layout(jobs);
        // 全职/兼职按 jobNature(2 为兼职)，不按人数
        assertTrue(CampusTestSupport.texts(jobs).toString(), CampusTestSupport.texts(jobs).contains("1人/兼职"));
        clickRow((ListView) jobs.findViewById(R.id.lv), 0);
        Intent details = CampusTestSupport.nextStarted();
        // Job rows open the recruitment detail page, not the second-hand one.
        assertEquals(PublishRecruitDetailsActivity.class.getName(), details.getComponent().getClassName());
        PublishRecruitDetailsActivity page = open(PublishRecruitDetailsActivity.class, details);
        assertEquals("401", CampusTestSupport.waitForRequest(server, "recruit/getRecruit").params.get("id"));
        assertTrue(CampusTestSupport.texts(page).contains("图书馆勤工助学岗"));
    }

    @Test
    public void aSearchWithoutMatchesListsNoRows() throws Exception {
        // An empty items array is the no-match answer.
        server.put("search/search", "{\"success\":true,\"data\":{\"items\":[]}}");
        SecondHandSearchActivity search = open(SecondHandSearchActivity.class, routed("ESSC", "32", "二手市场"));
        search(search, R.id.et_search, "钢琴");
        CampusTestSupport.waitForRequest(server, "search/search");
        layout(search);
        // The adapter has no rows at all, not even a placeholder row.
        assertEquals(0, ((ListView) search.findViewById(R.id.lv)).getAdapter().getCount());
    }
}
