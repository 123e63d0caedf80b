/*
 * Exercises the leave-school screens under Robolectric against a local CampusServer, with a
 * student login stored before each test so the header rows have data. Each test opens a screen
 * from an intent, waits for that screen's server request, lays out the views and then checks the
 * visible texts or the intents the screen starts. Two checklist activities are covered: the one in
 * com.bellavo.gky, whose answer uses numeric states, and the one in this package, which reads
 * NEW_VERSION's boolean states and the charge mode with per-child costs. The service guide is
 * covered too: it goes through WebViewActivity and an HTML answer.
 */
package com.bellavo.gky.leave_school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.ContentSearchTest;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.model.DefineHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import campus.CampusServer;

/** Both leave-school checklists (old: status 0/1; new: status true/false), their details, questions and service info. */
@RunWith(RobolectricTestRunner.class)
public class LeaveSchoolTest {

    /** The new version's answer: the same items with status as a boolean, the dormitory in arrears mode. */
    private static final String NEW_VERSION = "{\"success\":true,\"data\":{\"leaveSchoolDate\":\"2025-06-30\",\"items\":["
            + "{\"proceduresName\":\"图书归还\",\"status\":true,\"logoimg\":\"\",\"address\":\"图书馆一楼服务台\",\"remark\":\"\","
            + "\"childNode\":[{\"childName\":\"归还图书\",\"childStatus\":1}]},"
            + "{\"proceduresName\":\"宿舍退宿\",\"status\":false,\"logoimg\":\"\",\"address\":\"各宿舍楼值班室\",\"remark\":\"交还钥匙\","
            + "\"charge\":\"1\",\"childNode\":[{\"childName\":\"住宿费\",\"childStatus\":0,\"cost\":12.5},"
            + "{\"childName\":\"钥匙押金\",\"childStatus\":1,\"cost\":30},{\"childName\":\"水电费\",\"childStatus\":0,\"cost\":7.25}]}]}}";

    /**
     * Started fresh in setUp and stopped in tearDown, so each test's server.put overrides stay
     * within that test.
     */
    private CampusServer server;

