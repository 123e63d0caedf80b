/*
 * Runs the order list against the test server. setUp logs in, opens the list and waits for its
 * first load; each test then cancels or hurries an order and reads back the request it sent.
 * listed counts orders/listOrders requests, so a count of 2 means the list reloaded after the
 * action and 1 means it did not.
 */
package com.bellavo.gky.store;

import static com.bellavo.gky.store.StoreScreens.click;
import static com.bellavo.gky.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.priledor.CustomWheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** J7, my orders: cancel a shop order with a reason, hurry it up. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {

    private CampusServer server;
    private StoreOrderActivity orders;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), StoreScreens.USER);
        // the person page's "all orders" row opens it with no extras
        orders = Robolectric.buildActivity(StoreOrderActivity.class).setup().get();
        // Waiting for the first load leaves listed() at 1 when each test begins.
        CampusTestSupport.waitForRequest(server, "orders/listOrders");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int listed() {
        return StoreScreens.count(server, "orders/listOrders");
    }

    @Test
    public void cancelAnOrderWithAChosenReason() throws Exception {
        assertTrue(texts(orders), texts(orders).contains("一食堂小炒|订单号：SO202409150001|黄焖鸡米饭|微辣|¥15.00|X2|合计：¥30.00|取消订单|催一下"));
        click(orders, "取消订单");
        View picker = StoreScreens.popup();
        assertTrue(texts(picker), texts(picker).contains("不想买了|信息填写错误，重新下单|商家缺货|其他原因"));

        // the wheel is turned to the third reason and let go
        CustomWheelView wheel = picker.findViewById(R.id.custom_wheelview);
        // One reason's height is taken as a sixth of the wheel's content height, so scrolling by
        // two rows lands on the third reason, 商家缺货.
        int row = wheel.getChildAt(0).getHeight() / 6;
        wheel.scrollTo(0, 2 * row);
        long t = SystemClock.uptimeMillis();
        // The lift lets the wheel settle on the row under it, and the idle after it runs that
        // settling.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        StoreScreens.idle();
        picker.findViewById(R.id.btnSubmit).performClick();
        CampusTestSupport.waitForRequest(server, "ShopAndOrders/cancelOrders");

        CampusServer.Request cancel = server.lastRequest("ShopAndOrders/cancelOrders");
        assertEquals("SO202409150001", cancel.params.get("orderNum"));
        assertEquals("商家缺货", cancel.params.get("reason"));
        assertEquals("订单已取消", StoreScreens.toast());
        // A successful cancel reloads the list, which makes a second listOrders request.
        CampusTestSupport.waitFor(() -> listed() == 2);
    }

    @Test
    public void aFailedCancelKeepsTheList() throws Exception {
        server.put("ShopAndOrders/cancelOrders", "{\"success\":false,\"message\":\"订单已接单，无法取消\"}");
        click(orders, "取消订单");
        // Submitting without turning the wheel sends the first reason.
        StoreScreens.popup().findViewById(R.id.btnSubmit).performClick();
        CampusTestSupport.waitForRequest(server, "ShopAndOrders/cancelOrders");

        assertEquals("不想买了", server.lastRequest("ShopAndOrders/cancelOrders").params.get("reason"));
        // A failed cancel shows no toast and does not reload the list.
        assertNull(StoreScreens.toast());
        assertEquals(1, listed());
    }

    @Test
    public void hurryAnOrderOnce() throws Exception {
        // the second order was hurried already: its button is greyed and sends nothing
        click(orders, "已催单");
        assertNull(server.lastRequest("ShopAndOrders/remindOrders"));

        // The reload after hurrying returns the order with a remindDate, which the page shows as
        // already hurried, so 催一下 is gone afterwards.
        server.put("orders/listOrders", "{\"success\":true,\"data\":{\"items\":[{\"orderNum\":\"SO202409150001\",\"shopName\":\"一食堂小炒\","
                + "\"money\":30.0,\"remindDate\":\"1726371000000\",\"goods\":[]}]}}");
        click(orders, "催一下");
        CampusTestSupport.waitForRequest(server, "ShopAndOrders/remindOrders");
        assertEquals("SO202409150001", server.lastRequest("ShopAndOrders/remindOrders").params.get("orderNum"));
        assertEquals("已提醒商家尽快发货", StoreScreens.toast());
        CampusTestSupport.waitFor(() -> listed() == 2);
        assertFalse(texts(orders), texts(orders).contains("催一下"));
    }
}
