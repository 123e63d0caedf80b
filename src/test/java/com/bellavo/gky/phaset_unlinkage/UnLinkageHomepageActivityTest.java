/*
 * Runs the homepage activity under Robolectric against a local campus server and checks its tabs,
 * home feed, service tiles, schoolmate sections, push messages and the takeover of a login by
 * another device. Each test gets a fresh server in setUp, and tearDown stops it. Tests that need
 * their own responses put them on the server before calling openHome. openHome builds the activity
 * and waits until the server has recorded the feed request. The click helper taps visible text the
 * way a user would, and started reads the class of the next launched activity, so tests can assert
 * on screen texts, launched intents and the parameters the server recorded.
 */
package com.bellavo.gky.phaset_unlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.SearchActivity;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.FragmentHall;
import com.bellavo.gky.phaset.FragmentPersonPage;
import com.bellavo.gky.phaset.ServicesMoreListActivity;
import com.bellavo.gky.phaset.unioffices.UniOfficesActivity;
import com.bellavo.gky.store.mall.view.FragmentNewLife;
import com.model.SharedPreferenceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import campus.CampusServer;

/** The homepage (J5, J6, J10-J13, slips S2 and S3): tabs, the home feed, the service tiles, the schoolmate sections and push. */
@RunWith(RobolectricTestRunner.class)
public class UnLinkageHomepageActivityTest {

    /**
     * Application context shared by the server, the stored login and the saved push message.
     */
    private Application app;
    /**
     * Created anew for every test and stopped in tearDown, so no server outlives its test.
     */
    private CampusServer server;
    /**
     * Kept after openHome so a test can drive later lifecycle steps, such as the pause and resume
     * in the push test.
     */
    private ActivityController<UnLinkageHomepageActivity> controller;
    /**
     * The running homepage; it stays null until openHome is called.
     */
    private UnLinkageHomepageActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity exists, so a test can still override a response with server.put
        // before it calls openHome.
        server = CampusTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openHome() throws Exception {
        // setup() takes the activity through create, start and resume, so the homepage begins
        // loading its feed at once.
        controller = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup();
        home = controller.get();
        // Waits until the server has seen the feed request, so text assertions do not run before
        // the feed data has been asked for.
        CampusTestSupport.waitForRequest(server, "homepage/gethomelist");
    }

