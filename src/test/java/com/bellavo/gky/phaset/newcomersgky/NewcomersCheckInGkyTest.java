/*
 * Covers the GKY check-in flow, each test running with a logged-in new student and its own
 * CampusServer. It checks how step codes map to NewcomersType, and how the before and live step
 * lists split steps into a live and an other section and route clicks. It also checks the tip that
 * holds back 专业分流 until 学费缴纳 is paid. The remaining tests cover each step screen: the information
 * form's checks and save body, tuition payment and its two refusals, picking a major from a wheel
 * popup, confirming a dormitory and the card activation status.
 */
package com.bellavo.gky.phaset.newcomersgky;

import static com.bellavo.gky.phaset.EnrolTestSupport.lastStarted;
import static com.bellavo.gky.phaset.EnrolTestSupport.start;
import static com.bellavo.gky.phaset.EnrolTestSupport.startLast;
import static com.bellavo.gky.phaset.EnrolTestSupport.stepRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.phaset.EnrolTestSupport;
import com.model.DefineHandler;
import com.model.NewcomersType;
import com.priledor.CustomWheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;

/** The GKY check-in steps: the step lists, the prerequisite tip and each step's screen. */
@RunWith(RobolectricTestRunner.class)
public class NewcomersCheckInGkyTest {

    /**
     * The tuition step, passed as the item extra. Tests flip isOpen or completeStatus with string
     * replace, so the exact spellings "isOpen":false and "completeStatus":0 must stay as they are.
     */
    static final String TUITION = "{\"id\":\"102\",\"code\":\"GK_002\",\"name\":\"学费缴纳\",\"completeStatus\":0,\"isOpen\":false}";

    private CampusServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusTestSupport.startServer(app);
        EnrolTestSupport.loginNewStudent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the screen with the JSON item extra and returns once its first request to path has
     * been seen, so callers can assert on loaded content.
     */
    private <T extends Activity> T open(Class<T> screen, String item, String path) throws Exception {
        T activity = start(screen, new Intent(app, screen).putExtra("item", item));
        CampusTestSupport.waitForRequest(server, path);
        return activity;
    }

    @Test
    public void stepCodesMapToStepTypes() {
        // The lookup ignores case: zdy_014 gives Type_ZDY_014. Unknown codes, the empty string and
        // null all give Type_None instead of failing.
        assertEquals(NewcomersType.Type_GK_003, DefineHandler.getNewcomersType("GK_003"));
        assertEquals(NewcomersType.Type_ZDY_014, DefineHandler.getNewcomersType("zdy_014"));
        assertEquals(NewcomersType.Type_HS_002, DefineHandler.getNewcomersType("HS_002"));
        assertEquals(NewcomersType.Type_None, DefineHandler.getNewcomersType("GK_009"));
        assertEquals(NewcomersType.Type_None, DefineHandler.getNewcomersType(""));
        assertEquals(NewcomersType.Type_None, DefineHandler.getNewcomersType(null));
    }

