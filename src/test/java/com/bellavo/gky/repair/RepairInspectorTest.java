/*
 * Tests the inspector side of repairs, reached through the routing code XJWX: the lists of orders
 * to inspect and already inspected, and approving or rejecting an order. setUp logs in a user with
 * userType 2 through Screens.server, which returns the running server. Detail screens are opened
 * by RepairSteps.detail with a null role, because the inspector's list passes no type extra, and
 * with the order fields in WAITING. The asked helper searches every recorded request, so a test
 * can wait for a list request whatever order the tabs loaded in.
 */
package com.bellavo.gky.repair;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campus.CampusServer;

/** The inspector's side (XJWX): orders to inspect by floor, approving or rejecting a repair. */
@RunWith(RobolectricTestRunner.class)
public class RepairInspectorTest {

    /**
     * Order state fields that RepairSteps.detail places into its order response; with these fields
     * the worker sees the order as waiting for inspection.
     */
    private static final String WAITING = "\"repairStatus\":1,\"repairType\":2,\"inspectType\":1,\"inspectStatus\":1";

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server("{\"id\":\"X4001\",\"token\":\"t5\",\"userType\":2,\"xm\":\"钱主任\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True once any recorded inspect-list request carried this status and type together with the
     * first page at 10 rows.
     */
    private boolean asked(String status, String type) {
        return server.requests().stream().anyMatch(r -> r.path.equals("repair/inspect/list") && status.equals(r.params.get("status"))
                && type.equals(r.params.get("type")) && "1".equals(r.params.get("pageNo")) && "10".equals(r.params.get("pageSize")));
    }

    @Test
    public void ordersToInspectByFloorAndTheInspectedOnes() throws Exception {
        InspectionRepairListActivity lists = Screens.route("XJWX", InspectionRepairListActivity.class);
        // The to-inspect tab asks for status 2 with type 2.
        waitFor(() -> asked("2", "2"));
        waitForRequest(server, "repair/inspect/list");
        Screens.shows(lists, "待巡检", "6号楼3层", "走廊灯不亮");
        // Labels from other states, such as "待处理", are not shown on this list.
        assertFalse(Screens.texts(lists).contains("待处理"));
        // The inspected tab lists the waiting and the repaired orders (types 2 and 1).
        waitFor(() -> asked("1", "2") && asked("1", "1"));

        Screens.clickRow(Screens.listShowing(lists, "走廊灯不亮"), "走廊灯不亮");
        Intent opened = CampusTestSupport.nextStarted();
        // The row opens the detail screen with its own orderId and no type extra, which is the
        // null-role case that RepairSteps.detail reproduces.
        assertEquals("5003", opened.getStringExtra("orderId"));
        assertFalse(opened.hasExtra("type"));
    }

    @Test
    public void rejectARepairReloadsIt() throws Exception {
        RepairDetailActivity order = RepairSteps.detail(server, null, WAITING);
        Screens.click(order, R.id.ll_inspector_choose_status);
        // The second option of the status wheel is rejection, which is sent as inspectStatus "2"
        // together with the typed remark.
        RepairSteps.pick(1);
        Screens.type(order.findViewById(R.id.et_inspector_remark), "报价偏高，请重新核对材料");
        Screens.click(order, "提交");
        Screens.sent(waitForRequest(server, "repair/inspect/approval"), "orderId", "5001", "inspectType", "1", "inspectStatus", "2", "inspectContext", "报价偏高，请重新核对材料");
        // A count of two means the order was fetched again after the approval call, on top of the
        // fetch made when the screen opened.
        waitFor(() -> Screens.count(server, "repair/getRepairOrder") == 2);
    }

    @Test
    public void approveAPublicRepairThenRateIt() throws Exception {
        RepairDetailActivity order = RepairSteps.detail(server, null, WAITING);
        Screens.click(order, R.id.ll_inspector_choose_status);
        // The first option is approval, which is sent as inspectStatus "3" and then opens the
        // rating screen.
        RepairSteps.pick(0);
        Screens.click(order, "提交");
        assertEquals("3", waitForRequest(server, "repair/inspect/approval").params.get("inspectStatus"));
        RepairCommentActivity2 rate = Screens.next(RepairCommentActivity2.class);
        // The order id reaches the rating screen as a long extra.
        assertEquals(5001L, rate.getIntent().getLongExtra("orderId", 0));
        assertEquals(View.GONE, rate.findViewById(R.id.ll_fee).getVisibility());
        // Back is refused with a toast, and the screen stays open until a rating is given.
        rate.onBackPressed();
        assertEquals("请先评价", Screens.toast());
        assertFalse(rate.isFinishing());
        // The rating needs a photo, and only a new one can be taken: the album is not offered.
        Screens.type(rate.findViewById(R.id.et_repair_comment), "灯已全部更换，亮度正常");
        Screens.click(rate, R.id.btn_submit);
        assertEquals("图片不能为空", Screens.toast());
        ((GridView) rate.findViewById(R.id.gv_pics)).performItemClick(null, 0, 0);
        assertEquals(View.GONE, Screens.dialog().findViewById(R.id.dialog_item2).getVisibility());
        Screens.click(Screens.dialogView(), R.id.dialog_item1);
        // The camera writes the photo through the content Uri that the app hands it.
        Intent camera = org.robolectric.Shadows.shadowOf(rate).getNextStartedActivityForResult().intent;
        // The camera is handed an output Uri under the app's file provider authority; removing the
        // "/external/" prefix gives the file's path below external storage.
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.bellavo.gky.root_file_provider", output.getAuthority());
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                output.getPath().replaceFirst("^/external/", ""));
        // Writing a real JPEG to that file makes the photo available at the path the app will read
        // once the camera result arrives.
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(rate).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // Idling lets the screen process the returned photo before submitting.
        Screens.idle();
        Screens.click(rate, R.id.btn_submit);
        // The photo is uploaded with resourceType "56" before the evaluation is sent.
        assertEquals("56", waitForRequest(server, "user/uploadPhoto").params.get("resourceType"));
        assertEquals("5001", waitForRequest(server, "repair/submitEvaluate").params.get("orderId"));
    }
}
