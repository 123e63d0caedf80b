/*
 * Covers the message centre, favourites and another user's profile page, with a login stored in
 * setUp so every screen runs as a signed-in user. Tests read list rows through unreadDot and
 * clickRow, and follow each started intent through started. Request parameters and request order
 * are compared against the server's recorded list. Several tests note the request count before an
 * action and then read the entries recorded after it. The last test registers a Handler with
 * EventManager to observe the event code sent after a friend is deleted.
 */
package com.bellavo.gky;

import static com.bellavo.gky.LoginPersonScreens.click;
import static com.bellavo.gky.LoginPersonScreens.clickRow;
import static com.bellavo.gky.LoginPersonScreens.confirmDialog;
import static com.bellavo.gky.LoginPersonScreens.open;
import static com.bellavo.gky.LoginPersonScreens.tap;
import static com.bellavo.gky.LoginPersonScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.bellavo.gky.phaset.IdentifyRequestActivity;
import com.model.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class MessageSocialJobsTest {

    /**
     * Started per test and stopped in tearDown.
     */
    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(),
                "{\"id\":\"20210101\",\"token\":\"t\",\"nickName\":\"李明\",\"userType\":1,\"verifyStatus\":2}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Searches only the rows currently laid out and returns whether the first row showing the text
     * has its view_unread visible. Throws if no row shows it.
     */
    private static boolean unreadDot(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (CampusTestSupport.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i).findViewById(R.id.view_unread).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Takes the next intent the app started, asserts which screen it targets and returns it so the
     * caller can read its extras.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = CampusTestSupport.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void readsMessagesAndOpensTheScreenOfEachType() throws Exception {
        MyMessageActivity messages = open(MyMessageActivity.class);
        CampusTestSupport.waitForRequest(server, "message/classifiedMsgs");
        ListView list = (ListView) messages.findViewById(R.id.puulto_listview);
        // Lets the list lay out its rows before unreadDot reads them.
        LoginPersonScreens.idle();
        assertFalse(unreadDot(list, "周六凌晨2:00-6:00系统升级维护，期间暂停服务"));
        assertTrue(unreadDot(list, "您好，宿舍报修请先选择楼栋再提交"));

        clickRow(list, "您好，宿舍报修请先选择楼栋再提交");
        CampusServer.Request update = CampusTestSupport.waitForRequest(server, "message/updateMsgStatus");
        assertEquals("9002", update.params.get("messageId"));
        assertEquals("11", update.params.get("status"));
        // Opening an unread row first marks it with updateMsgStatus, sending the message id,
        // status "11" and the row's resourceType.
        assertEquals("13", update.params.get("resourceType"));
        Intent consult = started(OnlineConsultActivity.class);
        assertEquals(13, consult.getIntExtra("resourceType", 0));
        assertEquals("ZXBX", consult.getStringExtra("typeNum"));
        // The dot is cleared on the row itself, not only on the server.
        assertFalse(unreadDot(list, "您好，宿舍报修请先选择楼栋再提交"));

        // Taken before the announcement click, so index requests is the first request recorded
        // after it.
        int requests = server.requests().size();
        clickRow(list, "周六凌晨2:00-6:00系统升级维护，期间暂停服务");
        started(SystemAnnouncementActivity.class);
        clickRow(list, "周子涵");
        assertEquals("20210178", started(PersonPageActivity.class).getStringExtra("id"));
        // The read announcement sent nothing: the next request marks the friend's message.
        CampusTestSupport.waitFor(() -> server.requests().size() > requests);
        assertEquals("9004", server.requests().get(requests).params.get("messageId"));

        clickRow(list, "家长林国强申请绑定您的学生身份");
        Intent request = started(IdentifyRequestActivity.class);
        // This row is opened for a result, with request code 10021. The test builds the screen
        // from that intent, and agreeing posts verifyStatus "2" and finishes with RESULT_OK.
        assertEquals(10021, shadowOf(messages).getNextStartedActivityForResult().requestCode);
        IdentifyRequestActivity identify = open(request, IdentifyRequestActivity.class);
        tap(identify, "同意");
        assertEquals("2", CampusTestSupport.waitForRequest(server, "user/verifyPatriarch").params.get("verifyStatus"));
        assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
    }

    @Test
    public void marksAllMessagesRead() throws Exception {
        MyMessageActivity messages = open(MyMessageActivity.class);
        CampusTestSupport.waitForRequest(server, "message/classifiedMsgs");
        // Replaces the list answer before the action, so the reload that follows returns this row
        // in a state whose dot is hidden.
        server.put("message/classifiedMsgs", "{\"success\":true,\"data\":{\"items\":[{\"id\":\"9003\",\"status\":\"10\","
                + "\"content\":\"家长林国强申请绑定您的学生身份\",\"fromResource\":26}]}}");
        int requests = server.requests().size();
        click(messages, R.id.fl_clean_msg);
        CampusTestSupport.waitFor(() -> server.requests().size() > requests + 1);
        // Marking all read sends message/messageRead first. The list is then reloaded, which the
        // next wait catches.
        assertEquals("message/messageRead", server.requests().get(requests).path);
        CampusTestSupport.waitForRequest(server, "message/classifiedMsgs");
        assertFalse(unreadDot((ListView) messages.findViewById(R.id.puulto_listview), "家长林国强申请绑定您的学生身份"));
    }

    @Test
    public void browsesAndRemovesFavourites() throws Exception {
        MyFavoriteActivity favourites = open(MyFavoriteActivity.class);
        // The favourites list is requested with resourceType "4", and the same value is sent again
        // when items are removed.
        assertEquals("4", CampusTestSupport.waitForRequest(server, "favorite/list").params.get("resourceType"));
        ListView list = (ListView) favourites.findViewById(R.id.listview_pull);
        // In edit mode a row click selects the item instead of opening it, so delete acts on that
        // selection.
        tap(favourites, "编辑");
        clickRow(list, "图书馆开放时间调整");
        int requests = server.requests().size();
        tap(favourites, "删除");
        CampusServer.Request apply = CampusTestSupport.waitForRequest(server, "favorite/apply");
        assertEquals("4", apply.params.get("resourceType"));
        assertEquals("5102", apply.params.get("resourceIds"));
        assertEquals("1", apply.params.get("statuses"));
        CampusTestSupport.waitFor(() -> server.requests().size() > requests + 1);
        // The apply request is recorded at index requests and the list reload right after it, at
        // requests + 1.
        assertEquals("favorite/list", server.requests().get(requests + 1).path);
    }

    @Test
    public void profileAddsAFriendFollowsAndMessages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonPageActivity.class).putExtra("id", "20210178");
        PersonPageActivity profile = open(intent, PersonPageActivity.class);
        assertEquals("20210178", CampusTestSupport.waitForRequest(server, "user/getPublicInfo").params.get("otherUserId"));
        CampusTestSupport.waitForRequest(server, "user/getPhoto");
        assertTrue(CampusTestSupport.texts(profile).contains("浙江杭州"));
        // The grid's adapter holds one entry per photo in the getPhoto answer, two here.
        assertEquals(2, ((android.widget.GridView) profile.findViewById(R.id.photo_album)).getAdapter().getCount());

        click(profile, R.id.photo_album_layout);
        Intent album = started(AlbumActivity.class);
        assertEquals("20210178", album.getStringExtra("friendId"));
        // getBooleanExtra defaults to true here, so false proves the profile set isDeleteOp
        // explicitly.
        assertFalse(album.getBooleanExtra("isDeleteOp", true));

        int requests = server.requests().size();
        // Following sends user/apply with status "0" and then fetches the public info again as the
        // next request. The wait for more than two new requests lets that refetch be recorded.
        click(profile, R.id.btn_atten_friend);
        assertEquals("0", CampusTestSupport.waitForRequest(server, "user/apply").params.get("status"));
        CampusTestSupport.waitFor(() -> server.requests().size() > requests + 2);
        assertEquals("user/getPublicInfo", server.requests().get(requests + 1).path);

        click(profile, R.id.btn_add_friend);
        // Adding a friend sends status "2". The screen then shows the send-message button and
        // hides the add button.
        CampusTestSupport.waitFor(() -> "2".equals(server.lastRequest("user/apply").params.get("status")));
        CampusTestSupport.waitFor(() -> profile.findViewById(R.id.btn_send_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add_friend).getVisibility());

        click(profile, R.id.btn_send_msg);
        // Messaging a friend opens FeedbackActivity as a one-to-one chat. It loads listChat for
        // that user, and a send addresses toUserIds to the same id.
        FeedbackActivity chat = open(CampusTestSupport.nextStarted(), FeedbackActivity.class);
        assertEquals("20210178", CampusTestSupport.waitForRequest(server, "message/listChat").params.get("otherUserId"));
        assertEquals("请输入内容", click(chat, R.id.tv_send));
        type(chat, R.id.edt_content, "好的，周六见");
        click(chat, R.id.tv_send);
        CampusServer.Request sent = CampusTestSupport.waitForRequest(server, "message/sendMsg");
        assertEquals("20210178", sent.params.get("toUserIds"));
        assertEquals("好的，周六见", sent.params.get("content"));
    }

    @Test
    public void deletesAFriendAfterConfirming() throws Exception {
        // Answering with isFriend true makes the profile load as a friend's, which is the state
        // the delete action works from.
        server.put("user/getPublicInfo", "{\"success\":true,\"data\":{\"isFriend\":true,\"item\":{\"id\":\"20210178\",\"nickName\":\"周子涵\"}}}");
        List<Integer> events = new ArrayList<>();
        // Records the what code of every message it receives. It is registered before the profile
        // opens so that no event is missed.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        };
        EventManager.getInstance().setHandlerListenner(handler);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonPageActivity.class).putExtra("id", "20210178");
        PersonPageActivity profile = open(intent, PersonPageActivity.class);
        CampusTestSupport.waitForRequest(server, "user/getPublicInfo");
        click(profile, R.id.btn_delete_friend);
        // Pressing the dialog's positive button sends user/apply with status "3", finishes the
        // profile and delivers event 31 to the handler.
        assertEquals("确定要删除好友周子涵吗？", confirmDialog());
        assertEquals("3", CampusTestSupport.waitForRequest(server, "user/apply").params.get("status"));
        assertTrue(profile.isFinishing());
        assertTrue(events.contains(31));
        // EventManager is reached through getInstance, so the handler is removed to keep it from
        // receiving messages in later tests.
        EventManager.getInstance().removeHandlerListenner(handler);
    }
}
