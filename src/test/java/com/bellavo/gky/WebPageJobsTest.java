/*
 * Tests the in-app web screens by handing link URLs straight to each page's WebViewClient and
 * checking what the app then starts, sends or shows. A server set up per test answers the HTTP
 * calls, and login() stores a user whose token the pages use. The cases cover a homepage web tile
 * with dial, resource and back links, and a third-party page that gets the token and turns a
 * purchase link into an encrypted order and a payment screen. They also cover a gateway form page
 * with payment-app links, the integral page's rules and share board, and the push message screen.
 */
package com.bellavo.gky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellavo.gky.pay.CommodityDetails;
import com.bellavo.gky.phaset.integral.IntegralWebViewActivity;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.umeng.UmengPushActivity;
import com.util.MD5;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import campus.CampusServer;

/** The in-app web page, its link hooks, the integral page and the push message screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A link the page follows: handed to the page's WebViewClient as the web engine would. */
    static boolean follow(android.app.Activity page, String url) {
        // Calls shouldOverrideUrlLoading directly, so the result is true only when the page's
        // client handled the link itself instead of letting the WebView load it.
        WebView web = page.findViewById(R.id.webview);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static String loadedUrl(android.app.Activity page) {
        // Robolectric's WebView shadow records the last URL passed to loadUrl; loading data
        // instead of a URL does not change it.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Picks an entry of the share board (the Umeng stand-in's list dialog). */
    public static void pick(AlertDialog board, String label) {
        // Looks the label up among the dialog's items and clicks that position; a label that is
        // not listed gives index -1.
        int index = java.util.Arrays.asList(shadowOf(board).getItems()).indexOf(label);
        board.getListView().performItemClick(null, index, index);
    }

    private static void login() throws Exception {
        // Stores a user with token tk01, which the third-party page below appends to its URL.
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(),
                "{\"id\":\"20210101\",\"token\":\"tk01\",\"nickName\":\"李明\"}");
    }

    @Test
    public void webTileOpensPageWithTitleAndFollowsPhoneResourceAndBackLinks() throws Exception {
        JSONObject tile = new JSONObject().put("id", "19").put("name", "校园地图").put("url", "https://map.campus.example/");
        // The tile's name and url reach the opened page as its title and its loaded address.
        DataLoader.getInstance().openNativeOrThirdWeb(RuntimeEnvironment.getApplication(), tile, false);
        WebViewActivity page = ContentSearchTest.open(WebViewActivity.class, CampusTestSupport.nextStarted());
        assertEquals("校园地图", ((TextView) page.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("https://map.campus.example/", loadedUrl(page));

        // A tel link is kept out of the WebView and becomes an ACTION_DIAL intent with the same
        // URI.
        assertTrue(follow(page, "tel:0571-88880000"));
        Intent dial = CampusTestSupport.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88880000", dial.getDataString());

        // An accessresource gotopage link with type 4 opens the information details screen and
        // passes id as a string extra.
        assertTrue(follow(page, "accessresource://gotopage?type=4&id=101"));
        Intent info = CampusTestSupport.nextStarted();
        assertEquals(InformationDetailsActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("101", info.getStringExtra("id"));

        page.findViewById(R.id.vbackicon).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void thirdPartyPageGetsTokenAndItsPurchaseLinkOrdersAndOpensPayment() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://pay.campus.example/app/thirdparty/shop").putExtra("title", "校园服务");
        WebViewActivity page = ContentSearchTest.open(WebViewActivity.class, intent);
        // For this third-party path, the stored token is appended as a token query parameter.
        assertEquals("https://pay.campus.example/app/thirdparty/shop?token=tk01", loadedUrl(page));

        // The purchase link carries the order in its query; the description is percent-encoded and
        // is checked in decoded form after decryption.
        assertTrue(follow(page, "accessresource://gotohtmlpay?description=%E6%89%93%E5%8D%B0%E8%B4%B9&money=2.5&feetype=7"
                + "&thirdordernum=T2024001&uniqueid=U88&clienturl=https://print.campus.example/done&remark=A4"));
        // Following the link makes the app post an order, with resourceType 3.
        CampusServer.Request order = CampusTestSupport.waitForRequest(server, "common/saveNewOrders");
        assertEquals("3", order.params.get("resourceType"));
        // The data parameter is triple-DES encrypted with the key held in Des3Utils, read here by
        // reflection so the test can decrypt it with the same ECB/PKCS5 scheme after Base64
        // decoding without line wraps.
        java.lang.reflect.Field key = com.util.Des3Utils.class.getDeclaredField("SECRET_KEY");
        key.setAccessible(true);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede")
                .generateSecret(new DESedeKeySpec(((String) key.get(null)).getBytes("UTF-8"))));
        JSONObject data = new JSONObject(new String(cipher.doFinal(Base64.decode(order.params.get("data"), Base64.NO_WRAP)), "UTF-8"));
        assertEquals("打印费", data.getString("description"));
        // The sign is the upper-case MD5 of description, feetype, money, uniqueid, thirdordernum
        // and clienturl joined with no separator: 打印费, 7, 2.5, U88, T2024001, then the client URL.
        assertEquals(MD5.getStringMD5String("打印费72.5U88T2024001https://print.campus.example/done").toUpperCase(),
                data.getString("sign"));

        // The payment screen's values do not come from the link: its amount is 50.0 while the link
        // says 2.5.
        Intent details = CampusTestSupport.nextStarted();
        assertEquals(CommodityDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("YKT202405201203001", details.getStringExtra("orderNum"));
        assertEquals(50.0, details.getDoubleExtra("money", 0), 0.001);
        assertEquals("9", details.getStringExtra("pay_show"));
        assertEquals(11, details.getIntExtra("pay_type", 0));
        CommodityDetails commodity = ContentSearchTest.open(CommodityDetails.class, details);
        assertTrue(CampusTestSupport.texts(commodity).contains("一卡通在线充值"));
    }

    @Test
    public void gatewayPaymentPageHandsAlipayOnAndAuthorisationEndsWithTheStandInsRefusal() throws Exception {
        String gateway = "<form action=\"https://pay.campus.example/gateway\" method=\"post\"></form>";
        WebViewActivity page = ContentSearchTest.open(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("result", gateway));
        // A result extra makes the page load that text as HTML data with a base URL instead of
        // loading a URL.
        assertEquals(gateway, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        // A payment-app scheme link goes to the system as ACTION_VIEW with the link unchanged.
        assertTrue(follow(page, "alipays://platformapi/startapp?appId=20000067"));
        Intent alipay = CampusTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startapp?appId=20000067", alipay.getDataString());

        // A link carrying the authorisation marker starts authorisation instead of navigating; the
        // failure arrives later as a toast, hence the wait before reading it.
        assertTrue(follow(page, "https://pay.campus.example/ali_auth://apiname=com.alipay.account.auth&app_id=2021000"));
        CampusTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付宝授权失败：支付宝授权服务不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void integralPageOpensRulesAndSharesGiftToAFriend() throws Exception {
        login();
        // Settings are requested and received before the page opens, so the page starts with them
        // loaded.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, null);
        CampusTestSupport.waitForRequest(server, "settings/get");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralWebViewActivity.class)
                .putExtra("title", "报修积分").putExtra("url", "https://app.campus.example/h5/repair-integral/index.html");
        IntegralWebViewActivity page = ContentSearchTest.open(IntegralWebViewActivity.class, intent);
        assertEquals("报修积分", ((TextView) page.findViewById(R.id.textview_title)).getText().toString());

        assertTrue(follow(page, "localaccess://description"));
        assertEquals("https://app.campus.example/h5/repair-integral/rules.html", CampusTestSupport.nextStarted().getStringExtra("url"));

        // The url value in the share link itself contains ?id, and the separate id=7 is the gift
        // id passed on below.
        assertTrue(follow(page, "localaccess://integralshare?name=%E6%B4%97%E8%A1%A3%E5%88%B8&image=&integral=20"
                + "&url=https://app.campus.example/h5/gift?id&id=7"));
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[微信, 微信朋友圈, 新浪微博, QQ, 邮件, 站内好友]", java.util.Arrays.toString(shadowOf(board).getItems()));
        // Choosing the in-app friend entry opens the contact list with resource type 27, the id
        // from the link and the decoded name as title.
        pick(board, "站内好友");
        Intent friend = CampusTestSupport.nextStarted();
        assertEquals(ContactListActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("27", friend.getStringExtra("resourceType"));
        assertEquals("7", friend.getStringExtra("resourceId"));
        assertEquals("洗衣券", friend.getStringExtra("title"));
    }

    @Test
    public void pushClickShowsTheMessageBody() throws Exception {
        Intent click = new Intent(RuntimeEnvironment.getApplication(), UmengPushActivity.class)
                .putExtra("body", "{\"title\":\"停水通知\",\"text\":\"明日8:00-12:00东区停水\"}");
        UmengPushActivity push = Robolectric.buildActivity(UmengPushActivity.class, click).setup().get();
        // The text appears asynchronously, so the test waits until the screen shows any text at
        // all.
        CampusTestSupport.waitFor(() -> CampusTestSupport.texts(push).size() > 0);
        // The body is shown as the raw JSON string, not split into title and text.
        assertEquals("{\"title\":\"停水通知\",\"text\":\"明日8:00-12:00东区停水\"}",
                ((TextView) push.findViewById(com.umeng.R.id.mipushTextView)).getText().toString());
    }
}
