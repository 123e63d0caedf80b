/*
 * Tests the rules behind a repair worker's cost entry and the detail screen's visible parts for
 * each role. setUp logs in a user with userType 2. The cost helper opens the order through
 * RepairSteps.detail as "repair_repair_personnel", taps add or edit, then starts the cost screen
 * itself with the intent the order launched for a result. It waits for the item list (getItems),
 * or for the saved items record when editing. The cost tests select items by name and check both
 * the total shown on screen and the money, moneyRemark or itemsRecord parameters sent with
 * submitMoney.
 */
package com.bellavo.gky.repair;

import static com.bellavo.gky.CampusTestSupport.waitFor;
import static com.bellavo.gky.CampusTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.Screens;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campus.CampusServer;

/** The rules the repair jobs rest on: cost totals (free repairs, paging, a failed submit, editing) and the detail screen's role branches. */
@RunWith(RobolectricTestRunner.class)
public class RepairRulesTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server("{\"id\":\"W3001\",\"token\":\"t4\",\"userType\":2,\"xm\":\"赵师傅\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The cost screen as the worker's order opens it (add, or edit with the saved items). */
    private AddRepairCostActivity cost(int repairType, boolean edit) throws Exception {
        // For an edit, the order also carries money 30.0 and the remark "水龙头阀芯(2)", which the edit
        // screen loads as its preselection.
        RepairDetailActivity order = RepairSteps.detail(server, "repair_repair_personnel", "\"repairStatus\":1,\"repairType\":" + repairType
                + (edit ? ",\"moneyRemark\":\"水龙头阀芯(2)\",\"money\":\"30.0\"" : ""));
        Screens.click(order, edit ? R.id.tv_edit : R.id.ll_repair_detail_charge_add_cost);
        // The order starts the cost screen for a result, so Robolectric does not launch it; the
        // test takes the recorded intent and starts the screen itself.
        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        AddRepairCostActivity cost = Screens.start(AddRepairCostActivity.class, started);
        // Adding loads the item catalogue, while editing loads the order's saved items record.
        waitForRequest(server, edit ? "repair/repairItemsRecord" : "repair/getItems");
        return cost;
    }

    private static void select(AddRepairCostActivity cost, String item) {
        // The tap goes to the row's select-status frame, not to the row itself.
        Screens.row((ListView) cost.findViewById(R.id.listView), item).findViewById(R.id.fl_select_status).performClick();
    }

    @Test
    public void aFreeRepairTotalsAndSendsNothingAlsoInTheDetailDialog() throws Exception {
        // With repairType 2, the total stays at zero after an item is selected.
        AddRepairCostActivity cost = cost(2, false);
        select(cost, "门锁锁芯");
        Screens.shows(cost, "合计：¥0.00");
        Screens.click(cost, R.id.ll_total_money);
        Screens.shows(Screens.dialogView(), "门锁锁芯", "合计：¥0.00");
        Screens.click(Screens.dialogView(), R.id.btn_submit);
        // The remark lists each item as name(count), while the money sent is "0.0".
        Screens.sent(waitForRequest(server, "repair/submitMoney"), "money", "0.0", "moneyRemark", "门锁锁芯(1)");
    }

    @Test
    public void aFailedSubmitKeepsTheScreenOpen() throws Exception {
        AddRepairCostActivity cost = cost(1, false);
        select(cost, "水龙头阀芯");
        // Overriding submitMoney with a failure makes the server's message appear as a toast.
        server.put("repair/submitMoney", "{\"success\":false,\"message\":\"该维修单已提交费用，请勿重复提交\"}");
        Screens.click(cost, R.id.btn_submit);
        waitForRequest(server, "repair/submitMoney");
        assertEquals("该维修单已提交费用，请勿重复提交", Screens.toast());
        assertFalse(cost.isFinishing());
        // After the failure the screen has not set an OK result and is not finishing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cost).getResultCode());
    }

    @Test
    public void moreItemsAreAddedToTheSearchedListAndKeepTheSelection() throws Exception {
        AddRepairCostActivity cost = cost(1, false);
        StringBuilder page = new StringBuilder();
        // Ten items with ids 31 to 310, each priced 10.0, form the first page of the search.
        for (int i = 1; i <= 10; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":\"3").append(i).append("\",\"name\":\"LED灯管").append(i).append("号\",\"money\":10.0}");
        }
        server.put("repair/getItems", "{\"success\":true,\"data\":{\"items\":[" + page + "]}}");
        Screens.type(cost.findViewById(R.id.et_search), "灯");
        Screens.click(cost, R.id.tv_search);
        assertEquals("灯", waitForRequest(server, "repair/getItems").params.get("name"));
        select(cost, "LED灯管1号");

        server.put("repair/getItems", "{\"success\":true,\"data\":{\"items\":[{\"id\":\"399\",\"name\":\"吸顶灯灯罩\",\"money\":25.0}]}}");
        ListView list = cost.findViewById(R.id.listView);
        // scrolled to the last item
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        waitFor(() -> "2".equals(server.lastRequest("repair/getItems").params.get("pageNo")));
        // The page-2 request keeps the search name "灯".
        assertEquals("灯", waitForRequest(server, "repair/getItems").params.get("name"));
        // The ten items of page 1 plus the single item of page 2 make 11 rows.
        assertEquals(11, list.getAdapter().getCount());
        select(cost, "吸顶灯灯罩");
        // The total is 35.00: 10.0 for the first lamp tube plus 25.0 for the lampshade, so the
        // page-1 selection survived loading more items.
        Screens.shows(cost, "合计：¥35.00");
        Screens.click(cost, R.id.btn_submit);
        // Both picked items are sent in the itemsRecord JSON array.
        assertEquals(2, new JSONArray(waitForRequest(server, "repair/submitMoney").params.get("itemsRecord")).length());
    }

    @Test
    public void aSearchOrARefreshKeepsThePickedItemsInTheCost() throws Exception {
        AddRepairCostActivity cost = cost(1, false);
        select(cost, "水龙头阀芯");
        server.put("repair/getItems", "{\"success\":true,\"data\":{\"items\":[{\"id\":\"301\",\"name\":\"LED灯管\",\"money\":10.0}]}}");
        Screens.type(cost.findViewById(R.id.et_search), "灯");
        Screens.click(cost, R.id.tv_search);
        // A count of two means the search has replaced the first catalogue load.
        waitFor(() -> Screens.count(server, "repair/getItems") == 2);
        waitForRequest(server, "repair/getItems");
        select(cost, "LED灯管");
        // The total is 25.00: the faucet part picked before the search (15.0) plus the lamp tube
        // (10.0).
        Screens.shows(cost, "合计：¥25.00");

        // the whole list again: the picked 水龙头阀芯 is listed once
        server.put("repair/getItems", "{\"success\":true,\"data\":{\"items\":[{\"id\":\"201\",\"name\":\"水龙头阀芯\",\"money\":15.0},"
                + "{\"id\":\"202\",\"name\":\"日光灯管\",\"money\":8.5}]}}");
        ((com.priledor.PullToRefreshListView) cost.findViewById(R.id.listView)).startRefresh();
        waitFor(() -> Screens.count(server, "repair/getItems") == 3);
        waitForRequest(server, "repair/getItems");
        // Three rows are shown: the two refreshed items plus the still-picked lamp tube, and the
        // faucet part is not listed twice.
        assertEquals(3, ((ListView) cost.findViewById(R.id.listView)).getAdapter().getCount());
        Screens.click(cost, R.id.btn_submit);
        // Remarks are joined with no separator and follow the order in which the items were
        // picked.
        Screens.sent(waitForRequest(server, "repair/submitMoney"), "money", "25.0", "moneyRemark", "水龙头阀芯(1)LED灯管(1)");
    }

    @Test
    public void editingPreselectsTheSavedItems() throws Exception {
        AddRepairCostActivity cost = cost(1, true);
        // The saved record is requested with the order's id "5001".
        assertEquals("5001", server.lastRequest("repair/repairItemsRecord").params.get("id"));
        // The preselected remark and money give the total of 30.00.
        Screens.shows(cost, "合计：¥30.00");
        Screens.click(cost, R.id.btn_submit);
        assertEquals("水龙头阀芯(2)", waitForRequest(server, "repair/submitMoney").params.get("moneyRemark"));
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Every case reuses the same server and replaces the order response before opening each detail
     * screen.
     */
    @Test
    public void theOrderScreenByRole() throws Exception {
        String waiting = "\"repairStatus\":1,\"repairType\":1,\"inspectType\":1,\"inspectStatus\":1";
        // The student can withdraw a waiting order but sees neither the inspector panel nor the
        // call icon.
        RepairDetailActivity student = RepairSteps.detail(server, "repair_student", waiting);
        assertEquals(View.VISIBLE, shown(student, R.id.btn_undo_order));
        assertEquals(View.GONE, shown(student, R.id.ll_inspector_deal));
        assertEquals(View.GONE, shown(student, R.id.iv_repair_detail_call));

        // While inspection is pending, the worker gets no action button and no deal panel, but can
        // call.
        RepairDetailActivity worker = RepairSteps.detail(server, "repair_repair_personnel", waiting);
        assertEquals(View.GONE, shown(worker, R.id.btn_repair_detail));
        assertEquals(View.GONE, shown(worker, R.id.ll_repair_detail_deal));
        Screens.shows(worker, "待巡检确认");
        assertEquals(View.VISIBLE, shown(worker, R.id.iv_repair_detail_call));

        // With no role, the screen takes the inspector branch: the main button reads "提交", the
        // inspection panel is shown and the cancel area is hidden.
        RepairDetailActivity inspector = RepairSteps.detail(server, null, waiting);
        assertEquals("提交", ((Button) inspector.findViewById(R.id.btn_repair_detail)).getText().toString());
        assertEquals(View.VISIBLE, shown(inspector, R.id.ll_inspector_deal));
        assertEquals(View.GONE, shown(inspector, R.id.cancle_order_ll));

        // A passed inspection lets the worker deal with the repair.
        RepairDetailActivity passed = RepairSteps.detail(server, "repair_repair_personnel", "\"repairStatus\":1,\"repairType\":1,\"inspectType\":1,\"inspectStatus\":3");
        assertEquals(View.VISIBLE, shown(passed, R.id.ll_repair_detail_deal));
        assertEquals(View.VISIBLE, shown(passed, R.id.btn_repair_detail));
        Screens.shows(passed, "待维修");

        // A new order: every role sees it waiting, only the student may withdraw it.
        RepairDetailActivity fresh = RepairSteps.detail(server, "repair_repair_personnel", "\"repairStatus\":0,\"repairType\":1");
        // repairStatus 0 shows the panel for an order not yet assigned, while the worker does not
        // get the cancel area.
        assertEquals(View.VISIBLE, shown(fresh, R.id.ll_repair_detail_wait_allcoate));
        assertEquals(View.GONE, shown(fresh, R.id.cancle_order_ll));
    }
}
