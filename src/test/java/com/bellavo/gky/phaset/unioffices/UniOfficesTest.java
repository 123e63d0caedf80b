/*
 * Tests the unified-office service reached through native code TYBS, each test running with a
 * logged-in new student and its own CampusServer. open routes a tile's JSON through DataLoader,
 * waits for commonwork/getCommonWork and switches TabBarView to one tab. Tab 1 holds the online
 * form, whose submit checks each required answer in order before commonwork/submitCommonWork is
 * sent. Other tests serve getCommonWork as an application that is already submitted, to cover
 * paying, withdrawing, a refused withdraw, a rejected application and a service that can only be
 * done in person.
 */
package com.bellavo.gky.phaset.unioffices;

import static com.bellavo.gky.phaset.EnrolTestSupport.lastStarted;
import static com.bellavo.gky.phaset.EnrolTestSupport.startLast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.phaset.EnrolTestSupport;
import com.model.http.DataLoader;
import com.priledor.photoalbum.Bimp;
import com.util.TabBarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import campus.CampusServer;

/** A unified-office service (router TYBS): its details, instructions, consult, and applying online. */
@RunWith(RobolectricTestRunner.class)
public class UniOfficesTest {

    private CampusServer server;
    private Application app;
    /**
     * The service screen set by open; text and press both read from it, so open must run first.
     */
    private Activity service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
        EnrolTestSupport.loginNewStudent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the service as a homepage tile does, on tab tab. */
    private void open(int tab) throws Exception {
        // The tile's id 11 and name go to the screen, which loads getCommonWork with that id.
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"TYBS\",\"id\":\"11\",\"name\":\"在读证明办理\"}"), false);
        service = startLast();
        CampusTestSupport.waitForRequest(server, "commonwork/getCommonWork");
        ((TabBarView) service.findViewById(R.id.tabbar)).selectItem(tab);
        // The tab is switched only after the first load, and idling lets the tab's content attach
        // before a test looks for its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view that shows this exact text, or null when there is none; tests use null to
     * check that a button is absent.
     */
    private View text(String text) {
        return CampusTestSupport.findText(service.getWindow().getDecorView(), text);
    }

    /** Presses a form button and lets its 350 ms lock pass. */
    private void press(String button) {
        text(button).performClick();
        // Idling for 400 ms covers the lock, so several presses in one test are all handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String lastMessage() {
        // Form messages appear in an AlertDialog, not a toast; this reads the message of the
        // latest one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void serviceShowsDetailsInstructionsAndConsult() throws Exception {
        open(0);
        assertEquals("11", server.lastRequest("commonwork/getCommonWork").params.get("id"));
        assertTrue(CampusTestSupport.texts(service).containsAll(java.util.Arrays.asList("在读证明办理", "为在校学生开具中英文在读证明")));
        assertTrue(CampusTestSupport.texts(service).toString().contains("办理流程：在线提交申请"));

        ((TabBarView) service.findViewById(R.id.tabbar)).selectItem(2);
        // Tab 2 is the consult tab. It lists admin messages for resourceType 19, the TYBS code and
        // resource id 11.
        CampusServer.Request consult = CampusTestSupport.waitForRequest(server, "message/listAdminMsgs");
        assertEquals("19", consult.params.get("resourceType"));
        assertEquals("TYBS", consult.params.get("typeNum"));
        assertEquals("11", consult.params.get("resourceId"));
    }

    @Test
    public void applicationChecksRequiredAnswersThenSubmitsEachTypeOnce() throws Exception {
        open(1);
        press("提交");
        // Each submit stops at the first required item left unanswered, in form order: phone,
        // purpose, language, student-card photo, pickup method.
        assertEquals("请填写联系电话", lastMessage());
        ((EditText) service.findViewById(OnLineTransactFragment.SpecialId + 1).findViewById(R.id.edt_transact)).setText("13812345678");
        press("提交");
        assertEquals("请选择证明用途", lastMessage());
        ((RadioButton) text("办理签证")).setChecked(true);
        press("提交");
        assertEquals("请选择证明语言", lastMessage());
        ((CheckBox) text("英文")).setChecked(true);
        press("提交");
        assertEquals("请上传学生证照片", lastMessage());

        // Form items get view ids of SpecialId plus their index: item 1 is the phone field and
        // item 5 is the photo grid.
        GridView pictures = (GridView) service.findViewById(OnLineTransactFragment.SpecialId + 5).findViewById(R.id.gridview);
        // Clicking grid cell 0 opens a choice dialog, and dialog_item2 there starts the album.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();
        Intent album = lastStarted();
        File photo = new File(app.getCacheDir(), "stucard.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen reads the picked photo from Bimp.drr, so the path is added there before the
        // OK result is delivered.
        Bimp.drr.add(photo.getAbsolutePath());
        shadowOf(service).receiveResult(album, Activity.RESULT_OK, null);
        // The returned photo is uploaded at once, with resourceType 19 and a non-empty imgStr.
        CampusServer.Request upload = CampusTestSupport.waitForRequest(server, "user/uploadPhoto");
        assertEquals("19", upload.params.get("resourceType"));
        assertFalse(upload.params.get("imgStr").isEmpty());

        press("提交");
        assertEquals("请选择领取方式", lastMessage());
        // Still nothing has been submitted after five refused submits.
        assertNull(server.lastRequest("commonwork/submitCommonWork"));
        ((RadioButton) text("快递邮寄（22元）")).setChecked(true);
        press("提交");
        JSONObject sent = new JSONObject(CampusTestSupport.waitForRequest(server, "commonwork/submitCommonWork").params.get("items"));
        assertEquals("11", sent.getString("id"));
        assertEquals(5, sent.getInt("auditStatus"));
        // Choosing 快递邮寄（22元） gives cost 22.0 and costItems 72, and a first submit sends
        // auditStatus 5.
        assertEquals("72", sent.getString("costItems"));
        assertEquals(22.0, sent.getDouble("cost"), 0);
        // Answers go as id/value pairs in form order. Choice items send option ids, and the photo
        // item sends the uploaded file's URL.
        assertEquals("[{\"id\":\"601\",\"value\":\"李明\"},{\"id\":\"602\",\"value\":\"13812345678\"},{\"id\":\"603\",\"value\":\"12\"},"
                + "{\"id\":\"604\",\"value\":\"22\"},{\"id\":\"605\",\"value\":\"31\"},"
                + "{\"id\":\"606\",\"value\":\"https:\\/\\/yx.campus.example\\/upload\\/19\\/20240901\\/stucard.jpg\"}]", sent.getJSONArray("items").toString());
        assertEquals("提交成功", lastMessage());
        // After a successful submit the form offers 支付10元 and 撤销.
        assertTrue(text("支付10元") != null && text("撤销") != null);

        service.finish();
        // Finishing after a submit reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(service).getResultCode());
    }

    @Test
    public void rejectedApplicationShowsTheOpinionAndIsRedone() throws Exception {
        // The served data is a submitted application with auditStatus changed to 1 and an opinion
        // added. The screen shows it as 审核未通过 together with that opinion.
        server.put("commonwork/getCommonWork", EnrolTestSupport.data("commonwork/submitCommonWork")
                .replace("\"auditStatus\": 2", "\"auditStatus\": 1, \"opinion\": \"照片不清晰，请重新上传\""));
        open(1);
        assertTrue(CampusTestSupport.texts(service).containsAll(java.util.Arrays.asList("照片不清晰，请重新上传", "审核未通过")));
        // view_cover lies over the form until 重新办理 removes it.
        assertTrue(service.findViewById(R.id.view_cover).isShown());

        press("重新办理");
        assertFalse(service.findViewById(R.id.view_cover).isShown());
        press("提交");
        JSONObject sent = new JSONObject(CampusTestSupport.waitForRequest(server, "commonwork/submitCommonWork").params.get("items"));
        // Resubmitting the loaded answers sends auditStatus 1 and costItems 71.
        assertEquals(1, sent.getInt("auditStatus"));
        assertEquals("71", sent.getString("costItems"));
    }

    @Test
    public void submittedApplicationIsPaidOrWithdrawn() throws Exception {
        server.put("commonwork/getCommonWork", EnrolTestSupport.data("commonwork/submitCommonWork"));
        server.put("common/saveNewOrders", "{\"success\":true,\"data\":{\"item\":{\"orderNum\":\"TB2024090100017\"}}}");
        open(1);
        // 支付10元 first creates an order through common/saveNewOrders, then opens PayWebActivity
        // with the order number that comes back.
        press("支付10元");
        CampusServer.Request order = CampusTestSupport.waitForRequest(server, "common/saveNewOrders");
        assertEquals("19", order.params.get("resourceType"));
        assertEquals("11", order.params.get("resourceId"));
        Activity pay = startLast();
        assertTrue(pay instanceof PayWebActivity);
        assertEquals("TB2024090100017", CampusTestSupport.waitForRequest(server, "common/getPayTypeParams").params.get("orderNum"));

        press("撤销");
        assertEquals("11", CampusTestSupport.waitForRequest(server, "commonwork/cancelCommonWork").params.get("id"));
        assertEquals("撤销成功", lastMessage());
        // A successful withdraw puts the form back in its unsubmitted state: 提交 returns and 撤销 is
        // gone.
        assertTrue(text("提交") != null && text("撤销") == null);
    }

    @Test
    public void failedWithdrawMustBeConfirmedAndReloads() throws Exception {
        server.put("commonwork/getCommonWork", EnrolTestSupport.data("commonwork/submitCommonWork"));
        // A failed cancel shows the server's message in a dialog that cannot be cancelled, and
        // confirming it reloads getCommonWork.
        server.put("commonwork/cancelCommonWork", "{\"success\":false,\"message\":\"申请已在审核中，不能撤销\"}");
        open(1);
        press("撤销");
        CampusTestSupport.waitForRequest(server, "commonwork/cancelCommonWork");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请已在审核中，不能撤销", lastMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // Cleared so that the wait below matches only the reload caused by confirming.
        server.requests().clear();
        EnrolTestSupport.confirmDialog();
        CampusTestSupport.waitForRequest(server, "commonwork/getCommonWork");
    }

    @Test
    public void offlineServiceShowsWhereToApplyInsteadOfTheForm() throws Exception {
        // way false marks a service done in person: tab 1 shows where to go instead of the form,
        // so there is no 提交 button.
        server.put("commonwork/getCommonWork", EnrolTestSupport.data("commonwork/getCommonWork").replace("\"way\": true", "\"way\": false"));
        open(1);
        assertTrue(CampusTestSupport.texts(service).contains("该事项请到行政楼105室现场办理"));
        assertNull(text("提交"));
    }
}
