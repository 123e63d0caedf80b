/*
 * Exercises PayWebActivity, the web cashier, against a local CampusServer. Each static starter is
 * called from a plain caller activity, and the tests check which getPayTypeParams path the cashier
 * asks and what parameters it sends. The zc_pay completion link is then triggered through the
 * WebView client. Depending on the starter and its tag, completion either posts one event to
 * EventManager, which the test records through its Handler, or starts a follow-up screen. The last
 * test shows that a failed parameter request shows the server's message and loads no page.
 */
package com.bellavo.gky.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.StorePayFinishActivity;
import com.bellavo.gky.store.groupbuy.BuySuccessActivity;
import com.model.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import campus.CampusServer;

/** The web cashier: each starter's request, the unpaid page, and the zc_pay completion by event tag. */
@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    private CampusServer server;
    /**
     * Stores the what code of each message EventManager delivers. It is cleared before each
     * completion that a test checks.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Bound to the main looper, so the events arrive when the test idles that looper in
     * complete().
     */
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        // Registered before each test and removed after it, so events from one test never reach
        // another test's list.
        EventManager.getInstance().setHandlerListenner(recorder);
    }

    @After
    public void tearDown() {
        EventManager.getInstance().removeHandlerListenner(recorder);
        server.stop();
    }

    /** Starts the cashier as a caller does, waits for its page and returns it. */
    private PayWebActivity cashier(Consumer<Activity> starter, String path) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        int sent = server.requests().size();
        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        CampusTestSupport.waitFor(() -> server.requests().size() > sent);
        CampusTestSupport.waitForRequest(server, path);
        return pay;
    }

    /**
     * Checks the unpaid page first, then triggers the status=1 result link. Idling the looper lets
     * the cashier finish and deliver its event before isFinishing is checked.
     */
    private static void complete(PayWebActivity pay) {
        WebView web = (WebView) pay.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("未支付"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zc_pay://result?status=1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void eachStarterAsksItsPathAndShowsTheUnpaidPage() throws Exception {
        // The shop starter sends the deal number as dealNumber and sends no orderNum.
        PayWebActivity shop = cashier(c -> PayWebActivity.startPayShop(c, 7, "D20240520001", "9"), "orders/getPayTypeParams");
        CampusServer.Request request = server.lastRequest("orders/getPayTypeParams");
        assertEquals("D20240520001", request.params.get("dealNumber"));
        assertEquals("9", request.params.get("payType"));
        assertFalse(request.params.containsKey("orderNum"));
        complete(shop);

        // The group-buy starter uses its own path and sends the order number as orderNum.
        cashier(c -> PayWebActivity.startPayGroupBuy(c, 2, "T20240520001", "88", "9"), "groupbuying/getPayTypeParams");
        assertEquals("T20240520001", server.lastRequest("groupbuying/getPayTypeParams").params.get("orderNum"));

        // The general starter uses common/getPayTypeParams and passes the resource type through as
        // a parameter.
        cashier(c -> PayWebActivity.startPayServer(c, 13, "R20240520001", "31", "9"), "common/getPayTypeParams");
        request = server.lastRequest("common/getPayTypeParams");
        assertEquals("R20240520001", request.params.get("orderNum"));
        assertEquals("31", request.params.get("resourceType"));
    }

    @Test
    public void completionFollowsTheEventTag() throws Exception {
        // Each pair holds the tag given to startPayServer and the single event code expected when
        // payment completes. Tags 9 and 10 expect the same code.
        int[][] tagEvent = {{3, 54}, {5, 29}, {6, 56}, {9, 55}, {10, 55}, {11, 52}, {13, 69}};
        for (int[] pair : tagEvent) {
            events.clear();
            // The tag is appended to the order number, so each round asks for its own order.
            complete(cashier(c -> PayWebActivity.startPayServer(c, pair[0], "S2024052000" + pair[0], "19", "9"), "common/getPayTypeParams"));
            // Exactly one event must arrive, with the paired code.
            assertEquals("tag " + pair[0], List.of(pair[1]), events);
            // A server payment finishes with an event only and starts no further screen.
            assertNull(CampusTestSupport.nextStarted());
        }

        events.clear();
        // Group-buy completion opens BuySuccessActivity. It passes the fourth starter argument,
        // 88, on as orderId.
        complete(cashier(c -> PayWebActivity.startPayGroupBuy(c, 2, "T20240520001", "88", "9"), "groupbuying/getPayTypeParams"));
        Intent success = CampusTestSupport.nextStarted();
        assertEquals(BuySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("88", success.getStringExtra("orderId"));

        // Shop completion opens StorePayFinishActivity with the deal number, and it posts no
        // event.
        complete(cashier(c -> PayWebActivity.startPayShop(c, 7, "D20240520001", "9"), "orders/getPayTypeParams"));
        Intent finished = CampusTestSupport.nextStarted();
        assertEquals(StorePayFinishActivity.class.getName(), finished.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(StorePayFinishActivity.class, finished).setup().get();
        assertTrue(CampusTestSupport.texts(page).contains("交易号：D20240520001"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedPaymentParamsShowTheMessageAndLoadNothing() throws Exception {
        // A success=false answer makes the cashier show the message as a toast.
        server.put("common/getPayTypeParams", "{\"success\":false,\"message\":\"订单已关闭\"}");
        PayWebActivity pay = cashier(c -> PayWebActivity.startPayServer(c, 6, "Y20240520001", "1", "9"), "common/getPayTypeParams");

        assertEquals("订单已关闭", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A null last load shows the cashier stopped before building any page.
        assertNull(shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }
}
