/*
 * Drives the cart and the check-out page against the test server started for each test, then reads
 * back the orders/saveNewOrders request to check what the page sent. Each test starts the page
 * through checkOut, which lays chosen fields over the SHOP fixture and waits for the address list
 * to load before it returns. The choose and submit helpers then act as a user would and wait on
 * request counts. With SHOP's numbers (goods 33, fee 2), the default full-reduction tier takes 3
 * off for a total of 32, and each test changes one input to see how that total and the order
 * follow.
 */
package com.bellavo.gky.store;

import static com.bellavo.gky.store.StoreScreens.click;
import static com.bellavo.gky.store.StoreScreens.next;
import static com.bellavo.gky.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.StorePayFinishActivity;
import com.bellavo.gky.pay.PayWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import campus.CampusServer;

/** J6: the cart and its check-out (delivery mode, time, address, discounts, total) up to payment. */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckOrderTest {

    /** One cart shop as the cart hands it on: goods 15 + 18, fee 2 (money 35). */
    private static final String SHOP = "{\"shopId\":\"101\",\"shopName\":\"一食堂小炒\",\"address\":\"第一食堂一楼 3 号窗口\",\"payType\":\"1,2\","
            + "\"deliver\":\"0,1\",\"deliverFee\":2,\"money\":\"35.00\",\"totality\":2,\"fullReduction\":40,"
            + "\"fullDiscount\":[{\"amount\":20,\"discountAamount\":3},{\"amount\":40,\"discountAamount\":8}],\"discount\":9,"
            + "\"isFirst\":\"1\",\"newCustomerDiscount\":5,\"newCustomerLimit\":15,\"timelist\":[{\"time\":\"11:30-12:00\"}],"
            + "\"goods\":[{\"goodsId\":\"2001\",\"goodsName\":\"黄焖鸡米饭\",\"number\":1,\"price\":15,\"newClasses\":\"微辣\",\"shoppingCarId\":\"5001\"},"
            + "{\"goodsId\":\"2002\",\"goodsName\":\"番茄牛腩饭\",\"number\":1,\"price\":18,\"spec\":\"大份\",\"shoppingCarId\":\"5002\"}]}";

    /**
     * Started fresh in setUp and stopped in tearDown, so replies set by server.put and recorded
     * requests never carry over between tests.
     */
    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), StoreScreens.USER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the check-out page straight from a one-shop cart. changes are read as key, value
     * pairs laid over SHOP, each value put as a string, so an odd count throws on the missing
     * value; for example checkOut("deliver", "3") leaves the shop with "3" as its delivery modes.
     */
    private StoreCheckOrderActivity checkOut(String... changes) throws Exception {
        JSONObject shop = new JSONObject(SHOP);
        for (int i = 0; i < changes.length; i += 2) {
            shop.put(changes[i], changes[i + 1]);
        }
        // Counting the address requests first lets awaitNext wait for the load this page starts,
        // not one from an earlier page.
        int before = StoreScreens.count(server, "userAddress/listUserAddress");
        StoreCheckOrderActivity page = StoreScreens.start(StoreCheckOrderActivity.class,
                new Intent().putExtra("ShoppingCar", new JSONArray().put(shop).toString()));
        StoreScreens.awaitNext(server, "userAddress/listUserAddress", before);
        return page;
    }

    /**
     * Opens the delivery-mode popup, touches the row for mode, then closes the popup with its 关闭
     * button.
     */
    private static void chooseMode(StoreCheckOrderActivity page, String mode) {
        click(page, "配送方式");
        View popup = StoreScreens.popup();
        StoreScreens.touchRow((RecyclerView) popup.findViewById(R.id.rv_delivery_type), mode);
        click(popup, "关闭");
    }

    private static void chooseTime(StoreCheckOrderActivity page, String time) {
        click(page, "配送时间");
        View picker = StoreScreens.popup();
        // The wheel is taken as the second child of the picker layout, and its value is the index
        // of time among its displayed values, so 12:00-12:30 must be one of the slots it offers.
        android.widget.NumberPicker wheel = (android.widget.NumberPicker) ((android.view.ViewGroup) picker).getChildAt(1);
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(time));
        click(picker, "确定");
    }

    /** The shop's entry of the order sent to orders/saveNewOrders. */
    private JSONObject submit(StoreCheckOrderActivity page) throws Exception {
        // Returns the whole order parsed from the request's content parameter; its data array
        // holds one entry per shop, here only SHOP's.
        int before = StoreScreens.count(server, "orders/saveNewOrders");
        click(page, "提交订单");
        return new JSONObject(StoreScreens.awaitNext(server, "orders/saveNewOrders", before).params.get("content"));
    }

    @Test
    public void cartCheckOutSubmitsTheOrderAndOpensPayment() throws Exception {
        StoreShoppingCarActivity cart = org.robolectric.Robolectric.buildActivity(StoreShoppingCarActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "shoppingCar/listShoppingCar");
        // The cart subtotal and total are both 35.00: the two goods at 15 and 18 plus the shop's
        // fee of 2.
        assertTrue(texts(cart), texts(cart).contains("一食堂小炒|黄焖鸡米饭|微辣|¥15.00|X1|番茄牛腩饭|大份|¥18.00|X1|小计：¥35.00|合计：|¥35.00"));
        click(cart, "去结算");
        StoreCheckOrderActivity page = next(StoreCheckOrderActivity.class);
        CampusTestSupport.waitForRequest(server, "userAddress/listUserAddress");

        // the default address, merchant delivery with its fee, the first (full-reduction) discount
        assertTrue(texts(page), texts(page).contains("收货人：李明|13812345678|收货地址 东校区 7 号学生公寓(7-512)"));
        // Goods come to 33. The 20 tier of fullDiscount applies and the 40 tier does not, so 3
        // comes off. The 9 discount would take 3.30 and the first order 5, but the subtotal below
        // shows that only the full reduction is applied.
        assertTrue(texts(page), texts(page).contains("商品金额|¥33.00|配送方式|商家配送|>|配送时间|配送费|¥2.00|满减优惠|-¥3.00|折扣优惠|-¥3.30|首单立减|-¥5.00"));
        // 32.00 = 33 goods - 3 reduction + 2 fee.
        assertTrue(texts(page), texts(page).endsWith("小计：|¥32.00|支付方式|在线支付|货到付款|合计：|¥32.0|提交订单"));

        // merchant delivery needs a delivery time
        click(page, "提交订单");
        assertEquals("请选择配送时间", StoreScreens.toast());
        // The time check stops the submit before the tableware request, so no request leaves the
        // page.
        assertNull(server.lastRequest("recyclingOrders/recyclingTips"));
        chooseTime(page, "12:00-12:30");
        ((android.widget.EditText) page.findViewById(R.id.et_customer_message)).setText("不要香菜");

        JSONObject order = submit(page);
        // The tableware check sends the goods as ids with their numbers as strings, in cart order.
        assertEquals("[{\"goodsId\":\"2001\",\"number\":\"1\"},{\"goodsId\":\"2002\",\"number\":\"1\"}]",
                server.lastRequest("recyclingOrders/recyclingTips").params.get("goodsJson"));
        assertEquals(32.0, order.getDouble("money"), 0.001);
        assertEquals("1", order.getString("payType"));
        JSONObject shop = order.getJSONArray("data").getJSONObject(0);
        assertEquals("{\"address\":\"东校区 7 号学生公寓(7-512)\",\"name\":\"李明\",\"phone\":\"13812345678\",\"building\":\"7-512\"}",
                shop.getJSONObject("deliver").toString());
        // means 0 is merchant delivery; pickup sends 1 and cabinet delivery 3, as
        // feesByDeliveryMode shows.
        assertEquals(0, shop.getInt("means"));
        assertEquals("12:00-12:30", shop.getString("mealTime"));
        assertEquals("不要香菜", shop.getString("userRemark"));
        assertEquals("3.00", shop.getString("fullDiscountMoney"));
        assertEquals(2.0, shop.getDouble("deliverFee"), 0.001);
        assertEquals(32.0, shop.getDouble("money"), 0.001);
        // Each goods entry keeps its cart row id, so the second goods carries 5002 from SHOP.
        assertEquals("5002", shop.getJSONArray("goods").getJSONObject(1).getString("shoppingCarId"));

        // online payment: the cashier page of the deal, which answers unpaid
        PayWebActivity pay = next(PayWebActivity.class);
        CampusTestSupport.waitForRequest(server, "orders/getPayTypeParams");
        // The payment page asks with the deal number DJ202409150001 from the server and with
        // payType 9, not the order's 1.
        assertEquals("DJ202409150001", server.lastRequest("orders/getPayTypeParams").params.get("dealNumber"));
        assertEquals("9", server.lastRequest("orders/getPayTypeParams").params.get("payType"));
        assertTrue(page.isFinishing());
        pay.finish();
    }

    @Test
    public void feesByDeliveryMode() throws Exception {
        // pickup drops the fee of a shop offering several modes
        StoreCheckOrderActivity page = checkOut();
        // Pickup takes the fee off and shows the shop's own address for collection.
        chooseMode(page, "到店自取");
        assertTrue(texts(page), texts(page).contains("配送方式|到店自取|>|自取地址：第一食堂一楼 3 号窗口"));
        // 30.00 = 33 goods - 3 reduction, with no fee.
        assertTrue(texts(page), texts(page).endsWith("小计：|¥30.00|支付方式|在线支付|货到付款|合计：|¥30.0|提交订单"));
        JSONObject shop = submit(page).getJSONArray("data").getJSONObject(0);
        assertEquals(1, shop.getInt("means"));
        assertEquals(0, shop.getDouble("deliverFee"), 0.001);
        assertEquals(30.0, shop.getDouble("money"), 0.001);

        // goods reaching fullReduction deliver free
        page = checkOut("fullReduction", "30", "timelist", "[]");
        assertTrue(texts(page), texts(page).endsWith("合计：|¥30.0|提交订单"));
        shop = submit(page).getJSONArray("data").getJSONObject(0);
        assertEquals(0, shop.getDouble("deliverFee"), 0.001);
        assertEquals(30.0, shop.getDouble("money"), 0.001);

        // delivery to the cabinet charges the fee shown
        page = checkOut("deliver", "3", "timelist", "[]");
        // With "3" as the shop's only delivery mode, the page picks cabinet delivery without the
        // popup and charges the fee of 2.
        assertTrue(texts(page), texts(page).contains("配送方式|送货到柜|配送时间|配送费|¥2.00"));
        JSONObject order = submit(page);
        shop = order.getJSONArray("data").getJSONObject(0);
        assertEquals(3, shop.getInt("means"));
        assertEquals(2.0, shop.getDouble("deliverFee"), 0.001);
        assertEquals(order.getDouble("money"), shop.getDouble("money"), 0.001);
    }

    @Test
    public void discountChoiceSetsTheTotalAndTheOrder() throws Exception {
        StoreCheckOrderActivity page = checkOut("timelist", "[]");
        ListView discounts = page.findViewById(R.id.listViewShopDiscount);

        // 9折 on goods of 33: 29.70 + fee 2
        StoreScreens.tapRow(discounts, "折扣优惠");
        // Choosing the 9 discount replaces the full reduction: 33 × 0.9 = 29.70, plus the fee of 2
        // gives 31.70.
        assertTrue(texts(page), texts(page).endsWith("小计：|¥31.70|支付方式|在线支付|货到付款|合计：|¥31.7|提交订单"));
        // first order: 33 - 5 + fee 2
        StoreScreens.tapRow(discounts, "首单立减");
        // Switching to the first-order discount replaces the 9 discount in turn: 33 - 5 + 2 = 30.
        assertTrue(texts(page), texts(page).endsWith("合计：|¥30.0|提交订单"));

        JSONObject shop = submit(page).getJSONArray("data").getJSONObject(0);
        // Only the chosen discount carries an amount; the other two are sent as "0", and
        // discountType 3 marks the first-order choice.
        assertEquals("5", shop.getString("firstDiscountMoney"));
        assertEquals("0", shop.getString("discountMoney"));
        assertEquals("0", shop.getString("fullDiscountMoney"));
        assertEquals("3", shop.getString("discountType"));
        assertEquals(30.0, shop.getDouble("money"), 0.001);
    }

    @Test
    public void cashOnDeliveryOpensTheFinishPageAndMyOrders() throws Exception {
        // The tableware reply lists 2 boxes, so the page shows a notice before it places the
        // order.
        server.put("recyclingOrders/recyclingTips", "{\"success\":true,\"data\":{\"recoveryContent\":[{\"tableware\":\"餐盒\",\"number\":2}]}}");
        StoreCheckOrderActivity page = checkOut("timelist", "[]");
        page.findViewById(R.id.store_goods_cash).performClick();
        click(page, "提交订单");
        CampusTestSupport.waitForRequest(server, "recyclingOrders/recyclingTips");

        // the tableware notice comes first
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).startsWith("您即将下单的外卖含餐具：餐盒2件，"));
        assertNull(server.lastRequest("orders/saveNewOrders"));
        // The negative button goes on with the order, and the following idle runs its handler.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StoreScreens.idle();
        CampusTestSupport.waitForRequest(server, "orders/saveNewOrders");
        // Cash on delivery sends payType 2 and opens the finish page instead of the payment page.
        assertEquals("2", new JSONObject(server.lastRequest("orders/saveNewOrders").params.get("content")).getString("payType"));

        StorePayFinishActivity finish = next(StorePayFinishActivity.class);
        assertTrue(texts(finish), texts(finish).contains("下单成功"));
        click(finish, "查看订单");
        next(StoreOrderActivity.class);
    }

    @Test
    public void pickAnotherAddress() throws Exception {
        StoreCheckOrderActivity page = checkOut("timelist", "[]");
        // Counted before the click so awaitNext waits for the picker's own address load.
        int before = StoreScreens.count(server, "userAddress/listUserAddress");
        click(page, "收货人：李明");
        StoreAddressPickerActivity picker = next(StoreAddressPickerActivity.class);
        assertEquals(0, picker.getIntent().getIntExtra("index", -1));
        StoreScreens.awaitNext(server, "userAddress/listUserAddress", before);
        StoreScreens.tapRow(picker.findViewById(R.id.listview), "图书馆一楼服务台");
        // Tapping an address closes the picker and puts that address on the page.
        assertTrue(picker.isFinishing());
        assertTrue(texts(page), texts(page).contains("李明|13812345678|收货地址 图书馆一楼服务台|>"));
        JSONObject deliver = submit(page).getJSONArray("data").getJSONObject(0).getJSONObject("deliver");
        assertEquals("图书馆一楼服务台", deliver.getString("address"));
        // This address has no building, so building is sent empty and the page shows the address
        // without parentheses.
        assertEquals("", deliver.getString("building"));

        // an address of a building only shows the building
        com.model.EventManager.getInstance().sendMessage(18, "王芳", "13900001111", "", 1, "64", "9-201");
        // Lets the posted address reach the page. Its address is empty and its building is 9-201,
        // so the page shows the building alone.
        StoreScreens.idle();
        assertTrue(texts(page), texts(page).contains("王芳|13900001111|收货地址 9-201|>"));
    }

    @Test
    public void withNoAddressAddOne() throws Exception {
        // the page asks for an address; a saved new address reloads the list
        server.put("userAddress/listUserAddress", "{\"success\":true,\"data\":{\"items\":[]}}");
        // With an empty address list, the page asks for an address in a dialog, and the dialog's
        // positive button opens the add screen.
        StoreCheckOrderActivity page = checkOut("timelist", "[]");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoreScreens.idle();
        StoreAddAddressActivity add = next(StoreAddAddressActivity.class);
        ((android.widget.EditText) add.findViewById(R.id.et_name)).setText("李明");
        ((android.widget.EditText) add.findViewById(R.id.et_phone)).setText("13812345678");
        ((android.widget.EditText) add.findViewById(R.id.et_address)).setText("东校区 7 号学生公寓");
        ((android.widget.EditText) add.findViewById(R.id.et_building)).setText("7-512");
        // The reply is replaced before saving, so the list reloaded after the save returns the new
        // address.
        server.put("userAddress/listUserAddress", "{\"success\":true,\"data\":{\"items\":[{\"id\":\"63\",\"name\":\"李明\","
                + "\"phone\":\"13812345678\",\"address\":\"东校区 7 号学生公寓\",\"building\":\"7-512\",\"mark\":1}]}}");
        click(add, "保存");
        CampusTestSupport.waitForRequest(server, "userAddress/saveUserAddress");
        assertEquals("7-512", server.lastRequest("userAddress/saveUserAddress").params.get("building"));
        // The page refreshes on its own, and waitFor polls until the saved address appears with
        // its building in parentheses.
        CampusTestSupport.waitFor(() -> texts(page).contains("收货地址 东校区 7 号学生公寓(7-512)"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void editingTheShownAddressChangesTheOrder() throws Exception {
        StoreCheckOrderActivity page = checkOut("timelist", "[]");
        int before = StoreScreens.count(server, "userAddress/listUserAddress");
        click(page, "收货人：李明");
        StoreAddressPickerActivity picker = next(StoreAddressPickerActivity.class);
        StoreScreens.awaitNext(server, "userAddress/listUserAddress", before);
        // The picker list is laid out so its rows, and their 编辑 buttons, exist to click.
        StoreScreens.layout(picker.findViewById(R.id.listview), 2000);
        click(picker, "编辑");
        StoreAddAddressActivity edit = next(StoreAddAddressActivity.class);
        ((android.widget.EditText) edit.findViewById(R.id.et_building)).setText("7-618");
        click(edit, "保存");
        CampusTestSupport.waitForRequest(server, "userAddress/updateUserAddress");
        // The edit updates the existing address, 61, rather than saving a new one.
        assertEquals("61", server.lastRequest("userAddress/updateUserAddress").params.get("id"));

        // The page shows the edited building without any reload step from the test, and the order
        // sends it.
        assertTrue(texts(page), texts(page).contains("收货地址 东校区 7 号学生公寓(7-618)"));
        assertEquals("7-618", submit(page).getJSONArray("data").getJSONObject(0).getJSONObject("deliver").getString("building"));
    }

    @Test
    public void aShopWithoutADeliveryModeIsDeliveredByTheShop() throws Exception {
        // An empty deliver string offers no mode; closing the popup with nothing chosen still
        // sends means 0, merchant delivery.
        StoreCheckOrderActivity page = checkOut("deliver", "", "timelist", "[]");
        click(page, "配送方式");
        click(StoreScreens.popup(), "关闭");
        assertEquals(0, submit(page).getJSONArray("data").getJSONObject(0).getInt("means"));
    }
}
