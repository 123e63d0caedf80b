/*
 * Checks the certificate and exam service centre opened by router code ZJFW, its exam registration
 * list, its records list and the hot information feed opened by RDXX, all against a CampusServer
 * with a stored student login. Each screen is built by Robolectric from the intent the previous
 * click started. Each test asserts on the request parameters the server saw, the texts shown and
 * the extras of the next intent.
 */
package com.bellavo.gky.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.InformationDetailsActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.unioffices.UniOfficesActivity;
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

/** The certificate and exam service centre (router code ZJFW), its registrations and records, and hot information (RDXX). */
@RunWith(RobolectricTestRunner.class)
public class CertificateCenterTest {

    private CampusServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
        CampusTestSupport.storeLogin(app, "{\"id\":\"2021010356\",\"token\":\"t1\",\"xm\":\"陈晓明\",\"phone\":\"13800138000\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CertificateCenterActivity openCentre() throws Exception {
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"ZJFW\",\"id\":\"21\",\"name\":\"证件服务中心\"}"), true);
        CertificateCenterActivity centre = Robolectric.buildActivity(CertificateCenterActivity.class, CampusTestSupport.nextStarted()).setup().get();
        // The merge request must carry the id of the router entry, 21.
        assertEquals("21", CampusTestSupport.waitForRequest(server, "campus/mergeCampus").params.get("id"));
        return centre;
    }

    /**
     * Clicks by position, with the id equal to the position. In lists with a header, position 0 is
     * the header, so data rows start at 1.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void centreShowsTilesLatestRecordAndNews() throws Exception {
        CertificateCenterActivity centre = openCentre();
        java.util.List<String> texts = CampusTestSupport.texts(centre);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("证件服务中心", "考试报名", "心理咨询预约",
                "2024年上半年全国大学英语四级考试", "陈晓明", "待审核")));
        ListView list = (ListView) centre.findViewById(R.id.listview_pull);
        // The adapter counts only the news rows, while click positions also count the two headers.
        assertEquals(2, list.getAdapter().getCount());

        // The first news row follows the list's own header and the centre's header.
        click(list, 2);
        Intent news = CampusTestSupport.nextStarted();
        assertEquals(InformationDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("3102", news.getStringExtra("id"));
        // Its title highlights "考试".
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class);
        // Only the first span is checked, and it must be the fixed highlight colour.
        assertEquals(Color.parseColor("#dd5050"), spans[0].getForegroundColor());
    }

    @Test
    public void examTileListsOpenRegistrationsAndOpensOne() throws Exception {
        CertificateCenterActivity centre = openCentre();
        AdapterView<?> grid = (AdapterView<?>) centre.findViewById(R.id.gridview);
        // The first tile opens the exam list with id 41 and type exam, and the list sends that id
        // back with pageNo 1.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = CampusTestSupport.nextStarted();
        assertEquals("41", intent.getStringExtra("id"));
        assertEquals("exam", intent.getStringExtra("type"));

        ExaminationListActivity list = Robolectric.buildActivity(ExaminationListActivity.class, intent).setup().get();
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "campus/mergeCommonWorkList");
        assertEquals("41", request.params.get("id"));
        assertEquals("1", request.params.get("pageNo"));
        assertTrue(CampusTestSupport.texts(list).containsAll(java.util.Arrays.asList("考试报名",
                "2024年下半年全国大学英语四级考试", "报名时间：2024-09-01 至 2024-09-15", "考试时间：2024-12-14")));

        // Position 1 is the first registration after the header. It opens UniOfficesActivity with
        // the row's id, and the type is stored under the Type_CenterPager key.
        click((ListView) list.findViewById(R.id.listview_pull), 1);
        Intent office = CampusTestSupport.nextStarted();
        assertEquals(UniOfficesActivity.class.getName(), office.getComponent().getClassName());
        assertEquals("4101", office.getStringExtra("id"));
        assertEquals("exam", office.getStringExtra(UniOfficesActivity.Type_CenterPager));
        // Building the office screen is enough to send its getCommonWork request with that id.
        Robolectric.buildActivity(UniOfficesActivity.class, office).setup();
        assertEquals("4101", CampusTestSupport.waitForRequest(server, "commonwork/getCommonWork").params.get("id"));
    }

    @Test
    public void moreListsMyRecordsWithTheirStatus() throws Exception {
        CertificateCenterActivity centre = openCentre();
        centre.findViewById(R.id.rl_more).performClick();
        Intent intent = CampusTestSupport.nextStarted();
        assertEquals(TrainRecordListActivity.class.getName(), intent.getComponent().getClassName());

        TrainRecordListActivity records = Robolectric.buildActivity(TrainRecordListActivity.class, intent).setup().get();
        CampusTestSupport.waitForRequest(server, "campus/examTrainingRecords");
        // Both records must appear, each with its own status label.
        assertTrue(CampusTestSupport.texts(records).toString(), CampusTestSupport.texts(records).containsAll(java.util.Arrays.asList(
                "2024年上半年全国大学英语四级考试", "待审核", "普通话水平测试", "已结束")));
    }

    @Test
    public void hotInformationListsItsFeedAndOpensTheRowPage() throws Exception {
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"RDXX\",\"id\":\"28\",\"name\":\"热点信息\"}"), true);
        HotInformationListActivity hot = Robolectric.buildActivity(HotInformationListActivity.class, CampusTestSupport.nextStarted()).setup().get();
        // The feed is requested with the entry's id, 28, starting at page 1.
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "groupbuying/goodsList");
        assertEquals("28", request.params.get("id"));
        assertEquals("1", request.params.get("pageNo"));
        ListView list = (ListView) hot.findViewById(R.id.listview_pull);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(CampusTestSupport.texts(hot).contains("校园理发洗剪吹"));

        // Position 1 is the first feed row after the header, and it opens that row's page url in
        // WebViewActivity.
        click(list, 1);
        Intent page = CampusTestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.campus.example/hot/801.html", page.getStringExtra("url"));
    }
}
