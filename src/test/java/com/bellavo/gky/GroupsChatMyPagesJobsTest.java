/*
 * Drives the interest-group, consultation-chat, feedback and personal-page screens under
 * Robolectric against a CampusServer. Each test starts its own server and stops it afterwards.
 * Each test opens an activity directly or follows an intent the app started. It then waits for the
 * matching request to be recorded on the server before it reads any view text, so assertions run
 * only after the screen has asked for its data. A login stored in setUp makes every screen run as
 * a signed-in user, and the assertions expect that user's id, nickname and class back.
 */
package com.bellavo.gky;

import static com.bellavo.gky.LoginPersonScreens.click;
import static com.bellavo.gky.LoginPersonScreens.clickRow;
import static com.bellavo.gky.LoginPersonScreens.open;
import static com.bellavo.gky.LoginPersonScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class GroupsChatMyPagesJobsTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so recorded requests never carry over from
     * one test to the next.
     */
    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        // The stored login supplies the user id, nickname, class name and verify status that the
        // account and posts tests assert later. Changing a field here changes what those tests
        // must expect.
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), "{\"id\":\"20210101\",\"token\":\"t\",\"nickName\":\"李明\","
                + "\"bjmc\":\"计算机科学与技术2101班\",\"phone\":\"13812345678\",\"userType\":1,\"verifyStatus\":2}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browsesInterestGroupsByCategory() throws Exception {
        // Puts the server's settings/get answer into DataLoader before the home screen is built,
        // so the screen starts with those settings in place.
        LoginPersonScreens.loadSettings(server);
        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.view_channel_tabbar);
        // Clicks the second-to-last channel tab. With the settings loaded above, this opens the
        // view that holds the schoolmate tab bar, which the next line waits for.
        tabs.getChildAt(tabs.getChildCount() - 2).performClick();
        CampusTestSupport.waitFor(() -> home.findViewById(R.id.view_schoolmate_tabbar) != null);
        ((ViewGroup) home.findViewById(R.id.view_schoolmate_tabbar)).getChildAt(1).performClick();
        // Advances the main looper's clock by 200 ms so that delayed posts from the tab switch run
        // before the test waits for the group-type request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CampusTestSupport.waitForRequest(server, "hobbygroup/listTypes");

        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.pullto_exlistview);
        List<String> texts = CampusTestSupport.texts(list);
        // Passing the collected texts as the message shows everything on screen if either group is
        // missing.
        assertTrue(texts.toString(), texts.contains("羽毛球协会") && texts.contains("摄影社"));
        clickRow(list, "夜跑团");
        Intent started = CampusTestSupport.nextStarted();
        // The row click starts an intent whose "data" extra is a JSON object, and its id is the
        // group behind the tapped row.
        assertEquals("302", new JSONObject(started.getStringExtra("data")).getString("id"));
        HobbyGroupListActivity group = open(started, HobbyGroupListActivity.class);
        // Ties the tapped row to the network: the group screen asks for posts with hobbyGroupId
        // equal to the id carried in the intent.
        assertEquals("302", CampusTestSupport.waitForRequest(server, "hobbygroup/listPosts").params.get("hobbyGroupId"));
        assertTrue(CampusTestSupport.texts(group).contains("周六羽毛球约场"));
    }

    @Test
    public void consultChatListsAndSendsMessages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleOnLineConsultChatActivity.class)
                .putExtra("type", "ZXBX").putExtra("resourceId", "12");
        // The type and resourceId extras on this intent are what the list request forwards as
        // typeNum and resourceId.
        SingleOnLineConsultChatActivity chat = open(intent, SingleOnLineConsultChatActivity.class);
        CampusServer.Request list = CampusTestSupport.waitForRequest(server, "message/listAdminMsgs");
        assertEquals("ZXBX", list.params.get("typeNum"));
        assertEquals("12", list.params.get("resourceId"));
        List<String> texts = CampusTestSupport.texts(chat);
        assertTrue(texts.toString(), texts.contains("我") && texts.contains("管理员"));

        // Sending with an empty input produces only the toast that click returns. The sendMsg
        // request awaited below is the one made after text is typed.
        assertEquals("请输入内容", click(chat, R.id.tv_send));
        type(chat, R.id.edt_content, "3号楼302的灯坏了");
        click(chat, R.id.tv_send);
        CampusServer.Request sent = CampusTestSupport.waitForRequest(server, "message/sendMsg");
        assertEquals("ZXBX", sent.params.get("typeNum"));
        assertEquals("3号楼302的灯坏了", sent.params.get("content"));
        // Sending reloads the conversation, so listAdminMsgs is recorded twice: once when the
        // screen opens and once after the send.
        CampusTestSupport.waitFor(() -> server.requests().stream().filter(r -> r.path.equals("message/listAdminMsgs")).count() == 2);
    }

    @Test
    public void feedbackGoesToTheStaff() throws Exception {
        // With isFeedback set, both the list request and the send request carry resourceType 14,
        // as the two assertions check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("isFeedback", true);
        FeedbackActivity feedback = open(intent, FeedbackActivity.class);
        assertEquals("14", CampusTestSupport.waitForRequest(server, "message/listAdminMsgs").params.get("resourceType"));
        type(feedback, R.id.edt_content, "课表页面加载很慢");
        click(feedback, R.id.tv_send);
        assertEquals("14", CampusTestSupport.waitForRequest(server, "message/sendMsg").params.get("resourceType"));
    }

    @Test
    public void myAccountShowsTheUserAndItsLinks() throws Exception {
        MyAccountActivity account = open(MyAccountActivity.class);
        CampusTestSupport.waitForRequest(server, "user/getUser");
        // After user/getUser is answered, the nickname, verification label and class shown match
        // the login stored in setUp.
        assertEquals("李明", ((TextView) account.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("已认证", ((TextView) account.findViewById(R.id.tv_identify)).getText().toString());
        assertEquals("计算机科学与技术2101班", ((TextView) account.findViewById(R.id.tv_class)).getText().toString());
        // The identify row is disabled while the label reads as verified.
        assertFalse(account.findViewById(R.id.group_identify).isEnabled());
    }

    @Test
    public void myPostsListTheUsersPosts() throws Exception {
        MyPostActivity posts = open(MyPostActivity.class);
        // The posts list is filtered by the signed-in user's id from setUp, not by a group.
        assertEquals("20210101", CampusTestSupport.waitForRequest(server, "hobbygroup/listPosts").params.get("userId"));
        assertTrue(CampusTestSupport.texts(posts).contains("周六羽毛球约场"));
    }

    @Test
    public void myFriendsOpenTheirProfiles() throws Exception {
        MyFriendsActivity friends = open(MyFriendsActivity.class);
        CampusTestSupport.waitForRequest(server, "user/listFriends");
        // Only rows currently laid out are searched, so the friend must be among the first rows
        // shown.
        clickRow((ListView) friends.findViewById(R.id.listview_pull), "周子涵");
        Intent started = CampusTestSupport.nextStarted();
        assertEquals(PersonPageActivity.class.getName(), started.getComponent().getClassName());
        // The profile screen receives the friend's id as the plain "id" extra.
        assertEquals("20210178", started.getStringExtra("id"));
    }
}