    @Test
    public void beforeListShowsStepsAndGatesMajorBehindTuition() throws Exception {
        Activity list = start(NewcomersCheckInBeforeGKYActivity.class,
                new Intent(app, NewcomersCheckInBeforeGKYActivity.class).putExtra("prompt", "请按时报到"));
        CampusTestSupport.waitForRequest(server, "enrol/enrollist");
        // The rows are added after the response comes back, so the test waits until the live
        // section holds its three rows.
        CampusTestSupport.waitFor(() -> ((ViewGroup) list.findViewById(R.id.layout_live_step)).getChildCount() == 3);

        assertEquals("1", server.lastRequest("enrol/enrollist").params.get("type"));
        // Five steps in all: three in the live section and two in the other section.
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.layout_other_step)).getChildCount());
        assertTrue(CampusTestSupport.texts(list).contains("下一步：学费缴纳"));
        assertFalse(list.findViewById(R.id.tv_specialty).isShown());
        assertTrue(stepRow(list, "学费缴纳").findViewById(R.id.left_jiantou).isShown());

        stepRow(list, "信息登记").performClick();
        assertEquals(NewcomersInformationReportGKYActivity.class.getName(), lastStarted().getComponent().getClassName());
        stepRow(list, "一卡通激活").performClick();
        assertEquals(IDCarActivity.class.getName(), lastStarted().getComponent().getClassName());
        stepRow(list, "宿舍选择").performClick();
        // The dormitory row passes its code, GK_004, under current_item_code.
        assertEquals("GK_004", lastStarted().getStringExtra("current_item_code"));
        stepRow(list, "专业分流").performClick();
        // With tuition unpaid, 专业分流 opens TipActivity instead of the major picker, and the tip
        // still loads enrol/professionList.
        Activity tip = startLast();
        assertTrue(tip instanceof TipActivity);
        CampusTestSupport.waitForRequest(server, "enrol/professionList");
        assertTrue(CampusTestSupport.texts(tip).contains("您还未完成学费缴纳，请先完成后再办理"));

        // payTv on the tip opens TuitionFeeActivity with the GK_002 step as the item JSON, then
        // finishes the tip.
        tip.findViewById(R.id.payTv).performClick();
        Intent tuition = lastStarted();
        assertEquals(TuitionFeeActivity.class.getName(), tuition.getComponent().getClassName());
        assertEquals("GK_002", new JSONObject(tuition.getStringExtra("item")).getString("code"));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void liveListShowsEachStepOnceAndOpensMajorOnceTuitionIsPaid() throws Exception {
        // The served list is edited so that 学费缴纳 reads completeStatus 1. The replace matches only
        // the spacing "学费缴纳", "completeStatus": 0 as it is written in the data file.
        server.put("enrol/enrollist", EnrolTestSupport.data("enrol/enrollist")
                .replace("\"学费缴纳\", \"completeStatus\": 0", "\"学费缴纳\", \"completeStatus\": 1"));
        Activity live = start(NewcomersCheckInLiveGKYActivity.class, new Intent(app, NewcomersCheckInLiveGKYActivity.class));
        // The live screen requests enrollist twice at start, and the test waits for both so that
        // the rows are counted after the last load.
        CampusTestSupport.waitFor(() -> server.requests().stream().filter(r -> r.path.equals("enrol/enrollist")).count() == 2);
        CampusTestSupport.waitForRequest(server, "enrol/enrollist");

        // There are still three and two rows after two loads, so a reload does not add duplicate
        // rows.
        assertEquals(3, ((ViewGroup) live.findViewById(R.id.layout_live_step)).getChildCount());
        assertEquals(2, ((ViewGroup) live.findViewById(R.id.layout_other_step)).getChildCount());
        // With tuition paid, the same row opens ProfessionSeleteActivity directly.
        stepRow(live, "专业分流").performClick();
        assertEquals(ProfessionSeleteActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void informationFormShowsMyRecordThenChecksAndSavesEdits() throws Exception {
        // The form fills in the record from enrol/getStudentInfoNew and opens read-only, with
        // submit hidden until 编辑 is clicked.
        Activity form = open(NewcomersInformationReportGKYActivity.class, "{\"code\":\"GK_001\"}", "enrol/getStudentInfoNew");
        assertEquals("13812345678", ((EditText) form.findViewById(R.id.et_personal_tel)).getText().toString());
        assertEquals("母亲", ((android.widget.TextView) form.findViewById(R.id.tv_spinnerName2)).getText().toString());
        assertFalse(form.findViewById(R.id.btn_submit).isShown());

        CampusTestSupport.findText(form.getWindow().getDecorView(), "编辑").performClick();
        // Each submit below fails on one check in turn: an empty QQ, a 7-digit phone, then an
        // email without @. None of them reaches saveStudentInfoNew.
        type(form, R.id.et_personal_qq, "");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写完整的个人信息", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_personal_qq, "345678901");
        type(form, R.id.et_personal_tel, "1381234");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_personal_tel, "13912345678");
        type(form, R.id.et_personal_email, "liming.163.com");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的电子邮箱", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("enrol/saveStudentInfoNew"));

        type(form, R.id.et_personal_email, "liming@163.com");
        form.findViewById(R.id.btn_submit).performClick();
        // items is a JSON string holding student and family. The edited phone is sent, the student
        // id 2301 comes from the loaded record, and the second family member keeps id 5102 and
        // type 2.
        JSONObject sent = new JSONObject(CampusTestSupport.waitForRequest(server, "enrol/saveStudentInfoNew").params.get("items"));
        assertEquals("13912345678", sent.getJSONObject("student").getString("phone"));
        assertEquals(2301, sent.getJSONObject("student").getInt("id"));
        assertEquals("5102", sent.getJSONArray("family").getJSONObject(1).getString("id"));
        assertEquals(2, sent.getJSONArray("family").getJSONObject(1).getInt("type"));
        // After saving, the form returns RESULT_OK and goes back to read-only, with submit hidden
        // again.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertFalse(form.findViewById(R.id.btn_submit).isShown());
    }

    @Test
    public void tuitionListsFeesAndPaysOnline() throws Exception {
        Activity fee = open(TuitionFeeActivity.class, TUITION, "enrol/paymentInfo");
        // Each fee is shown with one decimal, and the pay button shows their sum: 5500.0 + 1200.0
        // = 6700.0.
        assertTrue(CampusTestSupport.texts(fee).containsAll(java.util.Arrays.asList("学费：5500.0元", "住宿费：1200.0元", "在线缴费 ￥6700.0")));

        fee.findViewById(R.id.payTv).performClick();
        Activity pay = startLast();
        assertTrue(pay instanceof PayWebActivity);
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "common/getPayTypeParams");
        // The pay screen asks common/getPayTypeParams with the order number loaded for this fee.
        assertEquals("XF2024090100123", request.params.get("orderNum"));
    }

    @Test
    public void tuitionCannotBePaidOnTheOpenDayOrTwice() throws Exception {
        // With isOpen true, clicking pay only shows the open-day toast.
        Activity openDay = open(TuitionFeeActivity.class, TUITION.replace("\"isOpen\":false", "\"isOpen\":true"), "enrol/paymentInfo");
        openDay.findViewById(R.id.payTv).performClick();
        assertEquals("迎新日当天不能在线办理", ShadowToast.getTextOfLatestToast());
        // With completeStatus 1 the screen shows 已缴费, and clicking pay starts no activity.
        Activity paid = open(TuitionFeeActivity.class, TUITION.replace("\"completeStatus\":0", "\"completeStatus\":1"), "enrol/paymentInfo");
        paid.findViewById(R.id.payTv).performClick();
        assertTrue(CampusTestSupport.texts(paid).contains("已缴费"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void majorIsPickedAndConfirmed() throws Exception {
        Activity major = open(ProfessionSeleteActivity.class, "{\"code\":\"GK_003\",\"name\":\"专业分流\"}", "enrol/professionList");
        // Confirming before any major is picked is refused with 请选择专业.
        major.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请选择专业", ShadowToast.getTextOfLatestToast());

        major.findViewById(R.id.tvSlect).performClick();
        // The wheel is set to its second row (index 1). The main looper is idled before btnSubmit
        // is clicked, so the selection has settled when it is read.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ((CustomWheelView) picker.getContentView().findViewById(R.id.custom_wheelview)).setSeletion(1);
        shadowOf(Looper.getMainLooper()).idle();
        picker.getContentView().findViewById(R.id.btnSubmit).performClick();
        major.findViewById(R.id.tvSubmit).performClick();
        // The dialog's right button confirms, sending the chosen major's code as ZYDM; after that
        // the done status view is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertEquals("610201-02", CampusTestSupport.waitForRequest(server, "enrol/professionBeSure").params.get("ZYDM"));
        assertTrue(major.findViewById(R.id.fl_dealStatus).isShown());
    }

    @Test
    public void dormitoryIsConfirmedAndCardStatusShown() throws Exception {
        Activity room = open(DormitorySelectActivity.class, "{\"code\":\"GK_004\",\"name\":\"宿舍选择\"}", "enrol/roomList");
        assertTrue(CampusTestSupport.texts(room).contains("您分配的宿舍：北校区3号楼305室 2号床（四人间）"));
        // btnNext confirms the assigned room, sends roomId 3305 and closes the screen.
        room.findViewById(R.id.btnNext).performClick();
        assertEquals("3305", CampusTestSupport.waitForRequest(server, "enrol/roomBeSure").params.get("roomId"));
        assertTrue(room.isFinishing());

        Activity card = open(IDCarActivity.class, "{\"code\":\"GK_005\",\"name\":\"一卡通激活\"}", "enrol/ecardInfo");
        assertTrue(CampusTestSupport.texts(card).contains("您的一卡通尚未激活，请到现场激活"));
        // The ecardInfo response is replaced with status 1 before a second card screen opens.
        // waitFor allows for the activated text being set only after the load.
        server.put("enrol/ecardInfo", "{\"success\":true,\"data\":{\"intro\":\"\",\"info\":{\"status\":1}}}");
        Activity active = open(IDCarActivity.class, "{\"code\":\"GK_005\"}", "enrol/ecardInfo");
        CampusTestSupport.waitFor(() -> CampusTestSupport.texts(active).contains("您的一卡通已激活"));
    }
}
