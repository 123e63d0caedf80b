/*
 * Exercises the newcomer home, opened through the router code RXBL, and the screens its tiles
 * start, against a local CampusServer. openHome() waits for enrol/enrollist, whose prompt and next
 * step drive the summary. Each test then clicks a tile and checks either the intent it starts or,
 * through startLast, the started screen and its own request. Logged-in new students, old students
 * and visitors with no login each follow a different path, which EnrolTestSupport sets up before
 * the home opens.
 */
package com.bellavo.gky.phaset;

import static com.bellavo.gky.phaset.EnrolTestSupport.lastStarted;
import static com.bellavo.gky.phaset.EnrolTestSupport.startLast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.newcomers.NewComersApplyforActivity;
import com.bellavo.gky.phaset.newcomers.NewcomersDormitoryCheckInActivity;
import com.bellavo.gky.phaset.newcomers.NewcomersInformBookActivity;
import com.bellavo.gky.phaset.newcomersgky.NewcomersCheckInBeforeGKYActivity;
import com.bellavo.gky.phaset.newcomersgky.NewcomersCheckInLiveGKYActivity;
import com.bellavo.gky.phaset.newcomersgky.ReportFormActivity;
import com.bellavo.gky.store.StoreDetailActivity;
import com.bellavo.gky.store.StoreOrderActivity;
import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import campus.CampusServer;

/** The newcomer home (router RXBL) and the screens its tiles open. */
@RunWith(RobolectricTestRunner.class)
public class EnrolHomeTest {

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

