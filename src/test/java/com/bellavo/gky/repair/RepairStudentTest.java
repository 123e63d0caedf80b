/*
 * Tests a student's repair flows, starting from the routing code ZXBX, which opens the repair
 * column screen. setUp logs in a user with userType 1 and a phone number. home() routes to the
 * column screen and waits for its repair/home request. Pickers and follow-up screens read whatever
 * response is on the server when their request is made, so tests call server.put just before the
 * tap that triggers the request. Screens opened for a result are started by hand, and their
 * results are fed back through receiveResult.
 */
package com.bellavo.gky.repair;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.Screens;
import com.bellavo.gky.pay.PayWebActivity;
import com.priledor.RatingBarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import campus.CampusServer;

/** A student's repairs (ZXBX): home and current order, applying, my applications, cancel, pay, rate, common questions. */
@RunWith(RobolectricTestRunner.class)
public class RepairStudentTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // The login's name and phone later appear prefilled on the apply screen.
        server = Screens.server("{\"id\":\"20210101\",\"token\":\"t1\",\"userType\":1,\"xm\":\"李明\",\"phone\":\"13812345678\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waiting for repair/home ensures that the column data has been requested before any assertion
     * runs.
     */
    private RepairColumnActivity home() throws Exception {
        RepairColumnActivity home = Screens.route("ZXBX", RepairColumnActivity.class);
        waitForRequest(server, "repair/home");
        return home;
    }

    @Test
    public void homeWithCurrentOrderMyApplicationsAndCommonQuestions() throws Exception {
        RepairColumnActivity home = home();
        // The column screen shows the current order, its address and the list of common questions.
        Screens.shows(home, "卫生间水龙头漏水", "地址：6号楼312", "1.报修后多久有维修人员上门？");

        Screens.click(home, R.id.ll_recordInfo);
        RepairDetailActivity order = Screens.next(RepairDetailActivity.class);
        // The current order opens with id "5001".
        assertEquals("5001", waitForRequest(server, "repair/getRepairOrder").params.get("orderId"));
        Screens.shows(order, "BX202612140001", "赵师傅", "推迟");

        Screens.click(home, R.id.fl_more);
        ApplyListActivity mine = Screens.next(ApplyListActivity.class);
        // The student's applications load 20 rows per page.
        assertEquals("20", waitForRequest(server, "repair/repairOrdersList").params.get("pageSize"));
        Screens.shows(mine, "宿舍灯管不亮", "处理中", "已完成");
        Screens.clickRow(mine.findViewById(R.id.listview_pull), "宿舍灯管不亮");
        Intent opened = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("4987", opened.getStringExtra("orderId"));
        // Orders opened from the student's own list carry type "repair_student", which selects the
        // student branch of the detail screen.
        assertEquals("repair_student", opened.getStringExtra("type"));

        Screens.click(home, R.id.fl_commonProble);
        Screens.next(OnlineConsultActivity.class);
        // Common questions open the consult screen, which requests messages with typeNum ZXBX and
        // resourceType "14".
        Screens.sent(waitForRequest(server, "message/listAdminMsgs"), "typeNum", "ZXBX", "resourceType", "14");
    }

    @Test
    public void applyForADormitoryRepairWithAPhoto() throws Exception {
        Screens.click(home(), R.id.rl_dormitory_repair);
        // The dormitory repair entry calls repair/inspectionReview before the apply screen opens.
        waitForRequest(server, "repair/inspectionReview");
        RepairApplyActivity apply = Screens.next(RepairApplyActivity.class);
        // The applicant's details come prefilled from the stored login.
        Screens.shows(apply, "李明", "13812345678", "6号楼312");

        Screens.click(apply, R.id.fl_repairClassify);
        // The class picker asks for fault types of type "1".
        assertEquals("1", waitForRequest(server, "repair/faultTypeInfo").params.get("type"));
        RepairSteps.pick(0);
        server.put("repair/faultTypeInfo", "{\"success\":true,\"data\":{\"item\":[{\"id\":\"111\",\"name\":\"水龙头漏水\"},{\"id\":\"112\",\"name\":\"下水道堵塞\"}]}}");
        Screens.click(apply, R.id.fl_breakDownClassify);
        // The fault picker asks for children of the class chosen by pick(0), sending parentId
        // "11".
        assertEquals("11", waitForRequest(server, "repair/faultTypeInfo").params.get("parentId"));
        RepairSteps.pick(1);
        Screens.shows(apply, "水电维修", "下水道堵塞");

        Screens.click(apply, R.id.fl_address);
        // The address row starts the room picker for a result; the test starts that screen itself
        // from the recorded intent.
        Intent pickRoom = shadowOf(apply).getNextStartedActivityForResult().intent;
        RepairSelectDormActivity rooms = Screens.start(RepairSelectDormActivity.class, pickRoom);
        Screens.click(rooms, R.id.ll_dorm_building);
        waitForRequest(server, "repair/dormitoryInfo");
        RepairSteps.pick(1);
        server.put("repair/dormitoryInfo", "{\"success\":true,\"data\":{\"item\":[{\"id\":73,\"name\":\"3层\"}]}}");
        Screens.click(rooms, R.id.ll_dorm_checkin_floor);
        // The floor request sends the id of the picked building, and the room request sends type
        // "3".
        assertEquals("7", waitForRequest(server, "repair/dormitoryInfo").params.get("id"));
        RepairSteps.pick(0);
        server.put("repair/dormitoryInfo", "{\"success\":true,\"data\":{\"item\":[{\"id\":7305,\"name\":\"305\"}]}}");
        Screens.click(rooms, R.id.ll_dorm_checkin_room);
        assertEquals("3", waitForRequest(server, "repair/dormitoryInfo").params.get("type"));
        RepairSteps.pick(0);
        Screens.click(rooms, "确定");
        // The picker's result code and intent are passed back to the apply screen by hand.
        shadowOf(apply).receiveResult(pickRoom, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        // The address is built from building, floor and room.
        Screens.shows(apply, "7号楼3层305");

        Screens.type(apply.findViewById(R.id.etTitle), "洗手池下水慢");
        Screens.type(apply.findViewById(R.id.etBreakDownInfo), "洗手池下水很慢，积水半天才排完");
        RepairSteps.addPhotoFromAlbum(apply, apply.findViewById(R.id.gridviePics));
        Screens.click(apply, R.id.tv_confirm);
        Screens.click(Screens.dialogView(), "是");
        // Before submitting, the app checks for an existing order with the picked room id 7305 and
        // fault id 112.
        Screens.sent(waitForRequest(server, "repair/isRepairOrderExist"), "dormitoryId", "7305", "faultTypeId", "112");
        assertEquals("31", waitForRequest(server, "user/uploadPhoto").params.get("resourceType"));
        // The submitted data is a JSON string; it holds the title, repairType 1 and the single
        // uploaded image.
        JSONObject sent = new JSONObject(waitForRequest(server, "repair/submitOnlineRepair").params.get("data"));
        assertEquals("洗手池下水慢", sent.getString("faultTitle"));
        assertEquals(1, sent.getInt("repairType"));
        assertEquals(1, sent.getJSONArray("imgs").length());
        // After submitting, the new order's detail screen opens as the student's.
        Intent opened = CampusTestSupport.nextStarted();
        assertEquals("5002", opened.getStringExtra("orderId"));
        assertEquals("repair_student", opened.getStringExtra("type"));
        // The apply screen is only checked as finishing after the main looper has run 2 seconds
        // ahead.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(apply.isFinishing());
        // A second repair/home request shows that the column screen reloaded after the
        // application.
        waitFor(() -> Screens.count(server, "repair/home") == 2);
    }

    @Test
    public void cancelMyNewOrderWithAReason() throws Exception {
        RepairDetailActivity order = RepairSteps.detail(server, "repair_student", "\"repairStatus\":1,\"repairType\":1");
        // The first, short reason only brings the alert toast; the longer one gets through to the
        // confirm dialog.
        Screens.type(order.findViewById(R.id.tv_undo_order), "已自行修好");
        Screens.click(order, R.id.btn_undo_order);
        assertEquals(order.getString(R.string.undo_repair_alert_message), Screens.toast());
        Screens.type(order.findViewById(R.id.tv_undo_order), "室友已经自己换好了水龙头，不需要再上门维修");
        Screens.click(order, R.id.btn_undo_order);
        Screens.click(Screens.dialogView(), "确定");
        Screens.sent(waitForRequest(server, "repair/cancelRepairOrder"), "orderId", "5001", "cancelExplanation", "室友已经自己换好了水龙头，不需要再上门维修");
        assertTrue(order.isFinishing());
        // The order screen finishes with RESULT_OK, so the screen that opened it can react to the
        // cancellation.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    @Test
    public void payTheRepairChargeUpToTheUnpaidPaymentPage() throws Exception {
        // repairStatus 3 with a charge of 30.0 shows the pay button.
        RepairDetailActivity order = RepairSteps.detail(server, "repair_student",
                "\"repairStatus\":3,\"repairType\":1,\"money\":\"30.0\",\"moneyRemark\":\"水龙头阀芯(2)\"");
        Screens.shows(order, "30.0元");
        server.put("common/saveNewOrders", "{\"success\":true,\"data\":{\"item\":{\"orderNum\":\"FW202612160008\"}}}");
        Screens.click(order, R.id.btn_repair_pay);
        // Paying first creates a payment order for this repair with resourceType "31" and the
        // charge as ecardMoney.
        Screens.sent(waitForRequest(server, "common/saveNewOrders"), "resourceType", "31", "resourceId", "5001", "ecardMoney", "30.0");
        PayWebActivity pay = Screens.next(PayWebActivity.class);
        // The pay page fetches its parameters with the order number returned by saveNewOrders.
        Screens.sent(waitForRequest(server, "common/getPayTypeParams"), "orderNum", "FW202612160008", "resourceType", "31");
        WebView page = pay.findViewById(R.id.webview);
        // The page is loaded from HTML data rather than a URL, so the test waits for that load and
        // checks its text.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("未支付"));
    }

    @Test
    public void rateAFinishedRepairWithAPhoto() throws Exception {
        // repairStatus 5 turns the main button into the rating button.
        RepairDetailActivity order = RepairSteps.detail(server, "repair_student",
                "\"repairStatus\":5,\"repairType\":1,\"money\":\"30.0\",\"moneyRemark\":\"水龙头阀芯(2)\"");
        assertEquals("评价", Screens.texts(order.findViewById(R.id.btn_repair_detail)));
        Screens.click(order, R.id.btn_repair_detail);
        RepairCommentActivity2 rate = Screens.next(RepairCommentActivity2.class);
        Screens.shows(rate, "费用项目：水龙头阀芯(2)");
        ((RatingBarView) rate.findViewById(R.id.rbv_attitude)).setStar(4, false);
        Screens.click(rate, R.id.ll_no);
        Screens.type(rate.findViewById(R.id.et_repair_comment), "师傅来得很快，就是配件等了一天");
        Screens.click(rate, R.id.btn_submit);
        assertEquals("图片不能为空", Screens.toast());
        RepairSteps.addPhotoFromAlbum(rate, rate.findViewById(R.id.gv_pics));
        Screens.click(rate, R.id.btn_submit);
        assertEquals("56", waitForRequest(server, "user/uploadPhoto").params.get("resourceType"));
        CampusServer.Request rating = waitForRequest(server, "repair/submitEvaluate");
        assertEquals("5001", rating.params.get("orderId"));
        assertEquals("5", rating.params.get("evaluateEffect"));
        assertEquals("4", rating.params.get("evaluateAttitude"));
        // Effect is sent as "5" without being changed, attitude as "4" from the bar, and quality
        // as "1" after the tap on ll_no.
        assertEquals("1", rating.params.get("evaluateQuality"));
        // The photo is uploaded first, and its returned https address goes into the rating as
        // evaluateImg.
        assertTrue(rating.params.get("evaluateImg").startsWith("https://"));
        assertTrue(rate.isFinishing());
        // The order reloads on the rating (message 69).
        waitFor(() -> Screens.count(server, "repair/getRepairOrder") == 2);
    }

    @Test
    public void anotherRepairClassDropsThePickedFaultType() throws Exception {
        Screens.click(home(), R.id.rl_dormitory_repair);
        waitForRequest(server, "repair/inspectionReview");
        RepairApplyActivity apply = Screens.next(RepairApplyActivity.class);
        Screens.click(apply, R.id.fl_repairClassify);
        waitForRequest(server, "repair/faultTypeInfo");
        RepairSteps.pick(0);
        Screens.click(apply, R.id.fl_breakDownClassify);
        // Each picker opening makes a new faultTypeInfo request, so the counts track the order of
        // the steps.
        waitFor(() -> Screens.count(server, "repair/faultTypeInfo") == 2);
        waitForRequest(server, "repair/faultTypeInfo");
        RepairSteps.pick(1);
        Screens.click(apply, R.id.fl_repairClassify);
        waitFor(() -> Screens.count(server, "repair/faultTypeInfo") == 3);
        waitForRequest(server, "repair/faultTypeInfo");
        RepairSteps.pick(1);
        // Picking a different class clears the fault type that was already chosen.
        assertEquals("", ((android.widget.TextView) apply.findViewById(R.id.tvBreakDownClassify)).getText().toString());
    }
}
