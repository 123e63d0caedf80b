/*
 * Tests the newcomer applications and the older check-in step screens, each test running with a
 * logged-in new student and its own CampusServer. The green-channel and delayed-reporting tests
 * fill a form one field at a time and read the toast after each submit. The step tests first serve
 * a fixed step list as enrol/enrollist, then open the list through DataLoader.openNativeOrThirdWeb
 * with a native code, click rows and inspect the Intents those clicks start. The campus-network
 * test runs in order through paying, the payment result, the reload and the real-name phone check.
 */
package com.bellavo.gky.phaset.newcomers;

import static com.bellavo.gky.phaset.EnrolTestSupport.lastStarted;
import static com.bellavo.gky.phaset.EnrolTestSupport.start;
import static com.bellavo.gky.phaset.EnrolTestSupport.startLast;
import static com.bellavo.gky.phaset.EnrolTestSupport.stepRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.EnrolTestSupport;
import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;

/** Applications (green channel, delayed reporting) and the legacy check-in steps (router BDBL and XCBD). */
@RunWith(RobolectricTestRunner.class)
public class NewcomersLegacyTest {

    /**
     * Four steps served as enrol/enrollist. nextTache names the pending step, which is shown as
     * the next one, and only 预缴费 has completeStatus 1. The ids 201 to 204 are the values the tests
     * later expect in started Intents and in getEnrol requests.
     */
    static final String LEGACY_STEPS = "{\"success\":true,\"data\":{\"nextTache\":{\"name\":\"校园网业务开通\",\"finish\":false},\"items\":["
            + "{\"id\":\"201\",\"code\":\"ZDY_012\",\"name\":\"校园网业务开通\",\"completeStatus\":0,\"transactType\":1,\"isReport\":0},"
            + "{\"id\":\"202\",\"code\":\"ZDY_014\",\"name\":\"宿舍入住\",\"completeStatus\":0,\"transactType\":1,\"isReport\":1},"
            + "{\"id\":\"203\",\"code\":\"GD_003\",\"name\":\"预缴费\",\"completeStatus\":1,\"transactType\":2,\"isReport\":1},"
            + "{\"id\":\"204\",\"code\":\"HS_002\",\"name\":\"餐卡办理\",\"completeStatus\":0,\"transactType\":2,\"isReport\":0}]}}";

