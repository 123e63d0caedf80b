/*
 * Drives ServicesMoreListActivity under Robolectric against a CampusServer that each test starts
 * and stops. Each test builds the activity from an Intent and waits for its mycampus/moreServers
 * request. The first test checks that request's parameters and the texts on screen. The second
 * clicks every listed item and checks that the Intent it starts resolves to a registered activity.
 */
package com.bellavo.gky.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.model.DefineHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** More services / all services (J9) and the router's native codes (J10). */
@RunWith(RobolectricTestRunner.class)
public class ServicesMoreListActivityTest {

    private Application app;
    private CampusServer server;

    /**
     * Each test starts its own server here and stops it in tearDown, so requests recorded by one
     * test are never seen by the next.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. The method then returns only
     * after the list request has been made, so callers can read server.lastRequest and the texts
     * that have loaded.
     */
    private ServicesMoreListActivity open(Intent intent) throws Exception {
        ServicesMoreListActivity activity = Robolectric.buildActivity(ServicesMoreListActivity.class, intent).setup().get();
        CampusTestSupport.waitForRequest(server, "mycampus/moreServers");
        return activity;
    }

    @Test
    public void hallMoreListsTheHotServicesOfItsType() throws Exception {
        ServicesMoreListActivity activity = open(new Intent(app, ServicesMoreListActivity.class).putExtra("hotType", "2"));

        CampusServer.Request request = server.lastRequest("mycampus/moreServers");
        assertEquals("2", request.params.get("hotType"));
        // The first page is requested, with 20 rows: pageNo 1 and pageSize 20 arrive as strings.
        assertEquals("1", request.params.get("pageNo"));
        assertEquals("20", request.params.get("pageSize"));
        assertTrue(CampusTestSupport.texts(activity).contains(app.getString(R.string.column_hall_services_more)));
        assertTrue(CampusTestSupport.texts(activity).contains("证明开具、场地申请等事项在线办理"));
    }

    @Test
    public void everyServiceOfAllServicesOpensARegisteredScreen() throws Exception {
        ServicesMoreListActivity activity = open(new Intent(app, ServicesMoreListActivity.class)
                .putExtra("title", R.string.unlinkage_homeservice_all).putExtra("hotType", "1"));
        assertTrue(CampusTestSupport.texts(activity).contains(app.getString(R.string.unlinkage_homeservice_all)));
        // Reads the item list from the moreServers.json data file, so the loop covers every entry,
        // however many there are.
        JSONArray items = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/campus-server/data/mycampus/moreServers.json")), "UTF-8"))
                .getJSONObject("data").getJSONArray("items");

        ListView list = activity.findViewById(R.id.listview_pull);
        for (int i = 0; i < items.length(); i++) {
            // ListView positions count header rows too, so item i sits at i plus the header count;
            // with one header, item 0 is clicked at position 1.
            int position = i + list.getHeaderViewsCount();
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
            Intent intent = CampusTestSupport.nextStarted();
            // The label used in failure messages is the item's nativeCode when it has one,
            // otherwise its url.
            String code = items.getJSONObject(i).optString("nativeCode", items.getJSONObject(i).optString("url"));
            assertNotNull(code, intent);
            // An item that carries a nativeCode must map to a known native type; items with only a
            // url skip this check.
            assertFalse(code, items.getJSONObject(i).has("nativeCode")
                    && DefineHandler.getNativeType(code) == DefineHandler.NativeType.Type_UnKnown);
            // resolveActivity gives null when the started Intent matches no registered activity,
            // which fails the test with the item's code as the message.
            assertNotNull(code, app.getPackageManager().resolveActivity(intent, 0));
        }
    }
}
