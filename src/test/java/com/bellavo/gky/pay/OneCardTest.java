/*
 * Exercises the campus card screen, opened through DataLoader's router with native code YKT,
 * against a local CampusServer. The open helper waits for the startup requests to finish. The
 * tests then check the summary, the typed transaction tabs and their paging, and the online
 * recharge. The recharge runs from the amount dialog through common/saveNewOrders into
 * PayWebActivity and ends with the completion link. The last test shows that an amount above the
 * remaining daily quota is refused locally.
 */
package com.bellavo.gky.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.OneCardSolutionActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import campus.CampusServer;

/** The campus card: summary, transactions by type with paging, online recharge up to the cashier. */
@RunWith(RobolectricTestRunner.class)
public class OneCardTest {

    /**
     * Shared by open() and the tests. server.put changes the answer for a path, and lastRequest
     * shows the parameters that were sent.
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

    /** Opens the card as a homepage tile does: the router's native code YKT. */
    private OneCardSolutionActivity open() throws Exception {
        // Routes the same way a homepage tile does. The router starts the activity, but the test
        // has to build the started intent itself.
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"YKT\",\"name\":\"一卡通\"}"), true);
        Intent intent = CampusTestSupport.nextStarted();
        OneCardSolutionActivity activity = Robolectric.buildActivity(OneCardSolutionActivity.class, intent).setup().get();
        // Startup sends at least two requests. Waiting for the count first keeps waitForRequest
        // from returning on a card/getCard request that happened earlier.
        CampusTestSupport.waitFor(() -> server.requests().size() >= 2);
        CampusTestSupport.waitForRequest(server, "card/getCard");
        return activity;
    }

    /**
     * The all-transactions list lives inside the fm_one_card_layout fragment, so the lookup goes
     * through that container first.
     */
    private static ListView list(OneCardSolutionActivity activity) {
        return (ListView) activity.findViewById(R.id.fm_one_card_layout).findViewById(R.id.pull_to_refresh_listview);
    }

    @Test
    public void summaryShowsCardBalanceAndAllTransactions() throws Exception {
        OneCardSolutionActivity activity = open();

        assertTrue(CampusTestSupport.texts(activity).containsAll(java.util.Arrays.asList(
                "卡号：2021010356", "86.50", "待领取金额：20.00元", "有效期至：2027-06-30")));
        // The default answer hides the right-hand title text.
        assertEquals(View.GONE, activity.findViewById(R.id.textview_right_text).getVisibility());
        // Code 0 is the all-transactions tab, and the default card answer gives 3 rows.
        assertEquals("0", server.lastRequest("card/getCard").params.get("code"));
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void tabsAskForTheirTypeAndFullPagesLoadTheNext() throws Exception {
        OneCardSolutionActivity activity = open();
        // Builds a full page of 20 recharge rows, with the day of the month cycling through 10 to
        // 19. The size of 20 is what makes the screen offer a next page.
        StringBuilder page = new StringBuilder("{\"success\":true,\"data\":{\"result\":\"1\",\"items\":[");
        for (int i = 0; i < 20; i++) {
            page.append(i > 0 ? "," : "").append("{\"transactionTitle\":\"充值\",\"transactionCode\":\"2\",\"transactionAmount\":\"50.00\",\"transactionDate\":\"2024-05-")
                    .append(10 + i % 10).append("\"}");
        }
        server.put("card/getCard", page.append("]}}").toString());

        // Selecting the recharge tab resends card/getCard with code 100.
        activity.findViewById(R.id.rd_recharge_record).performClick();
        CampusTestSupport.waitFor(() -> "100".equals(server.lastRequest("card/getCard").params.get("code")));
        CampusTestSupport.waitForRequest(server, "card/getCard");
        // Fragment index 1 holds the recharge tab's list.
        ListView recharge = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.pull_to_refresh_listview);
        // A full page of 20 rows leaves the load-more footer visible.
        assertEquals(20, recharge.getAdapter().getCount());

        // The next answer holds a single row, so the count shows whether the page was appended or
        // replaced.
        server.put("card/getCard", "{\"success\":true,\"data\":{\"result\":\"1\",\"items\":[{\"transactionTitle\":\"在线充值\",\"transactionCode\":\"2\",\"transactionAmount\":\"100.00\",\"transactionDate\":\"2024-05-01\"}]}}");
        View more = recharge.findViewById(R.id.group_remore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Page 2 must keep the tab's code of 100. Otherwise paging would fall back to all
        // transactions.
        CampusTestSupport.waitFor(() -> "2".equals(server.lastRequest("card/getCard").params.get("pageNo")));
        CampusTestSupport.waitForRequest(server, "card/getCard");
        assertEquals("100", server.lastRequest("card/getCard").params.get("code"));
        // 20 earlier rows plus 1 new row gives 21, so the next page is appended to the list.
        assertEquals(21, recharge.getAdapter().getCount());
    }

    @Test
    public void rechargeOrdersTheChosenAmountAndPaysInTheCashier() throws Exception {
        OneCardSolutionActivity activity = open();

        activity.findViewById(R.id.btn_online_recharge).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The limit and the remaining amount in the dialog come from the default card answer.
        assertTrue(CampusTestSupport.texts(dialog.getWindow().getDecorView()).contains("当日限额500.00元，可充值额度450.00元"));
        // Choosing the 100 option decides the ecardMoney sent with the order.
        dialog.findViewById(R.id.rd_one_hundred).performClick();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        CampusServer.Request order = CampusTestSupport.waitForRequest(server, "common/saveNewOrders");
        assertEquals("100", order.params.get("ecardMoney"));
        assertEquals("1", order.params.get("resourceType"));

        // Once the order is saved, the screen starts the cashier. The test builds that cashier
        // from the intent.
        Intent intent = CampusTestSupport.nextStarted();
        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        CampusServer.Request params = CampusTestSupport.waitForRequest(server, "common/getPayTypeParams");
        // The cashier asks for the payment parameters with the order's number, resourceType 1 and
        // payType 9.
        assertEquals("YKT202405201203001", params.params.get("orderNum"));
        assertEquals("1", params.params.get("resourceType"));
        assertEquals("9", params.params.get("payType"));
        WebView web = (WebView) pay.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("未支付"));

        // The cashier page's completion link, driven by code: the card screen reports and reloads.
        int requests = server.requests().size();
        // Returning true shows that the client handles the zc_pay link itself and does not let the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zc_pay://success"));
        // After completion the card screen sends at least two more requests as it reloads, and
        // then it shows its success dialog.
        CampusTestSupport.waitFor(() -> server.requests().size() >= requests + 2);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals("充值成功", shadowOf(done).getMessage().toString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void rechargeBeyondTheDayQuotaIsRefusedWithoutOrder() throws Exception {
        // Only 40 may still be topped up out of a 500 day limit, so confirming the dialog's preset
        // choice must be refused.
        server.put("card/getCard", "{\"success\":true,\"data\":{\"result\":\"1\",\"returnCode\":\"1\",\"balance\":\"460\",\"canMoney\":40,\"maxMoney\":500,\"items\":[]}}");
        OneCardSolutionActivity activity = open();

        activity.findViewById(R.id.btn_online_recharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();

        assertEquals("充值金额超出可充值额度", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // lastRequest returns null here, which means no order request ever reached the server.
        assertEquals(null, server.lastRequest("common/saveNewOrders"));
        // The refusal must close every dialog it showed and leave only the toast.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!dialog.isShowing());
        }
    }
}