    /** Opens the home as a homepage tile does and waits for its step summary. */
    private Activity openHome() throws Exception {
        // The login must be stored before this call, because the home reads it while it is
        // created. The tests vary the login and not this helper.
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"RXBL\",\"name\":\"入学办理\"}"), false);
        Activity home = startLast();
        CampusTestSupport.waitForRequest(server, "enrol/enrollist");
        return home;
    }

    @Test
    public void newStudentSeesStatusAndNextStepAndOpensStepList() throws Exception {
        EnrolTestSupport.loginNewStudent();
        Activity home = openHome();

        // The new student's step list is requested with type 2.
        assertEquals("2", server.lastRequest("enrol/enrollist").params.get("type"));
        List<String> texts = CampusTestSupport.texts(home);
        assertTrue(texts.toString(), texts.contains("李明") && texts.contains("考生号：24370102150123") && texts.contains("下一步：学费缴纳"));
        // The transact tile passes the next step's name and the prompt on to the check-in screen.
        home.findViewById(R.id.group_transact).performClick();
        Intent intent = lastStarted();
        assertEquals(NewcomersCheckInBeforeGKYActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("学费缴纳", intent.getStringExtra("nextName"));
        assertTrue(intent.getStringExtra("prompt").startsWith("请在报到前"));
    }

    @Test
    public void oldStudentSeesNoSteps() throws Exception {
        // The same login with isNew set to false makes the home show the old-student panel and
        // hide the step list.
        CampusTestSupport.storeLogin(app, EnrolTestSupport.NEW_STUDENT.replace("\"isNew\":true", "\"isNew\":false"));
        Activity home = openHome();

        assertEquals(View.VISIBLE, home.findViewById(R.id.group_old_student).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.listview_pull).getVisibility());
    }

    @Test
    public void tilesNeedLoginExceptSubscribe() throws Exception {
        // No login is stored, so the guide tile sends the visitor to login, while subscribe still
        // opens the reservation screen.
        Activity home = openHome();

        home.findViewById(R.id.group_guide).performClick();
        assertEquals(LoginGKYActivity.class.getName(), lastStarted().getComponent().getClassName());
        home.findViewById(R.id.group_subscribe).performClick();
        assertEquals(EnrolReservationActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void finishedStudentOpensLiveStepsAndReportFormWithBarcode() throws Exception {
        EnrolTestSupport.loginNewStudent();
        // With finish set to true in nextTache, the next-or-finish button opens the live check-in
        // screen with the finish flag instead of the next step.
        server.put("enrol/enrollist", "{\"success\":true,\"data\":{\"prompt\":\"报到已完成\",\"nextTache\":{\"name\":\"\",\"finish\":true,\"isOpen\":true},\"items\":[]}}");
        Activity home = openHome();

        home.findViewById(R.id.tv_next_or_finish).performClick();
        Intent live = lastStarted();
        assertEquals(NewcomersCheckInLiveGKYActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("finish", false));

        // The report form asks enrol/reportedInfo, and the heading and instruction text it shows
        // come from that answer.
        home.findViewById(R.id.group_baodaodan).performClick();
        Activity form = startLast();
        assertTrue(form instanceof ReportFormActivity);
        CampusTestSupport.waitForRequest(server, "enrol/reportedInfo");
        List<String> texts = CampusTestSupport.texts(form);
        assertTrue(texts.toString(), texts.contains("报到单") && texts.contains("请于报到当天出示本报到单，到体育馆按流程办理入学手续。"));
    }

    @Test
    public void noticeAndGuidesShowTheSchoolsPages() throws Exception {
        EnrolTestSupport.loginNewStudent();
        Activity home = openHome();

        // The notice tile uses WebViewActivity in its inform-book mode.
        home.findViewById(R.id.group_notice).performClick();
        Intent notice = lastStarted();
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getBooleanExtra("isInformBook", false));

        // The map tile asks getSchoolInfo with type 4 and loads the returned page with the session
        // token added to the URL.
        home.findViewById(R.id.group_map).performClick();
        Activity guide = startLast();
        assertTrue(guide instanceof NewcomersInformBookActivity);
        CampusTestSupport.waitForRequest(server, "schoolInfo/getSchoolInfo");
        assertEquals("4", server.lastRequest("schoolInfo/getSchoolInfo").params.get("type"));
        assertTrue(CampusTestSupport.texts(guide).contains("校园地图"));
        assertEquals("https://yx.campus.example/h5/inform/index.html?token=tk-enrol",
                shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void onlineConsultAsksTheEnrolmentDesk() throws Exception {
        EnrolTestSupport.loginNewStudent();
        Activity home = openHome();

        // The enrolment desk uses resourceType 14 and typeNum RXBL.
        home.findViewById(R.id.group_onlineconsultant).performClick();
        Activity consult = startLast();
        assertTrue(consult instanceof OnlineConsultActivity);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "message/listAdminMsgs");
        assertEquals("14", request.params.get("resourceType"));
        assertEquals("RXBL", request.params.get("typeNum"));
    }

    @Test
    public void reservationListsGoodsAndMyOrders() throws Exception {
        EnrolTestSupport.loginNewStudent();
        Activity home = openHome();

        // The reservation screen lists the goods types from goods/listTypeGoods, followed by an
        // entry for my orders.
        home.findViewById(R.id.group_subscribe).performClick();
        Activity reservation = startLast();
        CampusTestSupport.waitForRequest(server, "goods/listTypeGoods");
        assertTrue(CampusTestSupport.texts(reservation).containsAll(java.util.Arrays.asList("新生预订", "床上用品", "军训服装", "我的订单")));

        ListView list = (ListView) reservation.findViewById(R.id.listview_pull);
        // Position 2 is the bedding type. It opens StoreDetailActivity with nativeCode 32,
        // storeGoods 1 and that type's data, and position 3 opens the order list.
        list.performItemClick(null, 2, 0);
        Intent goods = lastStarted();
        assertEquals(StoreDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(32, goods.getIntExtra("nativeCode", 0));
        assertEquals(1, goods.getIntExtra("storeGoods", 0));
        assertTrue(goods.getStringExtra("Data").contains("床上用品"));
        list.performItemClick(null, 3, 0);
        assertEquals(StoreOrderActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void applyAndDormitoryKeyTilesOpenTheirScreens() throws Exception {
        EnrolTestSupport.loginNewStudent();
        Activity home = openHome();

        // The apply tile starts its screen without any request being checked.
        home.findViewById(R.id.group_apply).performClick();
        assertEquals(NewComersApplyforActivity.class.getName(), lastStarted().getComponent().getClassName());

        // The key screen asks enrol/getEnrol with code ZDY_014. Its apply button sends
        // enrol/takeRoomKey, and the screen then sets RESULT_OK for the caller.
        home.findViewById(R.id.group_getkey).performClick();
        Activity key = startLast();
        assertTrue(key instanceof NewcomersDormitoryCheckInActivity);
        assertEquals("ZDY_014", CampusTestSupport.waitForRequest(server, "enrol/getEnrol").params.get("code"));
        assertTrue(CampusTestSupport.texts(key).contains("下一步：学费缴纳"));
        key.findViewById(R.id.btn_apply).performClick();
        CampusTestSupport.waitForRequest(server, "enrol/takeRoomKey");
        assertEquals(Activity.RESULT_OK, shadowOf(key).getResultCode());
    }
}
