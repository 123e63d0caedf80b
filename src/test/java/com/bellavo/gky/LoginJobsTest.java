/*
 * Exercises the login screen's three routes: account and password, phone and SMS code, and an
 * identity web page that calls the app through a JavaScript interface. It also covers the
 * activation screen reached from a first identity login. Every test goes through openLogin, which
 * loads settings/get first, since the screen shows either the form or the web view depending on
 * that answer. openIdentityLogin replaces the answer so that only the web view appears, pointed at
 * this server's ids/login page. bridge calls the page's registered gkPhone interface as the page
 * would. Assertions check request parameters, the activity result, the stored login type and
 * DataLoader's login state.
 */
package com.bellavo.gky;

import static com.bellavo.gky.LoginPersonScreens.click;
import static com.bellavo.gky.LoginPersonScreens.open;
import static com.bellavo.gky.LoginPersonScreens.tap;
import static com.bellavo.gky.LoginPersonScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellavo.gky.gky.IdentifyLoginFragment;
import com.bellavo.gky.gky.WelcomeUseActivity;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Started per test in setUp and stopped in tearDown.
     */
    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until either the form's account field or the web view exists, because which one
     * appears depends on the settings answer loaded just before.
     */
    private LoginGKYActivity openLogin() throws Exception {
        LoginPersonScreens.loadSettings(server);
        LoginGKYActivity login = Robolectric.buildActivity(LoginGKYActivity.class).setup().get();
        CampusTestSupport.waitFor(() -> login.findViewById(R.id.editview_people) != null || login.findViewById(R.id.webview) != null);
        return login;
    }

    /** The login screen showing only the identity page, whose address is on the stand-in. */
    private WebView openIdentityLogin() throws Exception {
        // Must be set before openLogin loads settings. This config sets login_third_part to this
        // server's ids/login address and supplies the prompt text that the no-user case later
        // shows in a popup.
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"login_tab_display\":2,"
                + "\"no_user_prompt\":\"请联系辅导员\",\"login_third_part\":\"" + server.getUrl() + "ids/login\"}}}");
        return (WebView) openLogin().findViewById(R.id.webview);
    }

    /**
     * Looks up the object registered under gkPhone on the shadow web view and calls backToNative
     * with the JSON, then idles the looper so anything the interface posts to the main thread has
     * run before the caller asserts.
     */
    private void bridge(WebView webView, String json) throws Exception {
        ((IdentifyLoginFragment.JsInteration) shadowOf(webView).getJavascriptInterface("gkPhone")).backToNative(json);
        LoginPersonScreens.idle();
    }

    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        LoginGKYActivity login = openLogin();
        // Ticking the agreement box is required; without it the login click stops at the agreement
        // toast, as the input-check test shows.
        login.findViewById(R.id.cb_agree).performClick();
        type(login, R.id.editview_people, "2021010101");
        type(login, R.id.editview_password, "abc123");
        login.findViewById(R.id.textview_login).performClick();

        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/login");
        // Account login sends sign "2" and the typed password as is. Success finishes the screen
        // with RESULT_OK, sets the header user id from the answer and stores login type 1.
        assertEquals("2", request.params.get("sign"));
        assertEquals("abc123", request.params.get("password"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("20210101", DataLoader.getInstance().getHeaderUsetId());
        assertEquals(1, SharedPreferenceHandler.getLoginType(login));
    }

    @Test
    public void logsInWithPhoneAndSmsCode() throws Exception {
        LoginGKYActivity login = openLogin();
        login.findViewById(R.id.cb_agree).performClick();
        type(login, R.id.editview_people, "13812345678");
        click(login, R.id.textview_seconds);
        assertEquals("13812345678", CampusTestSupport.waitForRequest(server, "user/sendSmsCode").params.get("phone"));
        // Once the code request has gone out, the send-code button stays disabled.
        assertFalse(login.findViewById(R.id.textview_seconds).isEnabled());

        type(login, R.id.editview_password, "462913");
        login.findViewById(R.id.textview_login).performClick();
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/login");
        // SMS login sends sign "4" and puts the SMS code into the password parameter.
        assertEquals("4", request.params.get("sign"));
        assertEquals("462913", request.params.get("password"));
        assertTrue(DataLoader.getInstance().isLogin());
    }

    @Test
    public void loginChecksInputAndShowsTheServersRefusal() throws Exception {
        LoginGKYActivity login = openLogin();
        type(login, R.id.editview_people, "2021010101");
        // The checks run in this order: agreement first, then a blank account (spaces count as
        // blank), then a missing code. The send-code button checks phone format before emptiness.
        assertEquals("请先阅读并同意用户协议和隐私政策", click(login, R.id.textview_login));
        login.findViewById(R.id.cb_agree).performClick();
        type(login, R.id.editview_people, "  ");
        assertEquals("请输入账号", click(login, R.id.textview_login));
        type(login, R.id.editview_people, "2021010101");
        assertEquals("请输入短信验证码", click(login, R.id.textview_login));
        assertEquals("请输入正确的手机号码", click(login, R.id.textview_seconds));
        type(login, R.id.editview_people, "");
        assertEquals("请输入手机号码", click(login, R.id.textview_seconds));
        // Proves that none of the refused clicks reached the server: only the settings request was
        // recorded.
        assertTrue(server.requests().stream().allMatch(r -> r.path.equals("settings/get")));

        // The server's refusal message becomes the toast, and the screen neither finishes nor logs
        // the user in.
        server.put("user/login", "{\"success\":false,\"message\":\"账号或密码错误\"}");
        type(login, R.id.editview_people, "2021010101");
        type(login, R.id.editview_password, "wrong1");
        login.findViewById(R.id.textview_login).performClick();
        CampusTestSupport.waitForRequest(server, "user/login");
        assertEquals("账号或密码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(DataLoader.getInstance().isLogin());
    }

    @Test
    public void identityPageLogsInOnlyFromItsOwnOrigin() throws Exception {
        WebView webView = openIdentityLogin();
        LoginGKYActivity login = (LoginGKYActivity) webView.getContext();
        String verified = "{\"noUser\":0,\"verifyStatus\":1,\"account\":\"2021010101\",\"pwd\":\"3f2b7e9c5a1d\"}";

        shadowOf(webView).pushEntryToHistory(server.getUrl() + "ids/login");
        // The current history entry is now a page on another host, so the following bridge call
        // must be ignored and no user/login request may be recorded.
        shadowOf(webView).pushEntryToHistory("https://other.example/page");
        bridge(webView, verified);
        assertNull(server.lastRequest("user/login"));

        // Going back makes this server's page current again, so bridge calls are acted on from
        // here.
        webView.goBack();
        bridge(webView, "{\"noUser\":1}");
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A noUser answer opens a popup showing the no_user_prompt text from the settings answer.
        assertTrue(CampusTestSupport.texts(popup.getContentView()).contains("请联系辅导员"));
        // Dismissed before the next call so that getLatestPopupWindow cannot return this one
        // again.
        popup.dismiss();
        bridge(webView, verified);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/login");
        assertEquals("2", request.params.get("sign"));
        // The verified answer logs in with sign "2", passes pwd as the password and stores login
        // type 2, which tells it apart from form login.
        assertEquals("3f2b7e9c5a1d", request.params.get("password"));
        assertTrue(login.isFinishing());
        assertEquals(2, SharedPreferenceHandler.getLoginType(login));
    }

    @Test
    public void backOnTheIdentityPageGoesBackInThePageFirst() throws Exception {
        WebView webView = openIdentityLogin();
        LoginGKYActivity login = (LoginGKYActivity) webView.getContext();
        shadowOf(webView).pushEntryToHistory(server.getUrl() + "ids/login");
        shadowOf(webView).pushEntryToHistory(server.getUrl() + "ids/login?step=2");

        // Back first steps back in the web view's history. The screen finishes only when there is
        // no earlier page, as the second press shows.
        login.onBackClick(null);
        assertFalse(login.isFinishing());
        assertEquals(server.getUrl() + "ids/login", webView.getUrl());
        login.onBackClick(null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void firstIdentityLoginActivatesTheAccount() throws Exception {
        WebView webView = openIdentityLogin();
        // verifyStatus 0 sends the user to WelcomeUseActivity instead of logging in, and the name
        // from xm appears there.
        bridge(webView, "{\"noUser\":0,\"verifyStatus\":0,\"id\":\"20210101\",\"xm\":\"李明\",\"account\":\"2021010101\"}");
        WelcomeUseActivity welcome = open(CampusTestSupport.nextStarted(), WelcomeUseActivity.class);
        assertEquals("姓名：李明", ((TextView) welcome.findViewById(R.id.tv_name)).getText().toString());

        // The activate button is refused with a nickname toast while the nickname is empty.
        assertEquals("请输入昵称", tap(welcome, "激活账号"));
        type(welcome, R.id.edt_nickname, "小明");
        type(welcome, R.id.edt_phone, "13812345678");
        // Requesting a phone code needs the image code first. Once it is given, the request
        // carries it together with type "1".
        assertEquals("请输入图片验证码", click(welcome, R.id.tv_seconds));
        type(welcome, R.id.edt_image_authcode, "k7x2");
        click(welcome, R.id.tv_seconds);
        CampusServer.Request code = CampusTestSupport.waitForRequest(server, "user/sendPhoneCode");
        assertEquals("1", code.params.get("type"));
        assertEquals("k7x2", code.params.get("imageCode"));

        type(welcome, R.id.edt_authcode, "583021");
        tap(welcome, "激活账号");
        // Activation sends the account from the bridge answer and the typed code to
        // thirdPartVerify. That is followed by a user/login with sign "2", after which the welcome
        // screen finishes with the user logged in.
        CampusServer.Request verify = CampusTestSupport.waitForRequest(server, "user/thirdPartVerify");
        assertEquals("2021010101", verify.params.get("account"));
        assertEquals("583021", verify.params.get("code"));
        CampusServer.Request login = CampusTestSupport.waitForRequest(server, "user/login");
        assertEquals("2", login.params.get("sign"));
        assertEquals("3f2b7e9c5a1d", login.params.get("password"));
        assertTrue(welcome.isFinishing());
        assertTrue(DataLoader.getInstance().isLogin());
    }
}
