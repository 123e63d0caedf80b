/*
 * Exercises the image-text article screen and its comment list against the local campus server,
 * logged in as user 20210101. openArticle opens article 102 with resouceType 4, waits for its
 * information/getInformation request and lays the screen out. Each test then acts on views and
 * checks the requests the server recorded, the started intents, the dialogs and the toasts. The
 * comment test keeps the article open under the comment list, so count changes made on the list
 * must show on the article too.
 */
package com.bellavo.gky.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.ContactListActivity;
import com.bellavo.gky.ContentSearchTest;
import com.bellavo.gky.MyAccountActivity;
import com.bellavo.gky.PersonPageActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebPageJobsTest;
import com.model.CacheHandler;
import com.model.image.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import campus.CampusServer;

/** An image-text article: pictures, comments (post, reply, delete, count), favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class ImageTextCommentTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        // In the tests below, the rows written by this user are the ones that open
        // MyAccountActivity and that offer deletion.
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(),
                "{\"id\":\"20210101\",\"token\":\"tk01\",\"nickName\":\"李明\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The article as AnnouncementActivity opens an announcement of introStyleCode 2. */
    private ImageTextActivity openArticle() throws Exception {
        // resouceType is spelled as the screen reads it; 4 is the resource type that the later
        // comment, favourite and friend requests carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageTextActivity.class)
                .putExtra("id", "102").putExtra("resouceType", 4);
        ImageTextActivity article = ContentSearchTest.open(ImageTextActivity.class, intent);
        // The informationId that was requested must match the id extra.
        assertEquals("102", CampusTestSupport.waitForRequest(server, "information/getInformation").params.get("informationId"));
        ContentSearchTest.layout(article);
        return article;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // Both events share the down time now, and the up comes 50 ms later at the same point
        // (10,10), which is well under the long-press timeout, so the view sees a plain tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // idleFor moves the looper clock on by a second, so callbacks posted with a delay run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void articleShowsItsPicturesFullScreenWithCaptions() throws Exception {
        // 第二张图已在图片缓存中：保存即复制缓存文件
        String url = server.getUrl() + "images/award.png";
        // Gives the second picture, the one whose caption starts with 评委, a real image URL by
        // rewriting its empty path in the answer file, then installs the changed answer for
        // information/getInformation.
        String answer = new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/campus-server/data/information/getInformation.json")), "UTF-8");
        server.put("information/getInformation", answer.replace("{\"path\": \"\", \"intro\": \"评委", "{\"path\": \"" + url + "\", \"intro\": \"评委"));
        java.io.File cached = ImageLoader.getInstance().getCacheFile(url);
        // The content does not matter; the saved copy is checked later only by its file name.
        java.nio.file.Files.write(cached.toPath(), new byte[] {1, 2, 3});
        ImageTextActivity article = openArticle();
        // The caption is prefixed with position/total, so the first of two pictures reads 1/2.
        assertEquals("1/2 选手们在决赛舞台上倾情演唱", text(article, R.id.tv_intro));
        assertEquals("2", text(article, R.id.tv_comment_count));

        ViewPager pager = article.findViewById(R.id.viewpager_photoview);
        View picture = pager.getChildAt(0).findViewById(R.id.photoview);
        // The first tap hides the bottom caption group while the page tag stays at 1/2; the second
        // tap shows the group again.
        tap(picture);
        assertEquals(View.GONE, article.findViewById(R.id.group_intro_bottom).getVisibility());
        assertEquals("1/2", text(article, R.id.tv_pagetag));
        tap(picture);
        assertEquals(View.VISIBLE, article.findViewById(R.id.group_intro_bottom).getVisibility());
        pager.setCurrentItem(1);
        assertEquals("2/2 评委为冠军颁发奖杯", text(article, R.id.tv_intro));

        // A long press on the second picture opens the save menu; choosing save closes it, shows a
        // toast and writes the cached file's name plus .jpg into the user's save directory.
        pager.getChildAt(1).findViewById(R.id.photoview).performLongClick();
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.tv_save_img).performClick();
        assertTrue(!menu.isShowing());
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(new java.io.File(CacheHandler.getUserSaveImageCacheDir(article), cached.getName() + ".jpg").exists());
    }

    @Test
    public void commentsListPostReplyDeleteAndKeepTheCount() throws Exception {
        ImageTextActivity article = openArticle();
        article.findViewById(R.id.group_comment_num).performClick();
        // The comment-count group starts CommentListActivity, which is opened here from the intent
        // it started.
        CommentListActivity comments = ContentSearchTest.open(CommentListActivity.class, CampusTestSupport.nextStarted());
        CampusServer.Request list = CampusTestSupport.waitForRequest(server, "discuss/listDiscussions");
        // The list request carries the article's resource type 4 and id 102.
        assertEquals("4", list.params.get("resourceType"));
        assertEquals("102", list.params.get("resourceId"));
        ContentSearchTest.layout(comments);
        List<String> texts = CampusTestSupport.texts(comments);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("评论(2)", "王芳：冠军唱得太好了！", "李明 回复 王芳：明年我也要报名")));

        EditText edit = comments.findViewById(R.id.et_comment_content);
        edit.setText("现场气氛超棒");
        comments.findViewById(R.id.btn_comment_send).performClick();
        CampusServer.Request sent = CampusTestSupport.waitForRequest(server, "discuss/sendDiscussion");
        assertEquals("4", sent.params.get("resourceType"));
        assertEquals("102", sent.params.get("resourceId"));
        assertEquals("现场气氛超棒", sent.params.get("content"));
        // Posting raises the count from 2 to 3, both in the list's title and on the article that
        // is still open underneath.
        assertEquals("评论(3)", text(comments, R.id.textview_title));
        assertEquals("3", text(article, R.id.tv_comment_count));

        // 回复别人的评论：发给那条评论(resourceType 6)和它的作者
        ListView rows = comments.findViewById(R.id.pullto_listview);
        // Lays the list out again after the post, so findText searches the rows as they now are.
        ContentSearchTest.layout(comments);
        View wangFang = CampusTestSupport.findText(rows, "王芳：冠军唱得太好了！");
        ((View) wangFang.getParent()).performClick();
        edit.setText("同感");
        comments.findViewById(R.id.btn_comment_send).performClick();
        // Waits for a send with resourceType 6, the reply, because the earlier post is logged
        // under the same path.
        CampusTestSupport.waitFor(() -> "6".equals(server.lastRequest("discuss/sendDiscussion").params.get("resourceType")));
        sent = CampusTestSupport.waitForRequest(server, "discuss/sendDiscussion");
        // The reply names comment 501 and its author 20210202, and the title now counts 4.
        assertEquals("501", sent.params.get("resourceId"));
        assertEquals("20210202", sent.params.get("toUserId"));
        assertEquals("评论(4)", text(comments, R.id.textview_title));

        // 删除自己的评论(最上面的一条是刚发的)
        ContentSearchTest.layout(comments);
        // Clicking your own row opens a dialog; its positive button confirms the deletion.
        View mine = CampusTestSupport.findText(rows, "李明：现场气氛超棒");
        ((View) mine.getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete request names comment 503, the one just posted.
        assertEquals("503", CampusTestSupport.waitForRequest(server, "discuss/deleteDiscussion").params.get("discussionId"));
        // Deleting brings both the title and the article back to 3.
        assertEquals("评论(3)", text(comments, R.id.textview_title));
        assertEquals("3", text(article, R.id.tv_comment_count));
    }

    @Test
    public void commenterAvatarOpensTheirProfileOrMyAccount() throws Exception {
        // Opens the list directly with the extras the article passes: id, discussionNum,
        // resouceType and allowComment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("id", "102").putExtra("discussionNum", 2).putExtra("resouceType", 4).putExtra("allowComment", true);
        CommentListActivity comments = ContentSearchTest.open(CommentListActivity.class, intent);
        CampusTestSupport.waitForRequest(server, "discuss/listDiscussions");
        ContentSearchTest.layout(comments);
        ListView rows = comments.findViewById(R.id.pullto_listview);
        // The avatar of row 1, another user's comment, opens that user's profile with their id;
        // the avatar of row 2, the logged-in user's comment, opens MyAccountActivity.
        rows.getChildAt(1).findViewById(R.id.group_imageview).performClick();
        Intent other = CampusTestSupport.nextStarted();
        assertEquals(PersonPageActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("20210202", other.getStringExtra("id"));
        rows.getChildAt(2).findViewById(R.id.group_imageview).performClick();
        assertEquals(MyAccountActivity.class.getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareBoardFavouritesOnceSendsToAFriendAndReportsNoShareService() throws Exception {
        ImageTextActivity article = openArticle();
        article.findViewById(R.id.group_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share board lists its seven items in this order, and the tests below pick them by
        // label.
        assertEquals("[微信, 微信朋友圈, 新浪微博, QQ, 邮件, 收藏, 站内好友]", Arrays.toString(shadowOf(board).getItems()));

        WebPageJobsTest.pick(board, "收藏");
        CampusServer.Request favourite = CampusTestSupport.waitForRequest(server, "favorite/apply");
        assertEquals("4", favourite.params.get("resourceType"));
        assertEquals("102", favourite.params.get("resourceIds"));
        // statuses 0 goes with the favourite request for resource 102 of type 4.
        assertEquals("0", favourite.params.get("statuses"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Records the size of the request log: a second favourite must only show a toast and send
        // nothing.
        int requests = server.requests().size();
        article.findViewById(R.id.group_share).performClick();
        WebPageJobsTest.pick((AlertDialog) ShadowDialog.getLatestDialog(), "收藏");
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests().size());

        article.findViewById(R.id.group_share).performClick();
        WebPageJobsTest.pick((AlertDialog) ShadowDialog.getLatestDialog(), "站内好友");
        Intent friend = CampusTestSupport.nextStarted();
        assertEquals(ContactListActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("4", friend.getStringExtra("resourceType"));
        assertEquals("102", friend.getStringExtra("resourceId"));
        assertEquals("校园十佳歌手大赛精彩瞬间", friend.getStringExtra("title"));

        article.findViewById(R.id.group_share).performClick();
        WebPageJobsTest.pick((AlertDialog) ShadowDialog.getLatestDialog(), "微信");
        // Picking 微信 ends in the 分享失败啦 toast, which has a leading space, and no user/share request
        // reaches the server.
        CampusTestSupport.waitFor(() -> " 分享失败啦".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastRequest("user/share"));
    }
}