    /** Clicks the view showing text as a user would: the nearest clickable view around it, or its list row. */
    static void click(View root, String text) {
        // The assertion fails with the searched text as its message when no view shows it.
        View view = CampusTestSupport.findText(root, text);
        assertNotNull(text, view);
        // Climbs the parents until it reaches a view with its own click listener or a direct child
        // of a ListView, because list rows react through the list's item click and not through a
        // listener of their own.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // The row's position and id come from the list itself, so performItemClick reaches the
            // list's listener with the same arguments a real tap on that row would produce.
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    /**
     * Returns null when nothing was started, which lets tests assert that no screen opened.
     */
    private static String started() {
        Intent intent = CampusTestSupport.nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeFeedShowsBannerServicesAndItemsThatOpenTheirResource() throws Exception {
        openHome();
        View root = home.getWindow().getDecorView();

        // containsAll checks only that these texts are present; their order and any other texts on
        // screen do not matter.
        assertTrue(CampusTestSupport.texts(root).containsAll(java.util.Arrays.asList(
                "通用办事", "校园地图", "全部服务", "关于2024年秋季学期开学安排的通知", "紧急", "128")));
        // The feed item opens its detail screen with the item's id, "101", taken from the server's
        // feed response.
        click(root, "关于2024年秋季学期开学安排的通知");
        Intent info = CampusTestSupport.nextStarted();
        assertEquals(com.bellavo.gky.InformationDetailsActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("101", info.getStringExtra("id"));
        // The search group at the top opens the search screen directly.
        home.findViewById(R.id.group_search).performClick();
        assertEquals(SearchActivity.class.getName(), started());
    }

    @Test
    public void serviceTilesOpenTheirNativeScreenOrWebPageThroughTheRouter() throws Exception {
        openHome();
        View root = home.getWindow().getDecorView();

        // A tile with a native screen opens that activity.
        click(root, "通用办事");
        Intent intent = CampusTestSupport.nextStarted();
        assertEquals(UniOfficesActivity.class.getName(), intent.getComponent().getClassName());
        // A web tile goes to the web view screen, which gets both the page URL and the tile's name
        // as its title.
        click(root, "校园地图");
        intent = CampusTestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://map.campus.example/", intent.getStringExtra("url"));
        assertEquals("校园地图", intent.getStringExtra("title"));
        // The all-services tile passes hotType "1" to the service list.
        click(root, "全部服务");
        intent = CampusTestSupport.nextStarted();
        assertEquals(ServicesMoreListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("hotType"));
    }

    @Test
    public void tabsSwitchTheirFragmentsAndReportTheClick() throws Exception {
        openHome();
        ViewGroup tabbar = home.findViewById(R.id.view_channel_tabbar);
        // Five tab children; the tests address each tab by its child index.
        assertEquals(5, tabbar.getChildCount());

        // Child 1 switches to the hall fragment and loads that fragment's page.
        tabbar.getChildAt(1).performClick();
        CampusTestSupport.waitForRequest(server, "campus/getHomePage");
        assertTrue(home.mCurrentFragment instanceof FragmentHall);
        // The reported index counts from one, so tapping child 1 sends "2".
        assertEquals("2", server.lastRequest("appmenubar/columnOneClick").params.get("index"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.campus_title).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_logo).getVisibility());

        tabbar.getChildAt(2).performClick();
        CampusTestSupport.waitForRequest(server, "mallHome/home");
        assertTrue(home.mCurrentFragment instanceof FragmentNewLife);
        // The life tab hides the whole top bar, while the hall tab shows the campus title and
        // hides the logo.
        assertEquals(View.GONE, home.findViewById(R.id.group_topbar).getVisibility());

        tabbar.getChildAt(3).performClick();
        CampusTestSupport.waitForRequest(server, "stumessage/getHomePage");
        assertTrue(home.mCurrentFragment instanceof FragmentSchoolmate);
        assertTrue(CampusTestSupport.texts(home).contains("校友返校日活动回顾"));
        // the schoolmate tab's own click handler reaches it (S2: index 3 when the shop is on)
        home.onSchoolMateClick(home.findViewById(R.id.layout_content));

        tabbar.getChildAt(0).performClick();
        assertTrue(home.mCurrentFragment instanceof FragmentHomepage);
        // waitFor is needed because the click report is sent asynchronously, and the last recorded
        // report may still carry index "2" from the earlier tap.
        CampusTestSupport.waitFor(() -> "1".equals(server.lastRequest("appmenubar/columnOneClick").params.get("index")));
    }

    @Test
    public void personTabAsksForALoginAndACancelledLoginGoesBack() throws Exception {
        openHome();
        ViewGroup tabbar = home.findViewById(R.id.view_channel_tabbar);
        // Switching to the hall first gives the homepage a previous tab to return to when the
        // login is cancelled.
        tabbar.getChildAt(1).performClick();

        tabbar.getChildAt(4).performClick();
        Intent login = CampusTestSupport.nextStarted();
        assertEquals(LoginGKYActivity.class.getName(), login.getComponent().getClassName());
        // The person page is shown while the login screen is still pending.
        CampusTestSupport.waitFor(() -> home.mCurrentFragment instanceof FragmentPersonPage);
        // A cancelled login result brings the homepage back to the tab that was shown before.
        shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);

        assertTrue(home.mCurrentFragment instanceof FragmentHall);
    }

    @Test
    public void aLifeScreenReturningOkRefreshesTheLifeTab() throws Exception {
        openHome();
        ((ViewGroup) home.findViewById(R.id.view_channel_tabbar)).getChildAt(2).performClick();
        CampusTestSupport.waitForRequest(server, "mallHome/home");
        // Counts the requests already sent, so the assertion below can single out the first
        // request made after the result.
        int sent = server.requests().size();

        // Passes request code 121 with RESULT_OK straight to the homepage; the first request that
        // follows must be the life tab's reload.
        home.onActivityResult(121, Activity.RESULT_OK, null);

        CampusTestSupport.waitFor(() -> server.requests().size() > sent);
        assertEquals("mallHome/home", server.requests().get(sent).path);
    }

    @Test
    public void aSavedPushMessageIsOpenedWhenTheHomepageShowsAndThenCleared() throws Exception {
        // The saved push message carries nativeCode ZXBX in its extra, and opening the homepage
        // routes it to the repair column screen.
        SharedPreferenceHandler.savePushMsg(app, "{\"display_type\":\"notification\",\"body\":{\"title\":\"报修进度\","
                + "\"text\":\"您的报修已受理\"},\"extra\":{\"nativeCode\":\"ZXBX\",\"id\":\"12\",\"name\":\"在线报修\"}}");
        openHome();

        assertEquals(com.bellavo.gky.repair.RepairColumnActivity.class.getName(), started());
        // The saved message is removed after it has been opened, so the next time the homepage
        // shows it does not open again.
        assertNull(SharedPreferenceHandler.getPushMsg(app));

        SharedPreferenceHandler.savePushMsg(app, "{\"extra\":{\"ownerResource\":19,\"id\":\"11\"}}");
        // a message that needs a screen waits for the next one when the app itself is handed it
        com.model.http.DataLoader.getInstance().pushApplication(app);
        // Handing the message to the application opens nothing by itself.
        assertNull(started());
        // The following pause and resume is what opens the screen, and the message's id "11" goes
        // with it.
        controller.pause().resume();
        Intent intent = CampusTestSupport.nextStarted();
        assertEquals(UniOfficesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("id"));
    }

    @Test
    public void aServiceInTheFeedIsFetchedAndOpenedThroughTheRouter() throws Exception {
        // A feed holding a single item whose ownerResource is 5.
        server.put("homepage/gethomelist", "{\"success\":true,\"data\":{\"banner\":[],\"services\":[],\"items\":["
                + "{\"id\":\"12\",\"name\":\"宿舍报修服务上线\",\"ownerResource\":5,\"ownerResourceName\":\"服务\",\"logos\":[\"\"]}]}}");
        server.put("campus/getServer", "{\"success\":true,\"data\":{\"item\":{\"id\":\"12\",\"name\":\"在线报修\",\"nativeCode\":\"ZXBX\"}}}");
        openHome();

        click(home.getWindow().getDecorView(), "宿舍报修服务上线");
        // Clicking that item fetches the service first, sending the item's id "12" as serverId.
        assertEquals("12", CampusTestSupport.waitForRequest(server, "campus/getServer").params.get("serverId"));

        // The service response's nativeCode is what chooses the repair column screen.
        assertEquals(com.bellavo.gky.repair.RepairColumnActivity.class.getName(), started());
    }

    @Test
    public void aLoginTakenOverElsewhereIsToldAndLeadsToTheLoginScreen() throws Exception {
        // A stored login gives the single-point response a user to log out.
        CampusTestSupport.storeLogin(app, "{\"id\":\"20210101\",\"token\":\"t\"}");
        // A failed response with singlePoint set ends the session and shows its message in a
        // dialog.
        server.put("homepage/gethomelist", "{\"success\":false,\"singlePoint\":true,\"message\":\"您的账号已在其他设备登录\"}");
        openHome();

        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录", String.valueOf(shadowOf(dialog).getMessage()));
        // The stored user is already gone while the dialog is still showing.
        assertNull(SharedPreferenceHandler.getUserInfo(app));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, which starts the login
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginGKYActivity.class.getName(), started());
    }

