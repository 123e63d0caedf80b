/*
 * Exercises the payment centre against a local CampusServer, opened through the router code ZFZX.
 * open() waits for paycost/indexdata, whose counts drive the badges. The single test then follows
 * each tile: the waiting-for-payment list, the refund list and the check page.
 */
package com.bellavo.gky.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** The payment centre (router code ZFZX) and its lists of what waits for payment and refunds. */
@RunWith(RobolectricTestRunner.class)
public class PayHomepageTest {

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

    /**
     * The started intent is taken from the router and built into PayHomepage. The helper returns
     * only after the index data arrives.
     */
    private PayHomepage open() throws Exception {
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"ZFZX\",\"name\":\"缴费中心\"}"), true);
        PayHomepage home = Robolectric.buildActivity(PayHomepage.class, CampusTestSupport.nextStarted()).setup().get();
        CampusTestSupport.waitForRequest(server, "paycost/indexdata");
        return home;
    }

    @Test
    public void centreShowsCountsAndOpensWaitingListAndCheck() throws Exception {
        PayHomepage home = open();
        // The default index data has 2 items waiting for payment, so that badge shows, and no
        // refunds, so the refund badge stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_pay_count).getVisibility());
        assertTrue(CampusTestSupport.texts(home).contains("2"));
        assertEquals(View.GONE, home.findViewById(R.id.tv_refund_count).getVisibility());

        home.findViewById(R.id.framelayout_my_pay).performClick();
        Intent waiting = CampusTestSupport.nextStarted();
        // The waiting list is built from the tile's intent, asks for page 1 and gets 2 rows.
        WaitPayCenterList list = Robolectric.buildActivity(WaitPayCenterList.class, waiting).setup().get();
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "paycost/list");
        assertEquals("1", request.params.get("pageNo"));
        assertEquals(2, ((ListView) list.findViewById(R.id.listview_pull)).getAdapter().getCount());
        assertTrue(CampusTestSupport.texts(list).contains("待缴费"));

        // The refund tile starts the same activity with isRefund set, and that flag switches the
        // request to paycost/refundlist.
        home.findViewById(R.id.framelayout_my_refund).performClick();
        Intent refunds = CampusTestSupport.nextStarted();
        assertTrue(refunds.getBooleanExtra("isRefund", false));
        Robolectric.buildActivity(WaitPayCenterList.class, refunds).setup();
        CampusTestSupport.waitForRequest(server, "paycost/refundlist");

        // The check tile opens WebViewActivity, and the URL it passes comes from the index data.
        home.findViewById(R.id.my_check).performClick();
        Intent check = CampusTestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("https://pay.example.edu.cn/paycost/query", check.getStringExtra("url"));
    }
}
