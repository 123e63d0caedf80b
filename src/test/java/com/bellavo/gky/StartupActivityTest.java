/*
 * Drives the app's start screen under Robolectric against a test server that each test starts in
 * setUp and stops in tearDown, with answers for a path set through server.put before launching.
 * Each test launches the launcher activity and waits for its settings/get request. It then follows
 * one branch: privacy consent, a retry after a failed settings answer, forced or optional update
 * dialogs, preloaded tab icons, automatic login from stored credentials, refusing consent, or a
 * cached launch image. The intent the app starts next is polled into the started field, so checks
 * on the target screen come after waitForStarted.
 */
package com.bellavo.gky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.bellavo.gky.view.AlertDialog;
import com.bellavo.gky.view.PrivacyDialog;
import com.model.LoginParamsItem;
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
import java.util.Arrays;

import campus.CampusServer;

/** The start (J1-J4): settings, version check, auto-login and consent, up to the homepage. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * SharedPreferenceHandler reads and writes through this application, so stored consent and
     * login survive between the two launches within one test.
     */
    private Application app;
    /**
     * Set up per test: put chooses the answer for a path, and requests records what the app sent.
     */
    private CampusServer server;
    /**
     * Null at the start of each test until waitForStarted fills it.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server must run before any launch, because launch blocks until settings/get reaches
        // it.
        server = CampusTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity the manifest names for the launcher and waits for its settings/get answer. */
    private StartupActivity launch() throws Exception {
        // Asks the package manager for this app's launcher activity instead of naming it, so the
        // intent carries the component the manifest declares.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException if the manifest
        // declares no launcher activity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        // Returning only after settings/get has arrived means each test starts from a screen whose
        // settings request is already sent.
        CampusTestSupport.waitForRequest(server, "settings/get");
        return activity;
    }

    private void waitForStarted() throws InterruptedException {
        // Polls until the app starts some activity; the assignment inside the lambda is what keeps
        // that intent in started.
        CampusTestSupport.waitFor(() -> (started = CampusTestSupport.nextStarted()) != null);
    }

    @Test
    public void firstStartAsksConsentAndAgreeingOpensHomepage() throws Exception {
        launch();

        // With no consent stored, the privacy dialog comes first, and nothing may start before it
        // is answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertNull(CampusTestSupport.nextStarted());
        // Agreeing stores the consent and lets the start go on to the homepage.
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        waitForStarted();

        assertEquals(UnLinkageHomepageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(SharedPreferenceHandler.getPrivacy(app));
        // the settings answer is stored for the homepage and the other readers
        assertEquals("1", DataLoader.getInstance().getSettingConfigKey("shop_open"));
        assertEquals("2000", DataLoader.getInstance().getSettingKey("residence"));
    }

    @Test
    public void failedSettingsShowRetryDialogAndRetrySendsThemAgain() throws Exception {
        // A success false answer stops the start at a retry dialog.
        server.put("settings/get", "{\"success\":false,\"message\":\"系统维护中\"}");
        launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(CampusTestSupport.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.retry)));
        // Replaced before the retry so that the second settings/get succeeds.
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"shop_open\":1}}}");
        // Consent is stored here so that the retried start does not stop at the privacy dialog.
        SharedPreferenceHandler.savePrivacy(app, true);
        // Request count before the tap; waiting for it to grow proves the retry sent a new
        // settings/get.
        int sent = server.requests().size();
        dialog.findViewById(R.id.btn_alert_confirm).performClick();
        CampusTestSupport.waitFor(() -> server.requests().size() > sent);
        waitForStarted();

        assertEquals(UnLinkageHomepageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateBlocksTheStart() throws Exception {
        SharedPreferenceHandler.savePrivacy(app, true);
        // minVersion 2 with currentVersion 3 gives a dialog that offers update and exit and cannot
        // be cancelled.
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"shop_open\":1},\"settings\":{"
                + "\"minVersion\":2,\"currentVersion\":3,\"intro\":\"新版本修复了已知问题\",\"upgradeUrl\":\"https://app.campus.example/download\"}}}");
        launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(CampusTestSupport.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList(
                "新版本修复了已知问题", app.getString(R.string.version_update), app.getString(R.string.version_exit))));
        assertFalse(shadowOf(dialog).isCancelable());
        // Advancing the main looper five seconds lets any delayed step run; neither a start nor a
        // login request may follow, so the block holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(CampusTestSupport.nextStarted());
        assertNull(server.lastRequest("user/login"));
    }

    @Test
    public void optionalUpdateLetsTheUserGoOn() throws Exception {
        SharedPreferenceHandler.savePrivacy(app, true);
        // minVersion 1 with the same currentVersion 3 makes the update optional, which adds the
        // cancel button tapped below.
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"shop_open\":1},\"settings\":{"
                + "\"minVersion\":1,\"currentVersion\":3,\"intro\":\"新版本上线\",\"upgradeUrl\":\"https://app.campus.example/download\"}}}");
        launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(CampusTestSupport.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.version_cancel)));
        dialog.findViewById(R.id.btn_alert_cancel).performClick();
        waitForStarted();

        assertEquals(UnLinkageHomepageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void customTabIconsArePreloadedAndShownOnTheHomepage() throws Exception {
        SharedPreferenceHandler.savePrivacy(app, true);
        StringBuilder icons = new StringBuilder();
        // Builds five bottomImage entries, each with a normal (_n) and a pressed (_p) icon URL on
        // the test server. The comma is prefixed only from the second entry on, so the array stays
        // valid JSON: for i = 2 the text starts with a comma, then imageOne ending in
        // tabbar/2_n.png.
        for (int i = 1; i <= 5; i++) {
            icons.append(i > 1 ? "," : "").append("{\"imageOne\":\"").append(server.getUrl()).append("tabbar/").append(i)
                    .append("_n.png\",\"imageTwo\":\"").append(server.getUrl()).append("tabbar/").append(i).append("_p.png\"}");
        }
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"shop_open\":1,\"bottom_image\":\"1\"},"
                + "\"settings\":{\"residence\":1000},\"bottomImage\":[" + icons + "]}}");
        launch();
        waitForStarted();

        // the icons were fetched into the loader that the homepage's tab bar shows them with
        CampusTestSupport.waitFor(() -> server.lastRequest("tabbar/5_p.png") != null);
        // The homepage is built from the intent the start screen sent.
        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class, started).setup().get();
        android.view.ViewGroup tabbar = home.findViewById(R.id.view_channel_tabbar);
        assertEquals(5, tabbar.getChildCount());
        // Index 4 is the fifth tab; its visible text-less layout shows that the icon took the
        // place of the labelled tab.
        assertEquals(android.view.View.VISIBLE, tabbar.getChildAt(4).findViewById(R.id.layout_tab_notext).getVisibility());
        home.finish();
    }

    @Test
    public void storedLoginSignsInAgainAndStoresTheUser() throws Exception {
        SharedPreferenceHandler.savePrivacy(app, true);
        LoginParamsItem login = new LoginParamsItem();
        login.userAccount = "20210101";
        login.userPassword = "e14fcd72fc01736928c70c08a0328de5";
        login.userType = 1;
        // Stored credentials make the start sign in by itself before it opens the homepage.
        SharedPreferenceHandler.saveLoginParams(app, login);
        server.put("user/login", "{\"success\":true,\"data\":{\"id\":\"20210101\",\"token\":\"c1f5a2e87b3d4f0e\",\"xm\":\"李明\"}}");
        server.put("user/untreated", "{\"success\":true,\"data\":{\"msg\":2,\"friend\":1}}");
        launch();

        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/login");
        // The stored account and password go out unchanged, together with sign set to "1".
        assertEquals("1", request.params.get("sign"));
        assertEquals("20210101", request.params.get("account"));
        assertEquals("e14fcd72fc01736928c70c08a0328de5", request.params.get("password"));
        CampusTestSupport.waitForRequest(server, "user/untreated");
        waitForStarted();

        assertEquals(UnLinkageHomepageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(DataLoader.getInstance().isLogin());
        // The token from the login answer is saved, and the user id becomes the loader's header
        // user id.
        assertEquals("c1f5a2e87b3d4f0e", SharedPreferenceHandler.getXPSToken(app));
        assertEquals("20210101", DataLoader.getInstance().getHeaderUsetId());
        // the unread count that user/untreated brings shows as a dot on the person tab
        CampusTestSupport.waitFor(() -> com.model.DefineHandler.getAllUnreadCount(app) == 3);
        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class, started).setup().get();
        android.view.ViewGroup tabbar = home.findViewById(R.id.view_channel_tabbar);
        assertEquals(android.view.View.VISIBLE, tabbar.getChildAt(4).findViewById(R.id.icon_unread).getVisibility());
        home.finish();
    }

    @Test
    public void failedAutoLoginMakesTheHomepageAskForANewLogin() throws Exception {
        SharedPreferenceHandler.savePrivacy(app, true);
        LoginParamsItem login = new LoginParamsItem();
        login.userAccount = "20210101";
        login.userPassword = "0000";
        login.userType = 1;
        SharedPreferenceHandler.saveLoginParams(app, login);
        // A refused login still lets the start reach the homepage, which shows the failure.
        server.put("user/login", "{\"success\":false,\"message\":\"密码错误\"}");
        launch();
        waitForStarted();

        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(CampusTestSupport.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.login_fail)));
        // By the time the homepage reports the failure, the stored credentials have been cleared.
        assertNull(SharedPreferenceHandler.getLoginParamsItem(app));
        dialog.findViewById(R.id.btn_alert_confirm).performClick();
        // Confirming the failure dialog opens the login screen.
        assertEquals(LoginGKYActivity.class.getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
        home.finish();
    }

    @Test
    public void disagreeingAsksAgainAndOnlyLeavingClosesTheStart() throws Exception {
        StartupActivity activity = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();

        // A first refusal only asks again with a platform AlertDialog; its positive button closes
        // that dialog and leaves the consent dialog open.
        privacy.findViewById(R.id.tv_privacy_disagree).performClick();
        android.app.AlertDialog again = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("亲，要不要再想想？", shadowOf(again).getMessage().toString());
        again.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertTrue(privacy.isShowing());

        // A second refusal, confirmed with the negative button, finishes the start screen without
        // opening anything and without storing consent.
        privacy.findViewById(R.id.tv_privacy_disagree).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertNull(CampusTestSupport.nextStarted());
        assertFalse(SharedPreferenceHandler.getPrivacy(app));
    }

    @Test
    public void launchImageIsFetchedOnceAndShownFromTheCacheAtTheNextStart() throws Exception {
        SharedPreferenceHandler.savePrivacy(app, true);
        // The image path gets a short body, which the app saves as advertise.jpg in the advert
        // cache directory.
        server.put("images/launch-2024.jpg", "JPEG");
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"shop_open\":1},\"settings\":{\"residence\":500,"
                + "\"launchImage\":\"" + server.getUrl() + "images/launch-2024.jpg\"}}}");
        launch();
        java.io.File image = new java.io.File(com.model.CacheHandler.getSaveAdverCacheDir(app), "advertise.jpg");
        CampusTestSupport.waitFor(image::exists);
        waitForStarted();
        // The stored advert path is the MD5 of the image URL; with it set, the second launch below
        // fetches nothing under images/.
        assertEquals(com.util.MD5.getStringMD5String(server.getUrl() + "images/launch-2024.jpg"), SharedPreferenceHandler.getAdvertisePath(app));

        // Only the requests after this count belong to the second launch.
        int fetched = server.requests().size();
        launch();
        waitForStarted();
        for (CampusServer.Request request : server.requests().subList(fetched, server.requests().size())) {
            assertFalse(request.path.startsWith("images/"));
        }
    }
}
