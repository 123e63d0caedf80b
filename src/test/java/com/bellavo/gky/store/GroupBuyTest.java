/*
 * Tests the group-buy flows of the store against a stub campus server under Robolectric. The flows
 * are listing and detail, voucher codes drawn as QR images, paying and rating an order, and
 * redeeming a scanned voucher. Screens are started from intents, and each test waits for their
 * requests before reading the views. Screen text is compared through texts(...), which yields the
 * visible texts joined by "|" in view order. The order detail tests share one response template
 * whose status fields are filled per test, so one stub serves unpaid, used and rated orders.
 */
package com.bellavo.gky.store;

import static com.bellavo.gky.store.StoreScreens.click;
import static com.bellavo.gky.store.StoreScreens.next;
import static com.bellavo.gky.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.store.groupbuy.BuySuccessActivity;
import com.bellavo.gky.store.groupbuy.ConsumerCarCodeActivity;
import com.bellavo.gky.store.groupbuy.GourpBuyOrderInfoActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyDetailActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyListActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyPublishEvaluationActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import campus.CampusServer;

/** Group buying: list and detail, my voucher codes as QR images, an order with pay and rate (J9, J10), redeem a scanned voucher (J11). */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

    /**
     * The template has two %d slots. The first is the order's status and the second is the
     * voucher's verifyStatus, and openOrder fills both with the same number. The dates are epoch
     * milliseconds.
     */
    private static final String ORDER = "{\"success\":true,\"data\":{\"item\":{\"id\":9001,\"goodsId\":801,\"name\":\"校园理发洗剪吹\","
            + "\"minPrice\":19.9,\"detailNumber\":1,\"orderNum\":\"TG202409150001\",\"createDate\":1726370000000,\"money\":19.9,"
            + "\"status\":%d,\"paymentDate\":1726370100000,\"expireTime\":1735617600000,\"payTools\":\"9\","
            + "\"verifyList\":[{\"verifyCode\":\"382916450172\",\"verifyStatus\":%d}]}}}";

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts its own stub server and logs the store user in before any screen is
        // built. tearDown stops the server.
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), StoreScreens.USER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listAndDetail() throws Exception {
        GroupBuyListActivity list = Robolectric.buildActivity(GroupBuyListActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "groupbuying/goodsList");
        // The list shows two goods, each as name, starting price and number bought, in that order.
        assertTrue(texts(list), texts(list).contains("校园理发洗剪吹|19.9元起|58人已购|游泳馆单次票|15.0元起|132人已购"));

        click(list, "校园理发洗剪吹");
        GroupBuyDetailActivity detail = next(GroupBuyDetailActivity.class);
        CampusTestSupport.waitForRequest(server, "groupbuying/getGoodsInfo");
        // The tapped list item's goodsId, 801, reaches the detail request as the string id "801".
        assertEquals("801", server.lastRequest("groupbuying/getGoodsInfo").params.get("id"));
        assertTrue(texts(detail), texts(detail).contains("校园理发洗剪吹|男女通用，含洗发、剪发、吹干造型|19.9元起|58人已购|随时退  过期退"));
    }

    @Test
    public void myVoucherCodesAsQrImages() throws Exception {
        // after a paid group buy, PayWebActivity opens the success page with the order id
        BuySuccessActivity success = StoreScreens.start(BuySuccessActivity.class, new Intent().putExtra("orderId", "9001"));
        // The success screen's button opens the code screen, which requests the codes for order
        // 9001.
        click(success, "查看券码");
        ConsumerCarCodeActivity codes = next(ConsumerCarCodeActivity.class);
        CampusTestSupport.waitForRequest(server, "groupbuying/getBuyingCode");
        assertEquals("9001", server.lastRequest("groupbuying/getBuyingCode").params.get("id"));
        // The screen has a title and one numbered code with its expiry, and nothing else.
        assertEquals("券码|券码1|382916450172|有效期至：2024-12-31", texts(codes));

        // The ImageView's bitmap is copied into an int array of width × height pixels in row
        // order. ZXing's QR reader then decodes it, so the test checks the encoded content, not
        // the image itself.
        Bitmap qr = ((BitmapDrawable) ((ImageView) codes.findViewById(R.id.erweiCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("accessresource://gotopage?type=groupbuying&id=382916450172", decoded);
    }

    @Test
    public void noVoucherCodeLeftClosesOnOk() throws Exception {
        // An empty items array is the no-code case.
        server.put("groupbuying/getBuyingCode", "{\"success\":true,\"data\":{\"items\":[]}}");
        ConsumerCarCodeActivity codes = StoreScreens.start(ConsumerCarCodeActivity.class, new Intent().putExtra("id", "9001"));
        CampusTestSupport.waitForRequest(server, "groupbuying/getBuyingCode");

        // With no codes, the screen sends a broadcast before it shows its dialog. The test checks
        // the action of the first broadcast sent.
        assertEquals("com.zhuochuang.hsej.phaset.deals", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the main looper's pending tasks, so the finish started by the OK button takes
        // effect before the check.
        StoreScreens.idle();
        assertTrue(codes.isFinishing());
    }

    /**
     * Puts the order stub with the given status, then starts the order screen with id as a long
     * extra. It also checks that the id goes out as the string "9001".
     */
    private GourpBuyOrderInfoActivity openOrder(int status) throws Exception {
        server.put("groupbuying/getOrderInfo", String.format(ORDER, status, status));
        GourpBuyOrderInfoActivity order = StoreScreens.start(GourpBuyOrderInfoActivity.class, new Intent().putExtra("id", 9001L));
        CampusTestSupport.waitForRequest(server, "groupbuying/getOrderInfo");
        assertEquals("9001", server.lastRequest("groupbuying/getOrderInfo").params.get("id"));
        return order;
    }

    @Test
    public void payAnUnpaidOrder() throws Exception {
        // Status 1 is an unpaid order. Its amount is formatted with two decimals, ¥ 19.90.
        GourpBuyOrderInfoActivity order = openOrder(1);
        assertTrue(texts(order), texts(order).contains("订单号：|TG202409150001|下单时间："));
        assertTrue(texts(order), texts(order).contains("|订单金额：|¥ 19.90"));
        // The container with this id is hidden for this order.
        assertEquals(View.GONE, order.findViewById(R.id.carDollarContainer).getVisibility());

        click(order, "立即支付");
        // Paying first checks by order number that the order still exists. Only then does it open
        // the pay page, which asks for the pay type parameters with the same number.
        CampusTestSupport.waitForRequest(server, "groupbuying/orderIsExist");
        assertEquals("TG202409150001", server.lastRequest("groupbuying/orderIsExist").params.get("orderNum"));
        next(PayWebActivity.class);
        CampusTestSupport.waitForRequest(server, "groupbuying/getPayTypeParams");
        assertEquals("TG202409150001", server.lastRequest("groupbuying/getPayTypeParams").params.get("orderNum"));

        // the combo row opens its group buy
        click(order, "校园理发洗剪吹");
        // The combo row passes goodsId 801 as a long extra, not as the order id.
        assertEquals(801, next(GroupBuyDetailActivity.class).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void rateAUsedOrder() throws Exception {
        GourpBuyOrderInfoActivity order = openOrder(3);
        // In status 3, the 12-digit code is shown in three groups of four digits and marked as
        // used.
        assertTrue(texts(order), texts(order).contains("券码1|3829 1645 0172|已消费"));
        click(order, "评价");
        // Rating starts for a result, with the order id as a long extra.
        Intent rateIntent = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(9001, rateIntent.getLongExtra("orderId", 0));
        GroupBuyPublishEvaluationActivity rate = Robolectric.buildActivity(GroupBuyPublishEvaluationActivity.class, rateIntent).setup().get();
        ((RatingBar) rate.findViewById(R.id.rb_score)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_content)).setText("师傅手艺不错，环境干净");
        click(rate, "提交评价");
        CampusTestSupport.waitForRequest(server, "groupbuying/evaluateOrders");
        assertEquals("4", server.lastRequest("groupbuying/evaluateOrders").params.get("score"));
        // A successful evaluation sets RESULT_OK, which the order screen uses to decide whether to
        // reload.
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // back on the order, it is loaded again and shows its new status
        server.put("groupbuying/getOrderInfo", String.format(ORDER, 5, 5));
        // The stub is switched to status 5 before the result is delivered. The reload that the
        // result triggers therefore shows the order as rated.
        shadowOf(order).receiveResult(rateIntent, Activity.RESULT_OK, null);
        CampusTestSupport.waitFor(() -> texts(order).contains("已评价"));
        // A rated order hides the rate button.
        assertEquals(View.GONE, order.findViewById(R.id.evaluationBtn).getVisibility());
    }

    @Test
    public void redeemAScannedVoucher() throws Exception {
        // a page's link of a voucher QR code goes through the router to the order in scan mode
        WebViewActivity web = StoreScreens.start(WebViewActivity.class, new Intent().putExtra("url", "https://app.campus.example/").putExtra("title", "扫一扫"));
        WebView webView = web.findViewById(R.id.webview);
        // The WebViewClient's override hook is called directly, as if the page had followed the
        // voucher link. This routes the link without loading a page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "accessresource://gotopage?type=groupbuying&id=382916450172");
        GourpBuyOrderInfoActivity order = next(GourpBuyOrderInfoActivity.class);
        CampusTestSupport.waitForRequest(server, "groupbuying/getOrderInfo");

        // The link's id is sent to confirmOrder as verifyCode. The order is then loaded by id
        // 9001, although the link carried only the voucher code.
        assertEquals("382916450172", server.lastRequest("groupbuying/confirmOrder").params.get("verifyCode"));
        assertEquals("9001", server.lastRequest("groupbuying/getOrderInfo").params.get("id"));
        // In scan mode the redeemed banner is shown, while the container hidden for paid orders
        // stays hidden.
        assertEquals(View.VISIBLE, order.findViewById(R.id.success_consumer).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.carDollarContainer).getVisibility());
        assertTrue(texts(order), texts(order).contains("订单号：|TG202409150001"));
    }

    @Test
    public void aRejectedVoucherIsShownAndTheOrderStaysUnloaded() throws Exception {
        // A failed confirmation carries its message, and the screen shows that message in a
        // dialog.
        server.put("groupbuying/confirmOrder", "{\"success\":false,\"message\":\"该券码已使用\"}");
        GourpBuyOrderInfoActivity order = StoreScreens.start(GourpBuyOrderInfoActivity.class,
                new Intent().putExtra("QRcode", true).putExtra("verifyCode", "382916450172"));
        CampusTestSupport.waitForRequest(server, "groupbuying/confirmOrder");

        assertEquals("该券码已使用", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // lastRequest returns null when a path was never requested, so no order load followed the
        // rejection.
        assertTrue(server.lastRequest("groupbuying/getOrderInfo") == null);
        // After a rejection the screen stays open; only the dialog reports the error.
        assertTrue(!order.isFinishing());
    }

    @Test
    public void aScannedOrderIsRatedAsTheConfirmedOrder() throws Exception {
        server.put("groupbuying/getOrderInfo", String.format(ORDER, 3, 3));
        GourpBuyOrderInfoActivity order = StoreScreens.start(GourpBuyOrderInfoActivity.class,
                new Intent().putExtra("QRcode", true).putExtra("verifyCode", "382916450172"));
        CampusTestSupport.waitForRequest(server, "groupbuying/getOrderInfo");
        click(order, "评价");
        // When the screen was opened by voucher code, rating still passes the numeric order id,
        // 9001, taken from the loaded order.
        assertEquals(9001, shadowOf(order).getNextStartedActivityForResult().intent.getLongExtra("orderId", 0));
    }
}
