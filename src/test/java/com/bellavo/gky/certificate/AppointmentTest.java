/*
 * Exercises the counselling booking flow of the service centre against a CampusServer. The centre
 * is opened by native code through DataLoader's router, and each next screen is built from the
 * intent the previous click started. openCentre waits for the centre's merge request, and
 * openBooking taps the grid tile at position 3 and waits for the counselling options requested
 * with id 44. The tests cover picking a date and slot and sending the form as JSON in one data
 * parameter, the refusals that stop the form before anything is sent, the records list and
 * cancelling from it, and how the detail button's label and enabled state follow two status codes.
 */
package com.bellavo.gky.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.model.http.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import campus.CampusServer;

/** Counselling appointments from the service centre: book (date and time, form checks), list, view and cancel. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    private CampusServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
        // The phone stored with this login is the one the detail screen later shows as the contact
        // number.
        CampusTestSupport.storeLogin(app, "{\"id\":\"2021010356\",\"token\":\"t1\",\"xm\":\"陈晓明\",\"phone\":\"13800138000\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CertificateCenterActivity openCentre() throws Exception {
        DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject("{\"nativeCode\":\"ZJFW\",\"id\":\"21\",\"name\":\"心理健康中心\"}"), true);
        // nextStarted returns the intent the router started, so the centre is built with the same
        // extras a real launch would carry.
        CertificateCenterActivity centre = Robolectric.buildActivity(CertificateCenterActivity.class, CampusTestSupport.nextStarted()).setup().get();
        CampusTestSupport.waitForRequest(server, "campus/mergeCampus");
        return centre;
    }

    /** The booking screen opened from the centre's counselling tile, with its options loaded. */
    private AppointInfoSubmitActivity openBooking() throws Exception {
        CertificateCenterActivity centre = openCentre();
        AdapterView<?> grid = (AdapterView<?>) centre.findViewById(R.id.gridview);
        // The counselling tile is clicked by position alone, with no view.
        grid.performItemClick(null, 3, 3);
        AppointInfoSubmitActivity booking = Robolectric.buildActivity(AppointInfoSubmitActivity.class, CampusTestSupport.nextStarted()).setup().get();
        assertEquals("44", CampusTestSupport.waitForRequest(server, "commonwork/getPsychological").params.get("id"));
        return booking;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The status view of slot child in date group of the time screen. */
    private static View slot(AppointmentTimeActivity times, int group, int child) {
        ListView dates = (ListView) times.findViewById(R.id.listview);
        // Each date row holds a nested list of slots. Each adapter call builds a new view, so a
        // click on one view and a later read of another agree only through state that the adapter
        // keeps.
        View row = dates.getAdapter().getView(group, null, dates);
        ListView slots = (ListView) row.findViewById(R.id.lv_time);
        return slots.getAdapter().getView(child, null, slots).findViewById(R.id.tv_status);
    }

    @Test
    public void bookPicksADateAndTimeAndSubmitsTheForm() throws Exception {
        AppointInfoSubmitActivity booking = openBooking();
        assertEquals("预约咨询", text(booking, R.id.textview_title));
        assertEquals("心理健康教育中心 201室", text(booking, R.id.tv_address));
        assertEquals("王老师", text(booking, R.id.tv_teacher));
        // The first slot is taken, so the first free one is chosen.
        assertEquals("2024-05-27        10:00-11:00", text(booking, R.id.tv_date));

        booking.findViewById(R.id.fl_date).performClick();
        Intent intent = CampusTestSupport.nextStarted();
        // The time screen is told which slot is already chosen: index 1, because slot 0 is full.
        assertEquals(1, intent.getIntExtra("positionTow", -1));
        AppointmentTimeActivity times = Robolectric.buildActivity(AppointmentTimeActivity.class, intent).setup().get();
        assertEquals("已约满", ((TextView) slot(times, 0, 0)).getText().toString());
        assertEquals("已选", ((TextView) slot(times, 0, 1)).getText().toString());
        // Clicking the first slot of the second date moves the choice there, and confirming sends
        // it back to the booking screen, which the wait checks by its date text.
        slot(times, 1, 0).performClick();
        assertEquals("已选", ((TextView) slot(times, 1, 0)).getText().toString());
        times.findViewById(R.id.tv_confirm).performClick();
        CampusTestSupport.waitFor(() -> text(booking, R.id.tv_date).startsWith("2024-05-28"));

        ((EditText) booking.findViewById(R.id.tv_content)).setText("最近考试压力大，睡眠不好");
        booking.findViewById(R.id.tv_confirm).performClick();
        // The form goes as one JSON string in the data parameter, holding the ids of the centre,
        // address, teacher and chosen slot together with the typed content.
        JSONObject data = new JSONObject(CampusTestSupport.waitForRequest(server, "commonwork/submitPsychological").params.get("data"));
        assertEquals("44", data.getString("id"));
        assertEquals("71", data.getString("addressId"));
        assertEquals("81", data.getString("teacherId"));
        assertEquals("903", data.getString("timeId"));
        assertEquals("最近考试压力大，睡眠不好", data.getString("contextValue"));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // The new booking can be cancelled at once.
        assertEquals("取消预约", text(booking, R.id.tv_confirm));
        // The same confirm button now cancels, and the cancel request carries the new booking's
        // workId.
        booking.findViewById(R.id.tv_confirm).performClick();
        assertEquals("6103", CampusTestSupport.waitForRequest(server, "commonwork/cancelPsychological").params.get("workId"));
        assertEquals("已取消", text(booking, R.id.tv_confirm));
    }

    @Test
    public void slotsGroupByDateAndATeacherWithoutFreeSlotCannotBeBooked() throws Exception {
        // The first teacher's three slots fall on two dates, so the time screen groups them into
        // two date rows, with two slots under the first date. The second teacher's only slot has
        // status 0.
        server.put("commonwork/getPsychological", "{\"success\":true,\"data\":{\"data\":{\"select\":[{\"address\":\"201室\",\"addressId\":\"71\",\"teacherList\":["
                + "{\"teacherValue\":\"王老师\",\"teacherId\":\"81\",\"timeList\":["
                + "{\"timeValue\":\"2024-06-03 09:00-10:00\",\"status\":1,\"timeId\":\"1\"},"
                + "{\"timeValue\":\"2024-06-04 09:00-10:00\",\"status\":1,\"timeId\":\"2\"},"
                + "{\"timeValue\":\"2024-06-03 15:00-16:00\",\"status\":1,\"timeId\":\"3\"}]},"
                + "{\"teacherValue\":\"李老师\",\"teacherId\":\"82\",\"timeList\":[{\"timeValue\":\"2024-06-05 09:00-10:00\",\"status\":0,\"timeId\":\"4\"}]}]}]}}}");
        AppointInfoSubmitActivity booking = openBooking();

        // Empty content is refused before anything is sent.
        booking.findViewById(R.id.tv_confirm).performClick();
        assertTrue(CampusTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写咨询内容"));

        booking.findViewById(R.id.fl_date).performClick();
        AppointmentTimeActivity times = Robolectric.buildActivity(AppointmentTimeActivity.class, CampusTestSupport.nextStarted()).setup().get();
        ListView dates = (ListView) times.findViewById(R.id.listview);
        assertEquals(2, dates.getAdapter().getCount());
        View first = dates.getAdapter().getView(0, null, dates);
        assertEquals("2024-06-03", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(2, ((ListView) first.findViewById(R.id.lv_time)).getAdapter().getCount());

        // The other teacher has only a taken slot.
        booking.findViewById(R.id.fl_teacher).performClick();
        View picker = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        ((com.priledor.CustomWheelView) picker.findViewById(R.id.wheelview_options)).setSeletion(1);
        picker.findViewById(R.id.btn_options_sure).performClick();
        assertEquals("李老师", text(booking, R.id.tv_teacher));
        assertEquals("暂无可预约时间", text(booking, R.id.tv_date));
        // With no free slot the date field is disabled, and the submit below is refused with a
        // dialog even though content is filled in. lastRequest being null shows that nothing was
        // sent.
        assertFalse(booking.findViewById(R.id.fl_date).isEnabled());
        ((EditText) booking.findViewById(R.id.tv_content)).setText("想咨询学业规划");
        booking.findViewById(R.id.tv_confirm).performClick();
        assertTrue(CampusTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该老师暂无可预约的时间，请选择其他老师"));
        assertNull(server.lastRequest("commonwork/submitPsychological"));
    }

    @Test
    public void myAppointmentsListTheirStatusAndOneCanBeCancelled() throws Exception {
        // The merge reply carries one record to show on the centre, and commonStatus 3 with
        // auditStatus 3 matches the ended case in the last test.
        server.put("campus/mergeCampus", "{\"success\":true,\"data\":{\"recordsType\":\"psychological\",\"items\":[],"
                + "\"records\":{\"address\":\"心理健康教育中心 203室\",\"teacher\":\"李老师\",\"time\":\"2024-04-15 14:00-15:00\",\"commonStatus\":3,\"auditStatus\":3}}}");
        CertificateCenterActivity centre = openCentre();
        assertTrue(CampusTestSupport.texts(centre).containsAll(Arrays.asList("心理健康教育中心 203室", "李老师", "陈晓明", "已结束")));

        centre.findViewById(R.id.rl_more).performClick();
        AppointmentRecordListActivity records = Robolectric.buildActivity(AppointmentRecordListActivity.class, CampusTestSupport.nextStarted()).setup().get();
        CampusTestSupport.waitForRequest(server, "campus/examPsychologicalRecords");
        List<String> texts = CampusTestSupport.texts(records);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的预约", "心理健康教育中心 201室", "王老师", "2024-05-27 09:00-10:00", "已预约")));

        ListView list = (ListView) records.findViewById(R.id.listview_pull);
        // Position 1 is the first record after the list's header.
        list.performItemClick(null, 1, 1);
        Intent intent = CampusTestSupport.nextStarted();
        AppointInfoSubmitActivity detail = Robolectric.buildActivity(AppointInfoSubmitActivity.class, intent).setup().get();
        assertTrue(CampusTestSupport.texts(detail).containsAll(Arrays.asList("预约详情", "最近考试压力大，睡眠不好", "电话：13800138000")));
        assertFalse(detail.findViewById(R.id.fl_date).isEnabled());

        // The count taken before the cancel lets the wait below require both the cancel and a
        // later list reload.
        int before = server.requests().size();
        detail.findViewById(R.id.tv_confirm).performClick();
        CampusServer.Request cancel = CampusTestSupport.waitForRequest(server, "commonwork/cancelPsychological");
        assertEquals("6101", cancel.params.get("workId"));
        assertEquals("2024-05-27 09:00-10:00", cancel.params.get("times"));
        assertEquals("已取消", text(detail, R.id.tv_confirm));
        assertFalse(detail.findViewById(R.id.tv_confirm).isEnabled());
        // The list reloads when told of the cancel.
        CampusTestSupport.waitFor(() -> server.requests().size() >= before + 2);
        // The newest request must be the list reload, which comes after the cancel.
        assertEquals("campus/examPsychologicalRecords", server.requests().get(server.requests().size() - 1).path);
    }

    @Test
    public void detailButtonFollowsTheAppointmentStatus() throws Exception {
        // Each case gives commonStatus, auditStatus, the expected button label and whether the
        // button is enabled. Of these cases, only commonStatus 2 with auditStatus 2 leaves an
        // enabled cancel button.
        String[][] cases = {{"1", "0", "未开始", "false"}, {"2", "2", "取消预约", "true"}, {"2", "4", "已取消", "false"}, {"3", "3", "已结束", "false"}};
        for (String[] c : cases) {
            JSONObject row = new JSONObject().put("workId", "6101").put("address", "201室").put("teacher", "王老师")
                    .put("commonStatus", Integer.parseInt(c[0])).put("auditStatus", Integer.parseInt(c[1]));
            AppointInfoSubmitActivity detail = Robolectric.buildActivity(AppointInfoSubmitActivity.class,
                    AppointInfoSubmitActivity.newIndexIntent(app, "预约详情", "6101", row)).setup().get();
            assertEquals(c[2], text(detail, R.id.tv_confirm));
            assertEquals(Boolean.parseBoolean(c[3]), detail.findViewById(R.id.tv_confirm).isEnabled());
        }
    }
}