    private CampusServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
        // Runs after the server is up; every test in this class opens its screens as this
        // logged-in new student.
        EnrolTestSupport.loginNewStudent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaces the whole text of the EditText with the given id; an empty string clears it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Looks up the view that shows the given text under the decor view and clicks it, so buttons
     * are found by their label.
     */
    private static void click(Activity activity, String text) {
        CampusTestSupport.findText(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void greenChannelChecksItsFieldsAndSubmits() throws Exception {
        Activity chooser = start(NewComersApplyforActivity.class, new Intent(app, NewComersApplyforActivity.class).putExtra("title", "入学申请"));
        chooser.findViewById(R.id.group_greenchannel).performClick();
        // Takes the screen the chooser's click just started and uses it as the form under test.
        Activity form = startLast();
        CampusTestSupport.waitForRequest(server, "enrol/greenChannel");
        assertTrue(CampusTestSupport.texts(form).contains("缓交金额"));

        // A submit with nothing filled in names the first missing field. Each fill after that
        // moves the check one step on, in this order: amount, phone, phone format, reason.
        click(form, "提交申请");
        assertEquals("请填写缓交金额", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editview_1, "3000");
        click(form, "提交申请");
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        // A landline-style value passes the check for an empty field but fails the mobile-number
        // format check.
        type(form, R.id.editview_2, "0531-8888");
        click(form, "提交申请");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editview_2, "13812345678");
        click(form, "提交申请");
        assertEquals("请填写申请原因", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached greenChannel/save.
        assertNull(server.lastRequest("greenChannel/save"));

        type(form, R.id.editview_3, "家庭经济困难，申请缓交部分学费");
        click(form, "提交申请");
        CampusServer.Request save = CampusTestSupport.waitForRequest(server, "greenChannel/save");
        assertEquals("13812345678", save.params.get("phone"));
        assertEquals("家庭经济困难，申请缓交部分学费", save.params.get("reason"));
        // The amount typed into editview_1 is sent as content, next to a fixed type of 1.
        assertEquals("1", save.params.get("type"));
        assertEquals("3000", save.params.get("content"));
        // The form finishes only after the success dialog is confirmed.
        EnrolTestSupport.confirmDialog();
        assertTrue(form.isFinishing());
    }

    @Test
    public void delayedReportingAsksForTheReportingDate() throws Exception {
        Activity chooser = start(NewComersApplyforActivity.class, new Intent(app, NewComersApplyforActivity.class));
        chooser.findViewById(R.id.group_delay).performClick();
        Activity form = startLast();
        CampusTestSupport.waitForRequest(server, "enrol/delayedReporting");
        assertTrue(CampusTestSupport.texts(form).contains("延迟原因"));
        // On this form the first empty field that gets checked is the expected reporting date.
        click(form, "提交申请");
        assertEquals("请填写预计报到时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeStepsFromTheRouterOpenEachStepAndReloadAfterOne() throws Exception {
        // Registered before the router call, so the list's first load already gets the four legacy
        // steps.
        server.put("enrol/enrollist", LEGACY_STEPS);
        // Native code BDBL routes to the before-arrival step list, NewcomersCheckInBeforeActivity.
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"BDBL\"}"), false);
        Activity list = startLast();
        assertTrue(list instanceof NewcomersCheckInBeforeActivity);
        CampusTestSupport.waitForRequest(server, "enrol/enrollist");
        // nextTache.name is shown after the prefix 下一步：, next to the names of the other steps.
        assertTrue(CampusTestSupport.texts(list).containsAll(java.util.Arrays.asList("下一步：校园网业务开通", "宿舍入住", "预缴费", "餐卡办理")));

        // The dormitory row opens NewcomersDormitoryCheckInActivity and passes id 202 from
        // LEGACY_STEPS.
        stepRow(list, "宿舍入住").performClick();
        Intent room = lastStarted();
        assertEquals(NewcomersDormitoryCheckInActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("202", room.getStringExtra("id"));
        stepRow(list, "餐卡办理").performClick();
        // The HS_002 meal-card row starts a screen with the int extra type set to 7; 0 is only the
        // fallback used when the extra is missing.
        assertEquals(7, lastStarted().getIntExtra("type", 0));
        stepRow(list, "预缴费").performClick();
        Intent pay = lastStarted();
        assertEquals(NewcomersFinancePayActivity.class.getName(), pay.getComponent().getClassName());

        // Cleared so that the wait below sees only the reload caused by the result, not the first
        // load.
        server.requests().clear();
        // An OK result from the payment screen makes the list request enrol/enrollist again.
        shadowOf(list).receiveResult(pay, Activity.RESULT_OK, null);
        CampusTestSupport.waitForRequest(server, "enrol/enrollist");
    }

    @Test
    public void liveStepsFromTheRouterOpenTheDormitoryCheckIn() throws Exception {
        server.put("enrol/enrollist", LEGACY_STEPS);
        // XCBD opens the on-site variant, NewcomersCheckInLiveActivity, which loads the same
        // enrol/enrollist path.
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"XCBD\"}"), false);
        Activity list = startLast();
        assertTrue(list instanceof NewcomersCheckInLiveActivity);
        CampusTestSupport.waitForRequest(server, "enrol/enrollist");

        stepRow(list, "宿舍入住").performClick();
        Activity room = startLast();
        // The dormitory screen loads its step with the id 202 that the row passed to it.
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "enrol/getEnrol");
        assertEquals("202", request.params.get("id"));
        assertTrue(CampusTestSupport.texts(room).containsAll(java.util.Arrays.asList("宿舍入住", "您还未领取宿舍钥匙")));
    }

    @Test
    public void campusNetworkIsPaidThenCheckedByRealNamePhone() throws Exception {
        // Opened directly with step id 201, the campus-network step; its first load is
        // enrol/getEnrol.
        Activity net = start(NewcomersSchoolNetOpenActivity.class, new Intent(app, NewcomersSchoolNetOpenActivity.class).putExtra("id", "201"));
        CampusTestSupport.waitForRequest(server, "enrol/getEnrol");
        assertTrue(CampusTestSupport.texts(net).contains("您还未缴纳网费"));

        click(net, "在线缴费");
        // Paying first asks common/getPayUrl with type 0 and then makes a getway request, whose
        // sign and pay_type are checked against fixed values. The page that comes back reaches
        // WebViewActivity as the result extra.
        assertEquals("0", CampusTestSupport.waitForRequest(server, "common/getPayUrl").params.get("type"));
        CampusServer.Request getway = CampusTestSupport.waitForRequest(server, "getway");
        assertEquals("9f3a7c2e51b84d06", getway.params.get("sign"));
        assertEquals("9", getway.params.get("pay_type"));
        Intent payPage = lastStarted();
        assertEquals(WebViewActivity.class.getName(), payPage.getComponent().getClassName());
        assertTrue(payPage.getStringExtra("result").startsWith("<html>"));
        assertTrue(payPage.getStringExtra("result").contains("未支付"));

        // Marks the step complete in the served data before the result arrives, so the reload sees
        // it as done before the real-name button is clicked.
        server.put("enrol/getEnrol", EnrolTestSupport.data("enrol/getEnrol").replace("\"completeStatus\": 0", "\"completeStatus\": 1"));
        // Cleared so that the wait below matches only the reload that follows the payment result.
        server.requests().clear();
        shadowOf(net).receiveResult(payPage, Activity.RESULT_OK, null);
        CampusTestSupport.waitForRequest(server, "enrol/getEnrol");
        click(net, "手机实名认证");
        Activity realName = startLast();
        type(realName, R.id.edt_phone, "13812345678");
        // The image code is filled in before the SMS code is requested, and user/sendPhoneCode
        // goes out with type 4.
        type(realName, R.id.editview_image_authcode, "8k3d");
        realName.findViewById(R.id.textview_seconds).performClick();
        CampusServer.Request code = CampusTestSupport.waitForRequest(server, "user/sendPhoneCode");
        assertEquals("4", code.params.get("type"));
        type(realName, R.id.editview_authcode, "625841");
        // Done sends the typed code as smscode. Once the dialog is confirmed, the screen reports
        // RESULT_OK to its caller.
        realName.findViewById(R.id.textview_done).performClick();
        assertEquals("625841", CampusTestSupport.waitForRequest(server, "enrol/realNamePhone").params.get("smscode"));
        EnrolTestSupport.confirmDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(realName).getResultCode());
    }
}
