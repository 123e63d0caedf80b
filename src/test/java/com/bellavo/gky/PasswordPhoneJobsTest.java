/*
 * Robolectric tests drive the forgotten-password, password-change and phone-rebinding flows
 * against a local CampusServer that is started before and stopped after each test. Each test types
 * into fields and clicks through the LoginPersonScreens helpers, compares the prompt string that a
 * click returns with the expected validation message, and then waits for the server to record a
 * request so it can inspect that request's parameters. Later screens are reached by opening the
 * next started intent from CampusTestSupport, so the steps must follow the order in which the app
 * launches them. Tests that need a signed-in user first write a login JSON through storeLogin.
 */
package com.bellavo.gky;

import static com.bellavo.gky.LoginPersonScreens.click;
import static com.bellavo.gky.LoginPersonScreens.confirmDialog;
import static com.bellavo.gky.LoginPersonScreens.open;
import static com.bellavo.gky.LoginPersonScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordPhoneJobsTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so recorded requests and overridden
     * responses never carry over between tests.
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
     * Stores a verified user whose phone matches the one later typed on the code screen, for tests
     * that start from the account page.
     */
    private void storeLogin() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(),
                "{\"id\":\"20210101\",\"token\":\"t\",\"nickName\":\"李明\",\"phone\":\"13812345678\",\"verifyStatus\":2}");
    }

    @Test
    public void recoversAForgottenPassword() throws Exception {
        LoginPersonScreens.loadSettings(server);
        // The homepage is built first so the end of the test can check that closing the recovery
        // screens stops short of it.
        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup().get();
        LoginGKYActivity login = Robolectric.buildActivity(LoginGKYActivity.class).setup().get();
        // Polls until the identity link exists, because the login layout may not be ready straight
        // after setup.
        CampusTestSupport.waitFor(() -> login.findViewById(R.id.textview_findpass_identity) != null);
        click(login, R.id.textview_findpass_identity);
        PasswordFindActivity find = open(CampusTestSupport.nextStarted(), PasswordFindActivity.class);
        type(find, R.id.editview_name, "李明");
        // With only the name filled, Next yields the ID-number prompt instead of sending a
        // request, so the card number must be typed before checkName is sent.
        assertEquals("请输入身份证号", click(find, R.id.textview_next));
        type(find, R.id.editview_card, "330102200301012345");
        click(find, R.id.textview_next);
        // The typed ID number travels to the server in the sfzh parameter.
        assertEquals("330102200301012345", CampusTestSupport.waitForRequest(server, "user/checkName").params.get("sfzh"));

        PasswordAuthCodeActivity code = open(CampusTestSupport.nextStarted(), PasswordAuthCodeActivity.class);
        type(code, R.id.editview_authcode, "583021");
        // Submitting a typed code before any SMS code has been requested is refused.
        assertEquals("请先获取短信验证码", click(code, R.id.textview_next));
        type(code, R.id.et_number, "13812345678");
        // A phone number alone is not enough to request the SMS code, because the image code is
        // checked first.
        assertEquals("请输入验证码", click(code, R.id.textview_seconds));
        type(code, R.id.editview_image_authcode, "k7x2");
        click(code, R.id.textview_seconds);
        // The type parameter tells SMS purposes apart: 3 here, 2 for rebinding a phone and 1 for
        // registration in RegisterJobsTest.
        assertEquals("3", CampusTestSupport.waitForRequest(server, "user/sendPhoneCode").params.get("type"));
        click(code, R.id.textview_next);

        PasswordResetActivity reset = open(CampusTestSupport.nextStarted(), PasswordResetActivity.class);
        type(reset, R.id.editview_new, "abc 12");
        // "abc 12" fails the 6 to 14 character, no-space rule because of its space, so the
        // matching check further down is never reached.
        assertEquals("密码为6-14位，不能包含空格", click(reset, R.id.textview_confirm));
        type(reset, R.id.editview_new, "newpass1");
        type(reset, R.id.editview_newmore, "newpass2");
        assertEquals("两次输入的新密码不一致", click(reset, R.id.textview_confirm));
        type(reset, R.id.editview_newmore, "newpass1");
        click(reset, R.id.textview_confirm);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/resetPwd");
        // Besides the key the test expects for this flow, the reset request carries the SMS code
        // that was typed on the previous screen.
        assertEquals("c41d8f0e", request.params.get("key"));
        assertEquals("583021", request.params.get("code"));
        // The password is sent as MD5 applied twice to the salt prefix followed by the new
        // password, never as the typed text.
        assertEquals(MD5.getStringMD5String(MD5.getStringMD5String("PASSWORD_SALT_PLACEHOLDER" + "newpass1")), request.params.get("password"));
        assertEquals("密码重置成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Advances the main looper by one second so that work posted with a delay after the
        // success toast runs before the finishing checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reset.isFinishing());
        assertTrue(find.isFinishing());
        assertTrue(login.isFinishing());
        // The reset, find and login screens all close while the homepage stays open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void forgotPasswordLinkOpensTheCodeStep() throws Exception {
        LoginPersonScreens.loadSettings(server);
        LoginGKYActivity login = Robolectric.buildActivity(LoginGKYActivity.class).setup().get();
        CampusTestSupport.waitFor(() -> login.findViewById(R.id.editview_people) != null);
        click(login, R.id.textview_forgetpass);
        // Opening the next intent as PasswordAuthCodeActivity is the whole check: this link skips
        // the name and ID step of the test above.
        open(CampusTestSupport.nextStarted(), PasswordAuthCodeActivity.class);
    }

    @Test
    public void changesTheBoundPhoneFromMyAccount() throws Exception {
        storeLogin();
        MyAccountActivity account = open(MyAccountActivity.class);
        click(account, R.id.group_phone);
        // Kept so that the binding result can be handed back to the account screen at the end.
        Intent started = CampusTestSupport.nextStarted();
        PhoneBindingActivity binding = open(started, PhoneBindingActivity.class);
        // Opened from My Account, the binding screen shows the change-phone title.
        assertEquals("更换手机", ((TextView) binding.findViewById(R.id.textview_title)).getText().toString());
        type(binding, R.id.editview_pahone, "1391234");
        // A seven-digit number is rejected before any image or SMS code is checked.
        assertEquals("手机号码格式不正确", click(binding, R.id.textview_seconds));
        type(binding, R.id.editview_pahone, "13912345678");
        assertEquals("请输入验证码", click(binding, R.id.textview_seconds));
        type(binding, R.id.editview_image_authcode, "k7x2");
        click(binding, R.id.textview_seconds);
        assertEquals("2", CampusTestSupport.waitForRequest(server, "user/sendPhoneCode").params.get("type"));
        type(binding, R.id.editview_authcode, "583021");
        click(binding, R.id.textview_done);
        assertEquals("13912345678", CampusTestSupport.waitForRequest(server, "user/bangdingPhone").params.get("phone"));
        // The success dialog's message is checked and the dialog dismissed before the activity's
        // OK result is read.
        assertEquals("手机号码绑定成功", confirmDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());

        // Counts the getUser requests already made, for example while the account screen opened,
        // so the wait below only succeeds on a new one.
        long before = server.requests().stream().filter(r -> r.path.equals("user/getUser")).count();
        // Robolectric does not pass results between separately built activities, so the binding's
        // result is delivered to the account screen by hand.
        shadowOf(account).receiveResult(started, Activity.RESULT_OK, shadowOf(binding).getResultIntent());
        // An OK result must make the account screen reload the user.
        CampusTestSupport.waitFor(() -> server.requests().stream().filter(r -> r.path.equals("user/getUser")).count() > before);
    }

    @Test
    public void changesThePassword() throws Exception {
        storeLogin();
        MyAccountActivity account = open(MyAccountActivity.class);
        click(account, R.id.group_changepass);
        ChangePasswordActivity change = open(CampusTestSupport.nextStarted(), ChangePasswordActivity.class);
        // Tapping the Confirm button by its label with every field empty asks for the old password
        // first.
        assertEquals("请输入原密码", LoginPersonScreens.tap(change, "确定"));
        type(change, R.id.edt_oldpass, "abc123");
        type(change, R.id.edt_newpass, "12345");
        // A five-character new password fails the length rule, and the confirmation field is not
        // yet considered.
        assertEquals("密码为6-14位，不能包含空格", LoginPersonScreens.tap(change, "确定"));
        type(change, R.id.edt_newpass, "newpass1");
        type(change, R.id.edt_newpass_more, "newpass1");
        LoginPersonScreens.tap(change, "确定");
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/updatePwd");
        // The old password is hashed the same way as new passwords, double MD5 over a salt prefix.
        assertEquals(MD5.getStringMD5String(MD5.getStringMD5String("<PASSWORD_SALT>abc123")), request.params.get("oldPassword"));
        assertEquals("密码修改成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        // Overrides the updatePwd response, so the second attempt receives a failure with a
        // message.
        server.put("user/updatePwd", "{\"success\":false,\"message\":\"原密码不正确\"}");
        ChangePasswordActivity again = open(ChangePasswordActivity.class);
        type(again, R.id.edt_oldpass, "abc124");
        type(again, R.id.edt_newpass, "newpass1");
        type(again, R.id.edt_newpass_more, "newpass1");
        LoginPersonScreens.tap(again, "确定");
        CampusTestSupport.waitForRequest(server, "user/updatePwd");
        assertEquals("原密码不正确", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // On failure the server message is shown as a toast and the screen stays open for another
        // try.
        assertFalse(again.isFinishing());
    }
}
