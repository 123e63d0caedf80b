/*
 * Tests the repair worker's side of repair orders against a stub campus server, driving real
 * activities under Robolectric. The tests cover the worker's order list, opening an order,
 * reporting status changes, and adding a repair cost. Each test counts or reads the requests the
 * screens send, so it checks what the app posts as well as what it shows. Status changes and cost
 * submission each trigger a fresh load of the order. The tests check this by counting
 * repair/getRepairOrder requests.
 */
package com.bellavo.gky.repair;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campus.CampusServer;

/** The repair worker's side (WDWX): my orders, reporting progress and completing, the repair cost. */
@RunWith(RobolectricTestRunner.class)
public class RepairWorkerTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server logged in as the user in this JSON, with userType 2.
        // tearDown stops that server after every test.
        server = Screens.server("{\"id\":\"W3001\",\"token\":\"t4\",\"userType\":2,\"xm\":\"赵师傅\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myOrdersByFloorOpenAnOrderAsWorker() throws Exception {
        // The response groups orders by floor, each floor with its rooms. The single order has
        // repairStatus 1, which the list shows as 待处理.
        server.put("repair/repairOrdersList", "{\"success\":true,\"data\":{\"item\":[{\"floor\":\"6号楼3层\",\"rooms\":[{\"id\":\"5001\","
                + "\"faultTitle\":\"卫生间水龙头漏水\",\"room\":\"6号楼312\",\"create_date\":\"2026-12-14 09:12\",\"repairStatus\":1}]}]}}");
        RepairListActivity orders = Screens.route("WDWX", RepairListActivity.class);
        // The list request must carry type "2". Waiting for it before waiting on the response
        // keeps the screen check from running too early.
        waitFor(() -> server.requests().stream().anyMatch(r -> "2".equals(r.params.get("type"))));
        waitForRequest(server, "repair/repairOrdersList");
        Screens.shows(orders, "待维修", "6号楼3层", "卫生间水龙头漏水", "待处理");

        Screens.clickRow(Screens.listShowing(orders, "卫生间水龙头漏水"), "卫生间水龙头漏水");
        Intent opened = CampusTestSupport.nextStarted();
        // Tapping the row starts the detail screen with the order's id and a type string that
        // opens it in the worker's role.
        assertEquals("5001", opened.getStringExtra("orderId"));
        assertEquals("repair_repair_personnel", opened.getStringExtra("type"));
    }

    @Test
    public void reportProgressThenCompleteTheRepair() throws Exception {
        // RepairSteps.detail opens order 5001 in the worker role, with the given JSON fields
        // merged in, and loads it once.
        RepairDetailActivity order = RepairSteps.detail(server, "repair_repair_personnel", "\"repairStatus\":1,\"repairType\":1");
        Screens.click(order, R.id.btn_repair_detail);
        // Submitting before a status is chosen only shows a toast. No submitRepairStatus request
        // is sent, so the later count of two submits holds.
        assertEquals("请先选状态", Screens.toast());

        Screens.click(order, R.id.ll_repair_detail_choose_status);
        // Choosing entry 1 of the status picker is sent as repairStatus 2, along with the typed
        // remark.
        RepairSteps.pick(1);
        Screens.type(order.findViewById(R.id.tv_repair_detail_deal_state), "阀芯缺货，明天下午上门更换");
        Screens.click(order, R.id.btn_repair_detail);
        JSONObject progress = new JSONObject(waitForRequest(server, "repair/submitRepairStatus").params.get("data"));
        assertEquals(2, progress.getInt("repairStatus"));
        assertEquals("5001", progress.getString("orderId"));
        assertEquals("阀芯缺货，明天下午上门更换", progress.getString("repairRemark"));
        // A successful submit reloads the order, so the load count goes from 1 (opening) to 2.
        waitFor(() -> Screens.count(server, "repair/getRepairOrder") == 2);

        Screens.click(order, R.id.ll_repair_detail_choose_status);
        RepairSteps.pick(0);
        Screens.click(order, R.id.btn_repair_detail);
        // Waiting for the second submit first makes the next waitForRequest read that submit.
        // Entry 0 is expected to go out as repairStatus 5.
        waitFor(() -> Screens.count(server, "repair/submitRepairStatus") == 2);
        assertEquals(5, new JSONObject(waitForRequest(server, "repair/submitRepairStatus").params.get("data")).getInt("repairStatus"));
        assertEquals("提交成功！", Screens.toast());
        // The second successful submit reloads the order a third time.
        waitFor(() -> Screens.count(server, "repair/getRepairOrder") == 3);
    }

    @Test
    public void addTheRepairCostFromTheOrder() throws Exception {
        RepairDetailActivity order = RepairSteps.detail(server, "repair_repair_personnel", "\"repairStatus\":1,\"repairType\":1");
        Screens.click(order, R.id.ll_repair_detail_charge_add_cost);
        // The detail screen starts the cost screen for a result. The test builds that screen by
        // hand from the captured intent, because Robolectric does not launch it.
        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        AddRepairCostActivity cost = Screens.start(AddRepairCostActivity.class, started);
        // The item list is first requested with an empty name parameter.
        assertEquals("", waitForRequest(server, "repair/getItems").params.get("name"));
        ListView list = cost.findViewById(R.id.listView);
        View tap = Screens.row(list, "水龙头阀芯");
        // Selecting a row sets its count to 1, and plus raises it to 2. The second item is only
        // selected, so its count is 1. This gives the remark 水龙头阀芯(2)日光灯管(1).
        tap.findViewById(R.id.fl_select_status).performClick();
        tap.findViewById(R.id.iv_plus).performClick();
        Screens.row(list, "日光灯管").findViewById(R.id.fl_select_status).performClick();
        Screens.shows(cost, "合计：¥38.50");

        // sent from the detail of the chosen items
        Screens.click(cost, R.id.ll_total_money);
        Screens.shows(Screens.dialogView(), "水龙头阀芯", "合计：¥38.50");
        Screens.click(Screens.dialogView(), R.id.btn_submit);
        CampusServer.Request submit = waitForRequest(server, "repair/submitMoney");
        assertEquals("5001", submit.params.get("id"));
        // The money is sent as "38.5" while the screen shows ¥38.50. The posted value drops the
        // trailing zero.
        assertEquals("38.5", submit.params.get("money"));
        assertEquals("水龙头阀芯(2)日光灯管(1)", submit.params.get("moneyRemark"));
        // itemsRecord is a JSON array with one entry per chosen item. Its first entry is the
        // faucet part with num 2.
        assertEquals(2, new JSONArray(submit.params.get("itemsRecord")).getJSONObject(0).getInt("num"));
        assertTrue(cost.isFinishing());
        // Handing the cost screen's result code back to the detail screen makes it reload the
        // order.
        shadowOf(order).receiveResult(started, shadowOf(cost).getResultCode(), null);
        waitFor(() -> Screens.count(server, "repair/getRepairOrder") == 2);
    }
}
