/*
 * Drives the hall tab of the home screen against the local campus server and checks which screens
 * its tiles and banner start. setUp builds the home activity, clicks the second child of the tab
 * bar, waits for the campus/getHomePage request, takes one started intent off the queue and keeps
 * the content layout as hall. Each test then reads texts from hall, clicks, and reads what was
 * started through CampusTestSupport.nextStarted. count tallies the getHomePage requests in the
 * server's log, so the reload test can compare them before and after a login broadcast.
 */
package com.bellavo.gky.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.unioffices.UniOfficesActivity;
import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.bellavo.gky.repair.RepairColumnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import campus.CampusServer;

/** The hall tab (J7) and what its tiles open (J8-J11). */
@RunWith(RobolectricTestRunner.class)
public class FragmentHallTest {

    private CampusServer server;
    private View hall;
    private ActivityController<UnLinkageHomepageActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup();
        UnLinkageHomepageActivity home = controller.get();
        ((ViewGroup) home.findViewById(R.id.view_channel_tabbar)).getChildAt(1).performClick();
        // Waits until the hall has asked for its data, so the tests start after that request is in
        // the server's log.
        CampusTestSupport.waitForRequest(server, "campus/getHomePage");
        // Takes one started intent, if any, off the queue, so that the first nextStarted in a test
        // returns the intent started by that test's own click.
        CampusTestSupport.nextStarted();
        hall = home.findViewById(R.id.layout_content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds the view showing text and climbs to the nearest ancestor that has a click listener,
     * because the label itself may not be clickable; it clicks that view and returns the intent it
     * started. A missing text fails, with the text as the message.
     */
    private Intent click(String text) {
        View view = CampusTestSupport.findText(hall, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return CampusTestSupport.nextStarted();
    }

    @Test
    public void hallShowsItsSectionsAndTheirTilesOpenTheirScreens() throws Exception {
        List<String> texts = CampusTestSupport.texts(hall);
        // Passing texts.toString() as the message prints every text of the hall when a section
        // title is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("学习", "生活", "热门服务", "通用办事", "证件服务中...", "热门办事", "在线报修")));
        // an empty section stays hidden
        assertFalse(texts.contains("热门视频"));

        // A type tile passes its type id and its name as extras, the same pair that
        // ServiceTypeListActivityTest uses to open the list.
        Intent type = click("学习");
        assertEquals(ServiceTypeListActivity.class.getName(), type.getComponent().getClassName());
        assertEquals("1", type.getStringExtra("id"));
        assertEquals("学习", type.getStringExtra("name"));

        Intent repair = click("在线报修");
        assertEquals(RepairColumnActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("repair_student", repair.getStringExtra("type"));

        Intent web = click("校园地图");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://map.campus.example/", web.getStringExtra("url"));

        // The more link is found through its string resource rather than a literal, and it opens
        // the hot-service list with hotType 2.
        Intent more = click(RuntimeEnvironment.getApplication().getString(R.string.column_hall_more));
        assertEquals(ServicesMoreListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("2", more.getStringExtra("hotType"));
    }

    @Test
    public void bannerOpensItsResource() throws Exception {
        Gallery gallery = hall.findViewById(R.id.gallery);
        int position = gallery.getSelectedItemPosition();
        // Clicks the banner item that is currently selected, passing the adapter's item id for
        // that position, as a tap on the Gallery would.
        gallery.performItemClick(gallery.getSelectedView(), position, gallery.getItemIdAtPosition(position));

        Intent intent = CampusTestSupport.nextStarted();
        assertEquals(UniOfficesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("id"));
    }

    @Test
    public void aLoginChangeReloadsTheHallWhenItShowsAgain() throws Exception {
        // A resume without a login change must not raise the number of getHomePage requests.
        int loads = count();
        controller.pause().resume();
        CampusTestSupport.waitForRequest(server, "campus/getHomePage");
        assertEquals(loads, count());

        // The LoginStateChange broadcast is delivered on the main looper, so the looper is idled
        // before the next resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("LoginStateChange"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().resume();

        // After the broadcast, the next resume makes one more load; waitFor polls until the count
        // equals loads + 1.
        CampusTestSupport.waitFor(() -> count() == loads + 1);
    }

    private int count() {
        int count = 0;
        for (CampusServer.Request request : server.requests()) {
            count += request.path.equals("campus/getHomePage") ? 1 : 0;
        }
        return count;
    }
}
