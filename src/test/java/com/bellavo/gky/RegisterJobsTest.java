/*
 * Robolectric tests of registration and identity verification, each run against a fresh
 * CampusServer. They cover phone registration followed by the student form, two-step registration
 * that ends in an automatic login, choosing an identity from My Account for the teacher form, the
 * parent and company forms, and skipping the identity choice. openLogin loads settings and waits
 * for the login screen's register link. data parses the JSON form that verification requests send
 * in their data parameter. Each flow follows the next started intent, and the tests check the
 * parameters the server recorded together with which screens end up finishing.
 */
package com.bellavo.gky;

import static com.bellavo.gky.LoginPersonScreens.click;
import static com.bellavo.gky.LoginPersonScreens.confirmDialog;
import static com.bellavo.gky.LoginPersonScreens.open;
import static com.bellavo.gky.LoginPersonScreens.tap;
import static com.bellavo.gky.LoginPersonScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavo.gky.phaset.register.IdentifyCompanyActivity;
import com.bellavo.gky.phaset.register.IdentifyParentActivity;
import com.bellavo.gky.phaset.register.IdentifyStudentActivity;
import com.bellavo.gky.phaset.register.IdentifyTeacherActivity;
import com.bellavo.gky.phaset.register.IdentitySelectActivity;
import com.bellavo.gky.phaset.register.RegisterPageActivity;
import com.model.http.DataLoader;
import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.util.MD5;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Settings are loaded from the server here, so any override of settings/get has to be put
     * before this call.
     */
    private LoginGKYActivity openLogin() throws Exception {
        LoginPersonScreens.loadSettings(server);
        LoginGKYActivity login = Robolectric.buildActivity(LoginGKYActivity.class).setup().get();
        CampusTestSupport.waitFor(() -> login.findViewById(R.id.textview_register) != null);
        return login;
    }

    /**
     * Verification endpoints send the whole form as one JSON string in the data parameter.
     */
    private static JSONObject data(CampusServer.Request request) throws Exception {
        return new JSONObject(request.params.get("data"));
    }

    @Test
    public void registersWithPhoneThenVerifiesTheStudentIdentity() throws Exception {
        LoginGKYActivity login = openLogin();
        click(login, R.id.textview_register);
        RegisterPageActivity register = open(CampusTestSupport.nextStarted(), RegisterPageActivity.class);
        type(register, R.id.edt_phone, "13812345678");
        type(register, R.id.edt_image_authcode, "k7x2");
        click(register, R.id.tv_seconds);
        // Type 1 marks the SMS code as being for registration.
        assertEquals("1", CampusTestSupport.waitForRequest(server, "user/sendPhoneCode").params.get("type"));
        type(register, R.id.edt_authcode, "583021");
        // Registration is refused until the agreement checkbox is ticked, even when every field is
        // filled.
        assertEquals("请先阅读并同意用户协议和隐私政策", tap(register, "注册"));
        register.findViewById(R.id.cb_agree).performClick();
        tap(register, "注册");
        assertEquals("583021", CampusTestSupport.waitForRequest(server, "user/newregister").params.get("code"));
        // Once registration succeeds, the register screen closes and the next screen is started
        // with fromRegister set.
        assertTrue(register.isFinishing());

        Intent next = CampusTestSupport.nextStarted();
        assertTrue(next.getBooleanExtra("fromRegister", false));
        IdentifyStudentActivity student = open(next, IdentifyStudentActivity.class);
        // Reached from registration, the student form locks the phone field.
        assertFalse(student.findViewById(R.id.edt_phone).isEnabled());
        type(student, R.id.edt_xm, "李明");
        assertEquals("请输入学号", tap(student, "提交认证"));
        type(student, R.id.edt_xh, "2021010101");
        tap(student, "提交认证");
        JSONObject sent = data(CampusTestSupport.waitForRequest(server, "user/verifyUserType"));
        assertEquals(1, sent.getInt("userType"));
        // The submitted userId is the value the test expects for the newly registered account, not
        // anything typed into the form.
        assertEquals("20230871", sent.getString("userId"));
        assertEquals("13812345678", sent.getString("phone"));
        assertEquals("认证信息已提交，请等待审核", confirmDialog());
        assertTrue(student.isFinishing());
        // This path sends no getUser request after submitting, while the account-page path in
        // choosesAnIdentityAndFillsTheTeacherForm waits for one.
        assertNull(server.lastRequest("user/getUser"));
    }

    @Test
    public void twoStepRegistrationLogsInOnTheAccountPage() throws Exception {
        // The account login page is the second page here.
        server.put("settings/get", "{\"success\":true,\"data\":{\"config\":{\"login_tab_display\":1,\"login_tab_order\":2}}}");
        // Built so the end of the test can check that the homepage outlives the registration
        // screens.
        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup().get();
        LoginGKYActivity login = openLogin();
        // The tip-button handler is called directly with the identity link view rather than
        // through a click.
        login.onTipBtnClick(login.findViewById(R.id.textview_register_identity));
        LoginRegisterFirstActivity first = open(CampusTestSupport.nextStarted(), LoginRegisterFirstActivity.class);
        assertEquals("姓名不能为空", click(first, R.id.textview_loginwelcome_next));
        type(first, R.id.editview_name, "李明");
        type(first, R.id.editview_card, "330102200301012345");
        click(first, R.id.textview_loginwelcome_next);
        CampusServer.Request step1 = CampusTestSupport.waitForRequest(server, "user/register");
        // The first step sends sign 1 and type 1.
        assertEquals("1", step1.params.get("sign"));
        assertEquals("1", step1.params.get("type"));

        LoginRegisterSecondActivity second = open(CampusTestSupport.nextStarted(), LoginRegisterSecondActivity.class);
        type(second, R.id.editview_nickname, "小明");
        type(second, R.id.editview_pahone, "13812345678");
        type(second, R.id.editview_image_authcode, "k7x2");
        click(second, R.id.textview_seconds);
        CampusTestSupport.waitForRequest(server, "user/sendPhoneCode");
        type(second, R.id.editview_password, "abc123");
        type(second, R.id.editview_password_more, "abc124");
        // Mismatched passwords are refused before the second register request is sent.
        assertEquals("两次输入的密码不一致", click(second, R.id.textview_loginwelcome_done));
        type(second, R.id.editview_password_more, "abc123");
        type(second, R.id.editview_authcode, "583021");
        click(second, R.id.textview_loginwelcome_done);
        CampusServer.Request step2 = CampusTestSupport.waitForRequest(server, "user/register");
        String hash = MD5.getStringMD5String(MD5.getStringMD5String("<PASSWORD_SALT>abc123"));
        // The second step carries an id the test expects rather than anything typed, along with
        // the double-MD5 password hash.
        assertEquals("30051", step2.params.get("id"));
        assertEquals(hash, step2.params.get("password"));
        assertEquals("注册成功", confirmDialog());

        // After the success dialog is confirmed, the app logs in by itself with sign 3, the phone
        // number as the account and the same hash.
        CampusServer.Request request = CampusTestSupport.waitForRequest(server, "user/login");
        assertEquals("3", request.params.get("sign"));
        assertEquals("13812345678", request.params.get("account"));
        assertEquals(hash, request.params.get("password"));
        assertTrue(DataLoader.getInstance().isLogin());
        // The first registration screen closes while the homepage built earlier stays open.
        assertTrue(first.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void choosesAnIdentityAndFillsTheTeacherForm() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), "{\"id\":\"20210101\",\"token\":\"t\",\"verifyStatus\":0}");
        // Overrides the user reload so that it still reports verifyStatus 0 after submission.
        server.put("user/getUser", "{\"success\":true,\"data\":{\"id\":\"20210101\",\"token\":\"t\",\"verifyStatus\":0}}");
        MyAccountActivity account = open(MyAccountActivity.class);
        click(account, R.id.group_identify);
        IdentitySelectActivity select = open(CampusTestSupport.nextStarted(), IdentitySelectActivity.class);
        click(select, R.id.group_teacher);
        IdentifyTeacherActivity teacher = open(CampusTestSupport.nextStarted(), IdentifyTeacherActivity.class);
        // The institution field is filled from the getOrganization answer before any user choice.
        CampusTestSupport.waitForRequest(server, "user/getOrganization");
        assertEquals("信息工程学院", ((TextView) teacher.findViewById(R.id.tv_jigou)).getText().toString());

        click(teacher, R.id.group_jigou);
        // The department chooser is a popup list, and picking its second item fills the department
        // field.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        shadowOf(list).performItemClick(1);
        assertEquals("宿舍管理科", ((TextView) teacher.findViewById(R.id.tv_bumen)).getText().toString());
        type(teacher, R.id.edt_xm, "王芳");
        // The phone field is editable because this stored login has no phone, unlike in
        // teacherFormShowsTheBoundPhoneLocked.
        assertTrue(teacher.findViewById(R.id.edt_phone).isEnabled());
        type(teacher, R.id.edt_phone, "13912345678");
        tap(teacher, "获取");
        // The fetch button sends getStaff, whose answer fills the one-card field.
        CampusTestSupport.waitForRequest(server, "user/getStaff");
        assertEquals("100231", ((TextView) teacher.findViewById(R.id.edt_onecard)).getText().toString());

        tap(teacher, "提交认证");
        JSONObject sent = data(CampusTestSupport.waitForRequest(server, "user/verifyUserType"));
        assertEquals(2, sent.getInt("userType"));
        // The id and department code are not typed into the form, so they come from the lookups
        // made above.
        assertEquals("T0231", sent.getString("id"));
        assertEquals("RJGC", sent.getString("departmentCode"));
        assertEquals("13912345678", sent.getString("phone"));
        confirmDialog();
        assertTrue(teacher.isFinishing());
        assertTrue(select.isFinishing());
        // Submitting from the account path closes both the teacher form and the identity chooser,
        // then reloads the user.
        CampusTestSupport.waitForRequest(server, "user/getUser");
    }

    @Test
    public void teacherFormShowsTheBoundPhoneLocked() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), "{\"id\":\"20210101\",\"token\":\"t\",\"verifyStatus\":0,\"phone\":\"13812345678\"}");
        click(open(MyAccountActivity.class), R.id.group_identify);
        click(open(CampusTestSupport.nextStarted(), IdentitySelectActivity.class), R.id.group_teacher);
        IdentifyTeacherActivity teacher = open(CampusTestSupport.nextStarted(), IdentifyTeacherActivity.class);
        assertEquals("13812345678", ((TextView) teacher.findViewById(R.id.edt_phone)).getText().toString());
        assertFalse(teacher.findViewById(R.id.edt_phone).isEnabled());
    }

    @Test
    public void parentAndCompanyFormsCheckAndSubmit() throws Exception {
        // The chooser is opened with no login stored and no fromRegister extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentitySelectActivity.class);
        IdentitySelectActivity select = open(intent, IdentitySelectActivity.class);
        click(select, R.id.group_parent);
        IdentifyParentActivity parent = open(CampusTestSupport.nextStarted(), IdentifyParentActivity.class);
        type(parent, R.id.edt_xm, "李建国");
        type(parent, R.id.edt_phone, "1381234");
        // A seven-digit phone number is refused first, and the child's name is only checked after
        // a valid number is entered.
        assertEquals("请输入正确的手机号码", tap(parent, "提交认证"));
        type(parent, R.id.edt_phone, "13812345670");
        assertEquals("请输入孩子的姓名", tap(parent, "提交认证"));
        type(parent, R.id.edt_student_xm, "李明");
        type(parent, R.id.edt_xh, "2021010101");
        tap(parent, "提交认证");
        // Parent submissions use their own verifyPatriarch endpoint instead of verifyUserType.
        JSONObject sent = data(CampusTestSupport.waitForRequest(server, "user/verifyPatriarch"));
        assertEquals("李明", sent.getString("studentName"));
        confirmDialog();

        // The same chooser stays usable after the parent form has been submitted.
        click(select, R.id.group_company);
        IdentifyCompanyActivity company = open(CampusTestSupport.nextStarted(), IdentifyCompanyActivity.class);
        type(company, R.id.edt_xm, "赵强");
        type(company, R.id.edt_phone, "13812345671");
        // The company form asks for the company name before it submits.
        assertEquals("请输入企业名称", tap(company, "提交认证"));
        type(company, R.id.edt_company, "杭州云启科技有限公司");
        tap(company, "提交认证");
        // Company users are submitted as userType 4.
        assertEquals(4, data(CampusTestSupport.waitForRequest(server, "user/verifyUserType")).getInt("userType"));
    }

    @Test
    public void identitySelectClosesDuringRegistrationWithNoLoginStored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentitySelectActivity.class).putExtra("fromRegister", true);
        IdentitySelectActivity select = open(intent, IdentitySelectActivity.class);
        // With fromRegister set and no login stored, tapping Skip closes the chooser.
        tap(select, "跳过");
        assertTrue(select.isFinishing());
    }
}