    /**
     * The server must be running before storeLogin and before any activity opens, because the
     * screens send their requests while they are created.
     */
    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        // The stored login supplies the header texts the tests assert: the student number, the
        // major, the college combined with the entry year, and the display name.
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), "{\"id\":\"20210101\",\"token\":\"tk01\","
                + "\"nickName\":\"李明\",\"xm\":\"李明\",\"xh\":\"2021010101\",\"zymc\":\"计算机科学与技术\","
                + "\"yxmc\":\"信息工程学院\",\"rxnj\":\"2021\"}");
    }

    /**
     * Stopping the server here frees it, so the next test's startServer begins with the default
     * answers.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the row at the given list position and returns the intent that the click starts.
     * Position 1 leads to the dormitory item in both checklist versions.
     */
    private static Intent clickRow(Activity list, int position) {
        ContentSearchTest.clickRow((ListView) list.findViewById(R.id.listView), position);
        return CampusTestSupport.nextStarted();
    }

    /**
     * Both checklist versions must send the same consult request. A missing resourceType falls
     * back to 0 and fails the check against 13. A missing fromLxbl_Rxbl falls back to false and
     * fails too.
     */
    private static void assertAsksLeaveSchoolQuestion(Activity list) {
        list.findViewById(R.id.btn_online_consultant).performClick();
        Intent ask = CampusTestSupport.nextStarted();
        assertEquals(OnlineConsultActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(13, ask.getIntExtra("resourceType", 0));
        assertEquals(DefineHandler.QAType_LXBL, ask.getStringExtra("typeNum"));
        assertTrue(ask.getBooleanExtra("fromLxbl_Rxbl", false));
    }

    /**
     * The checklist in com.bellavo.gky is named in full, because the simple name in this package
     * refers to the other activity.
     */
    @Test
    public void oldChecklistShowsEachItemsStateAndDetails() throws Exception {
        // Routed with code LXBL, id 18 and a title, the way a homepage tile opens it. The default
        // server answer gives the old format.
        com.bellavo.gky.ESLeaveSchoolActivity list = ContentSearchTest.open(com.bellavo.gky.ESLeaveSchoolActivity.class,
                ContentSearchTest.routed("LXBL", "18", "离校办理"));
        // Waiting for the request before layout ensures the list adapter holds the items when the
        // texts are collected.
        CampusTestSupport.waitForRequest(server, "procedures/leaveSchool");
        ContentSearchTest.layout(list);
        List<String> texts = CampusTestSupport.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("李明", "专业：计算机科学与技术", "信息工程学院 2021级",
                "离校时间：2025-06-30", "图书归还", "已完成", "宿舍退宿", "未完成")));

        // Row 1 opens the dormitory item. Its details must show that item's address and remark,
        // plus a child step.
        Intent item = clickRow(list, 1);
        com.bellavo.gky.ESLeaveSchoolDetailsActivity details = ContentSearchTest.open(com.bellavo.gky.ESLeaveSchoolDetailsActivity.class, item);
        ContentSearchTest.layout(details);
        assertTrue(CampusTestSupport.texts(details).containsAll(Arrays.asList("各宿舍楼值班室", "交还钥匙", "宿舍物品检查")));
        // The consult button sits on the list screen, not on the details screen.
        assertAsksLeaveSchoolQuestion(list);
    }

    @Test
    public void newChecklistShowsStatesCollegeStatusAndArrears() throws Exception {
        // Replaces the default answer, so this test reads the boolean status fields and the charge
        // mode.
        server.put("procedures/leaveSchool", NEW_VERSION);
        // Routed with code XLXBB and id 30. The new activity accepts this routing just as the old
        // one accepted LXBL.
        ESLeaveSchoolActivity list = ContentSearchTest.open(ESLeaveSchoolActivity.class, ContentSearchTest.routed("XLXBB", "30", "离校必办"));
        CampusTestSupport.waitForRequest(server, "procedures/leaveSchool");
        ContentSearchTest.layout(list);
        List<String> texts = CampusTestSupport.texts(list);
        // 年级行是学院 + 入学年份(旧版同样读 yxmc)
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("学号：2021010101", "专业：计算机科学与技术",
                "信息工程学院 2021级", "图书归还", "已完成", "宿舍退宿", "未完成", "一键办理")));

        // The status icon opens the status page. The flag is false because the dormitory item's
        // status is false, and the default of true makes a missing extra fail.
        list.findViewById(R.id.iv_status).performClick();
        Intent status = CampusTestSupport.nextStarted();
        assertFalse(status.getBooleanExtra("status", true));
        ESLeaveSchoolStatusActivity statusPage = ContentSearchTest.open(ESLeaveSchoolStatusActivity.class, status);
        assertTrue(CampusTestSupport.texts(statusPage).contains("还有离校手续未办完"));

        // The charge value of 1 on the dormitory item switches the details into arrears mode.
        ESLeaveSchoolDetailsActivity details = ContentSearchTest.open(ESLeaveSchoolDetailsActivity.class, clickRow(list, 1));
        ContentSearchTest.layout(details);
        // 欠费模式：未办完子项的欠费相加(12.5 + 7.25)，已办完的不计
        assertTrue(CampusTestSupport.texts(details).toString(), CampusTestSupport.texts(details).containsAll(Arrays.asList(
                "宿舍退宿", "住宿费（欠费12.5元）", "钥匙押金（欠费30.0元）", "总欠费：19.75元")));
        // The new version must pass the same consult contract as the old one.
        assertAsksLeaveSchoolQuestion(list);
    }

    @Test
    public void newChecklistStatusIsDoneOnlyWhenEveryItemIsDone() throws Exception {
        // Only one item status is false in NEW_VERSION, so this replace makes every item done. The
        // childStatus keys do not match the replaced text and are left as they are.
        server.put("procedures/leaveSchool", NEW_VERSION.replace("\"status\":false", "\"status\":true"));
        // An empty intent is enough here, because only the status flag is checked and no title or
        // routing is needed.
        ESLeaveSchoolActivity list = ContentSearchTest.open(ESLeaveSchoolActivity.class, new Intent());
        CampusTestSupport.waitForRequest(server, "procedures/leaveSchool");
        list.findViewById(R.id.iv_status).performClick();
        // The default here is false, so the check passes only if the activity really sends status
        // true when every item is done.
        assertTrue(CampusTestSupport.nextStarted().getBooleanExtra("status", false));
    }

    @Test
    public void newChecklistWithoutItemsSaysSoAndCloses() throws Exception {
        // An empty items array is the case that makes the activity show a dialog instead of a
        // list.
        server.put("procedures/leaveSchool", "{\"success\":true,\"data\":{\"leaveSchoolDate\":\"\",\"items\":[]}}");
        ESLeaveSchoolActivity list = ContentSearchTest.open(ESLeaveSchoolActivity.class, new Intent());
        CampusTestSupport.waitForRequest(server, "procedures/leaveSchool");
        // The dialog is read through Robolectric, because the activity keeps no reference that the
        // test can reach.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that the finish queued by the positive button runs before
        // isFinishing is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void serviceInfoPageShowsTheLeaveSchoolServiceHtml() throws Exception {
        // Routed with code LXFW and id 35, WebViewActivity loads the leave-school service guide
        // and not a URL.
        WebViewActivity page = ContentSearchTest.open(WebViewActivity.class, ContentSearchTest.routed("LXFW", "35", "离校服务指南"));
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "procedures/getLeaveSchoolServiceInfo");
        // The routed id is sent on as the request's id parameter, together with type 1.
        assertEquals("35", request.params.get("id"));
        assertEquals("1", request.params.get("type"));
        // The HTML is read from the last loadDataWithBaseURL call, which shows that the page is
        // built from the server's answer.
        String html = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("离校手续办理说明"));
        assertTrue(CampusTestSupport.texts(page).contains("离校服务指南"));
    }
}