    @Test
    public void schoolmateTabSwitchesBetweenItsSections() throws Exception {
        openHome();
        ((ViewGroup) home.findViewById(R.id.view_channel_tabbar)).getChildAt(3).performClick();
        CampusTestSupport.waitForRequest(server, "stumessage/getHomePage");
        ViewGroup sections = home.findViewById(R.id.view_schoolmate_tabbar);
        // The schoolmate tab has four section children, addressed by index below.
        assertEquals(4, sections.getChildCount());

        sections.getChildAt(2).performClick();
        // Section 2 loads the community list from page 1.
        assertEquals("1", CampusTestSupport.waitForRequest(server, "stumessage/getCommunityList").params.get("pageNo"));
        assertTrue(CampusTestSupport.texts(home).containsAll(java.util.Arrays.asList("社团", "摄影协会", "青年志愿者协会")));

        sections.getChildAt(3).performClick();
        // Section 3 loads news with a page size of 20.
        assertEquals("20", CampusTestSupport.waitForRequest(server, "stumessage/getInformations").params.get("pageSize"));
        assertTrue(CampusTestSupport.texts(home).contains("2008届校友向母校捐赠图书五千册"));
        click(home.getWindow().getDecorView(), "2008届校友向母校捐赠图书五千册");
        // The news row opens a screen that receives that row's id.
        assertEquals("202", CampusTestSupport.nextStarted().getStringExtra("id"));
    }
}
