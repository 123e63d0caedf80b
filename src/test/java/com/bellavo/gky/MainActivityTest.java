/*
 * Checks that DataLoader's router, given an item whose nativeCode is WDXY, starts MainActivity,
 * and that each tab of that activity loads its own content from the server. The test builds
 * MainActivity from the very intent the router started. It then clicks tab bar children by index
 * and waits for the request each tab makes before checking mCurrentFragment and the visible text.
 * No login is stored in setUp, so the personal tab shows the logged-out state.
 */
package com.bellavo.gky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** The older tabbed home (J16), which the router's code WDXY opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started per test and stopped in tearDown.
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

    @Test
    public void routerOpensTheOldHomeWhoseTabsLoadTheirContent() throws Exception {
        // The router only starts an intent here; nextStarted captures it so the test can build the
        // activity itself.
        DataLoader.getInstance().openNativeOrThirdWeb(RuntimeEnvironment.getApplication(), new JSONObject("{\"id\":\"31\",\"name\":\"我的校园\",\"nativeCode\":\"WDXY\"}"), false);
        Intent intent = CampusTestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent keeps whatever extras the router put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CampusTestSupport.waitForRequest(server, "mycampus/get");
        // The first tab loads mycampus/get, and its texts mix that content with the tab labels.
        assertTrue(CampusTestSupport.texts(main).containsAll(java.util.Arrays.asList("一卡通", "图书馆开放时间调整", "我的校园", "个人中心")));
        ViewGroup tabbar = main.findViewById(R.id.layout_tabbar);

        tabbar.getChildAt(1).performClick();
        CampusTestSupport.waitForRequest(server, "campus/listServers");
        // Each tab index maps to one fragment and one request: index 1 loads the service list,
        // index 2 the classmate home page.
        assertTrue(main.mCurrentFragment instanceof SchoolyardServiceFragment);
        assertTrue(CampusTestSupport.texts(main).contains("课程表"));

        tabbar.getChildAt(2).performClick();
        CampusTestSupport.waitForRequest(server, "stumessage/getHomePage");
        assertTrue(main.mCurrentFragment instanceof MyClassmateFragment);

        tabbar.getChildAt(3).performClick();
        CampusTestSupport.waitFor(() -> main.findViewById(R.id.tv_mycenter_name) != null);
        // No login was stored in this test, so the centre shows the click-to-login text, and
        // tapping the user area starts LoginGKYActivity.
        assertTrue(CampusTestSupport.texts(main).contains(main.getString(R.string.mainhome_click_login)));
        main.findViewById(R.id.group_mycenter_user).performClick();
        assertEquals(LoginGKYActivity.class.getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
    }
}
