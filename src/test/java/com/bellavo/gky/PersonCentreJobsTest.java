/*
 * Robolectric tests of the homepage's personal-centre tab, its rows, the identity row and the
 * settings screen, each run against a fresh CampusServer with the shop flag turned on. openCentre
 * loads settings, builds the homepage, taps the last tab and waits for the centre's name view.
 * After that, text and shown read homepage views, and tapRow clicks a row and returns the intent
 * it started. Logged-in tests store a user JSON before openCentre, and that JSON's fields decide
 * the title, badges, identity row and privacy switches that the tests assert.
 */
package com.bellavo.gky;

import static com.bellavo.gky.LoginPersonScreens.click;
import static com.bellavo.gky.LoginPersonScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellavo.gky.phaset.FragmentPersonPage;
import com.bellavo.gky.phaset.register.IdentifyTeacherActivity;
import com.bellavo.gky.phaset_unlinkage.FragmentHomepage;
import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.bellavo.gky.store.StoreOrderStatusActivity;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class PersonCentreJobsTest {

    /**
     * honoraryTitle feeds the title line. verifyStatus 2 hides the identity row, and phoneVisible
     * false with classVisible true gives the starting state of the privacy switches that the
     * settings test flips.
     */
    private static final String USER = "{\"id\":\"20210101\",\"token\":\"t\",\"nickName\":\"李明\",\"userType\":1,"
            + "\"verifyStatus\":2,\"honoraryTitle\":\"学习标兵\",\"phone\":\"13812345678\",\"phoneVisible\":false,\"classVisible\":true}";

    private CampusServer server;
    /**
     * Assigned by openCentre, so every helper below needs it to have run first.
     */
    private UnLinkageHomepageActivity home;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        SharedPreferenceHandler.saveIsOpenShop(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the homepage and taps its last tab, the personal centre. */
    private void openCentre() throws Exception {
        LoginPersonScreens.loadSettings(server);
        home = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.view_channel_tabbar);
        // The personal centre is chosen by position as the last child of the tab bar, so a tab
        // added after it would change what is tapped.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Lets posted work from the tab switch run before polling for the centre's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        CampusTestSupport.waitFor(() -> home.findViewById(R.id.mycenter_name) != null);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Each call pairs one click with one started intent, so rows have to be tapped one at a time
     * and in order.
     */
    private Intent tapRow(int id) throws Exception {
        click(home, id);
        return CampusTestSupport.nextStarted();
    }

    @Test
    public void loggedInCentreShowsTheUserBadgesAndLinks() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), USER);
        openCentre();
        // Waits for both count requests so that the badges below show the server's answers rather
        // than their initial state.
        CampusTestSupport.waitForRequest(server, "user/untreated");
        CampusTestSupport.waitForRequest(server, "user/ordersCount");
        assertEquals("李明", text(R.id.mycenter_name));
        assertEquals("头衔：学习标兵", text(R.id.mycenter_rank));
        assertFalse(shown(R.id.group_identify));
        assertEquals("1", text(R.id.textview_unread1));
        // The second badge is hidden while the other two show counts, so its count is asserted as
        // hidden rather than as text.
        assertFalse(shown(R.id.textview_unread2));
        assertEquals("2", text(R.id.textview_unread3));
        assertTrue(shown(R.id.icon_unread_msg));
        assertTrue(shown(R.id.icon_unread_friend));

        assertEquals(MyAccountActivity.class.getName(), tapRow(R.id.mycenter_group_header).getComponent().getClassName());
        assertEquals(MyMessageActivity.class.getName(), tapRow(R.id.mycenter_message).getComponent().getClassName());
        assertEquals(MyFavoriteActivity.class.getName(), tapRow(R.id.mycenter_collect).getComponent().getClassName());
        // The feedback row is recognised by its isFeedback extra rather than by its target class.
        assertTrue(tapRow(R.id.mycenter_feedback).getBooleanExtra("isFeedback", false));
        Intent orders = tapRow(R.id.group_store2);
        assertEquals(StoreOrderStatusActivity.class.getName(), orders.getComponent().getClassName());
        // The orders row opens the order status screen filtered to the status list 2,3,4,5.
        assertEquals("2,3,4,5", orders.getStringExtra("orderStatus"));
    }

    @Test
    public void loggedOutCentreAsksToLogIn() throws Exception {
        openCentre();
        // Opening the centre with no stored login launches the login screen at once, while the
        // centre fragment stays in the content area.
        assertEquals(LoginGKYActivity.class.getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof FragmentPersonPage);
        assertEquals("点击登录", text(R.id.mycenter_name));
        assertTrue(shown(R.id.mycenter_desc));
        assertFalse(shown(R.id.mycenter_rank));
        // With no user stored, no request for untreated counts is sent.
        assertNull(server.lastRequest("user/untreated"));
        assertEquals(LoginGKYActivity.class.getName(), tapRow(R.id.mycenter_setting).getComponent().getClassName());
        // While logged out, both the settings row and the about row lead to login instead.
        assertEquals(LoginGKYActivity.class.getName(), tapRow(R.id.mycenter_about).getComponent().getClassName());
    }

    @Test
    public void identityRowOpensTheFormOfTheUsersType() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(),
                "{\"id\":\"20210101\",\"token\":\"t\",\"nickName\":\"王芳\",\"userType\":2,\"verifyStatus\":0,\"phone\":\"13912345678\"}");
        openCentre();
        // A user of type 2 with verifyStatus 0 sees the unverified prompt, and the row opens the
        // teacher form with the stored phone passed along.
        assertEquals("未认证，去认证", text(R.id.tv_identify_statu));
        Intent form = tapRow(R.id.group_identify);
        assertEquals(IdentifyTeacherActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("13912345678", form.getStringExtra("phone"));
    }

    @Test
    public void settingsSaveThePrivacySwitchesAndLogOut() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), USER);
        openCentre();
        SettingActivity settings = open(tapRow(R.id.mycenter_setting), SettingActivity.class);
        assertTrue(settings.findViewById(R.id.setting_class).getVisibility() == View.VISIBLE);
        assertTrue(((CheckBox) settings.findViewById(R.id.class_check)).isChecked());
        // Clicking the phone switch turns phoneVisible from false to true. The request sends both
        // switches, with the class switch still true, and the locally held user info is updated
        // too.
        click(settings, R.id.view_phone);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/setProperties");
        assertEquals("true", request.params.get("phoneVisible"));
        assertEquals("true", request.params.get("classVisible"));
        assertTrue(DataLoader.getInstance().getUserInfoObj().getBoolean("phoneVisible"));

        click(settings, R.id.group_cleancache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CampusTestSupport.waitFor(() -> ((TextView) settings.findViewById(R.id.tv_cache)).getText().length() > 0);

        click(settings, R.id.setting_btn_logout);
        CampusTestSupport.waitForRequest(server, "user/logout");
        // Lets delayed logout work run, after which settings has closed, the user is logged out
        // and the homepage shows FragmentHomepage again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(settings.isFinishing());
        assertFalse(DataLoader.getInstance().isLogin());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof FragmentHomepage);
    }
}
