/*
 * Robolectric tests that drive the real account screens through their views, then check both the
 * app state and the records the local ApiServer keeps. Each test gets a fresh server and a
 * launched home activity, opens LoginActivity from home, and builds every following screen by hand
 * from the intent its predecessor started. Server calls complete asynchronously, so their outcomes
 * are awaited with TestSupport.waitUntil. Checks the client makes before any request show their
 * toast at once and are asserted directly.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: log in (J25), third-party sign-in and binding (J26, J27), register (J28),
 * reset the password (J29) and the terms pages (J30), from the login screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ApiServer server;
    /**
     * Both are set fresh in setUp; home's app holds loginUser and token, which most assertions
     * read.
     */
    private ActionBarBaseActivity home;

    @Before
    public void setUp() throws Exception {
        // The server is reset before the launcher starts, so the app talks to a clean data set.
        server = TestSupport.freshServer();
        home = (ActionBarBaseActivity) TestSupport.startLauncher();
    }

    @Test
    public void logInWithMobileAndPasswordTellsTheWaitingScreensAndTheServerKnowsTheUser() {
        List<String> heard = new ArrayList<>();
        // Subscribes to USER_LOGIN messages to count how often a successful login is broadcast;
        // exactly one is expected below.
        home.app.registMsgSource(new MessageEngine.MessageCallback() {
            @Override
            public MessageType[] getMsgTypes() {
                return new MessageType[]{new MessageType("USER_LOGIN")};
            }

            @Override
            public void invoke(WidgetMessage message) {
                heard.add(message.type.type);
            }
        });
        Activity login = logIn("13800000001", "123456");
        // The login screen finishes only after the asynchronous server reply has been handled.
        TestSupport.waitUntil("the login to close", login::isFinishing);
        assertEquals(LoginActivity.LOGIN_RESULT, shadowOf(login).getResultCode());
        assertEquals(1, home.app.loginUser.id);
        assertEquals("王小明", home.app.loginUser.truename);
        // The token the app stored must map on the server to user 1, showing the server issued it
        // for this account.
        assertEquals(Integer.valueOf(1), server.tokens.get(home.app.token));
        assertEquals(1, heard.size());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordWithTheServersMessage() {
        // The empty-field checks run before any request, so their toasts can be read without
        // waiting.
        Activity login = logIn("", "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", "654321");
        waitForToast("用户名或密码错误！");
        // Clears the toast so the second, identical error text has to appear anew rather than
        // match the previous attempt's toast.
        ShadowToast.reset();
        logIn(login, "13900000000", "123456");
        waitForToast("用户名或密码错误！");
        assertFalse(login.isFinishing());
        assertNull(home.app.loginUser);
        assertNull(home.app.token);
    }

    @Test
    public void registerWithTheSmsCodeLogsInThenTheNewAccountLogsIn() {
        Activity login = openLogin();
        click(login, R.id.login_regist_btn);
        // Registration is a fragment hosted by FragmentPageActivity; its toolbar title tells which
        // page was opened.
        Activity regist = next(login, FragmentPageActivity.class);
        assertEquals("手机注册", ((ActionBarBaseActivity) regist).mToolbar.getTitle().toString());
        type(regist, R.id.reg_username_edt, "张小乐");
        type(regist, R.id.reg_mobile_edt, "13900000009");
        click(regist, R.id.reg_sms_btn);
        // The code is read from the server's smsCodes records; smsCode waits until the send
        // request has stored it.
        type(regist, R.id.reg_verifycode_edt, smsCode("13900000009"));
        type(regist, R.id.reg_pass_edt, "abc123");
        click(regist, R.id.reg_mobile_btn);
        TestSupport.waitUntil("the registration", regist::isFinishing);
        assertEquals(1, shadowOf(regist).getResultCode());
        // Registration closes its own screen; the login screen behind it closes because it listens
        // for the USER_LOGIN broadcast.
        assertTrue("the login screen closes on USER_LOGIN", login.isFinishing());
        assertEquals("张小乐", home.app.loginUser.truename);
        int id = home.app.loginUser.id;

        // Logs out with removeToken, then logs in with the new mobile and password, which must
        // resolve to the same user id.
        home.app.removeToken();
        Activity again = logIn("13900000009", "abc123");
        TestSupport.waitUntil("the login of the new account", again::isFinishing);
        assertEquals(id, home.app.loginUser.id);
    }

    @Test
    public void registerRefusesBadFormsATakenMobileAndAWrongSmsCode() {
        Activity login = openLogin();
        click(login, R.id.login_regist_btn);
        Activity regist = next(login, FragmentPageActivity.class);
        type(regist, R.id.reg_username_edt, "乐乐");
        // A two-character name fails; theFormChecksOfStringUtil shows the name check needs at
        // least three characters.
        click(regist, R.id.reg_mobile_btn);
        assertEquals("请输入正确的孩子姓名", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.reg_username_edt, "张小乐");
        // Ten digits are rejected locally, before any SMS request.
        type(regist, R.id.reg_mobile_edt, "1390000000");
        click(regist, R.id.reg_sms_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(regist, R.id.reg_mobile_edt, "13800000002");
        click(regist, R.id.reg_sms_btn);
        // The server refuses a mobile that is already registered. Afterwards the SMS button must
        // show its idle label again and be clickable, not stuck in a countdown.
        waitForToast("该手机号已注册");
        TextView smsButton = regist.findViewById(R.id.reg_sms_btn);
        assertEquals("获取验证码", smsButton.getText().toString());
        assertTrue(smsButton.isClickable());

        type(regist, R.id.reg_mobile_edt, "13900000009");
        click(regist, R.id.reg_sms_btn);
        // The code is taken before the toast is awaited; smsCode does its own waiting for the
        // server record.
        String code = smsCode("13900000009");
        waitForToast("正在获取短信验证码，若长时间未收到短信，请再次获取!");
        type(regist, R.id.reg_pass_edt, "abc12");
        type(regist, R.id.reg_verifycode_edt, code);
        click(regist, R.id.reg_mobile_btn);
        assertEquals("请输入六位以上数字或字母的密码", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.reg_pass_edt, "abc123");
        // Chooses a six-digit code that surely differs from the real one: if the sent code is
        // 000000, 111111 is used, otherwise 000000.
        type(regist, R.id.reg_verifycode_edt, code.equals("000000") ? "111111" : "000000");
        click(regist, R.id.reg_mobile_btn);
        waitForToast("短信验证码错误");
        assertFalse(regist.isFinishing());
        assertNull(home.app.loginUser);
        // The refused attempts must not have created a user with this mobile.
        assertNull(ApiServer.find(server.array("account", "users"), "mobile", "13900000009"));
    }

    @Test
    public void resetThePasswordWithTheSmsCodeLogsInThenTheNewPasswordLogsIn() {
        Activity login = openLogin();
        click(login, R.id.forget_password);
        Activity forget = next(login, FragmentPageActivity.class);
        type(forget, R.id.forget_password_phone_edt, "13800000002");
        click(forget, R.id.forget_password_code_btn);
        // Unlike the registration page, the reset page confirms the send with a toast naming the
        // mobile.
        waitForToast("验证码已发送到13800000002");
        type(forget, R.id.forget_password_code, smsCode("13800000002"));
        type(forget, R.id.forget_password_new_password_edt, "newpass2");
        click(forget, R.id.forget_password_btn);
        // A successful reset logs the user in, which closes the reset page and, through
        // USER_LOGIN, the login screen.
        waitForToast("密码修改成功,即将登录");
        assertTrue(forget.isFinishing());
        assertTrue("the login screen closes on USER_LOGIN", login.isFinishing());
        assertEquals(2, home.app.loginUser.id);

        home.app.removeToken();
        // On the same login screen, the old password must now fail and the new one succeed.
        Activity old = logIn("13800000002", "123456");
        waitForToast("用户名或密码错误！");
        logIn(old, "13800000002", "newpass2");
        TestSupport.waitUntil("the login with the new password", old::isFinishing);
        assertEquals(2, home.app.loginUser.id);
    }

    @Test
    public void resetRefusesAnUnknownMobileAShortPasswordAndAWrongSmsCode() {
        Activity login = openLogin();
        click(login, R.id.forget_password);
        Activity forget = next(login, FragmentPageActivity.class);
        type(forget, R.id.forget_password_phone_edt, "13900000009");
        click(forget, R.id.forget_password_code_btn);
        waitForToast("该手机号未注册");

        type(forget, R.id.forget_password_phone_edt, "13800000002");
        click(forget, R.id.forget_password_code_btn);
        String code = smsCode("13800000002");
        waitForToast("验证码已发送到13800000002");
        type(forget, R.id.forget_password_new_password_edt, "short");
        click(forget, R.id.forget_password_btn);
        // Password length is checked locally, so the toast is there at once.
        assertEquals("密码需要在6-20位之间", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_password_new_password_edt, "newpass2");
        type(forget, R.id.forget_password_code, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.forget_password_btn);
        waitForToast("短信验证码错误");
        assertFalse(forget.isFinishing());
        assertNull(home.app.loginUser);
        // User 2's stored password is unchanged after all three refusals.
        assertEquals("123456", server.user(2).get("password").getAsString());
    }

    @Test
    public void qqSignInOfABoundAccountLogsInAtOnce() {
        Activity login = openLogin();
        click(login, R.id.qq_login_image);
        // A QQ identity already bound on the server logs in directly, so no binding screen is
        // started.
        TestSupport.waitUntil("the QQ sign-in", login::isFinishing);
        assertEquals(LoginActivity.LOGIN_RESULT, shadowOf(login).getResultCode());
        assertEquals(1, home.app.loginUser.id);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weiboSignInBindsToAMobileThenLogsInAtOnce() {
        Activity login = openLogin();
        click(login, R.id.weibo_login_image);
        // The bind screen is started only after the server has answered, so it is awaited rather
        // than read at once.
        Activity bind = nextWhenStarted(login);
        assertEquals("OauthBindFragment", bind.getIntent().getStringExtra("fragment"));
        type(bind, R.id.reg_mobile_edt, "13800000002");
        click(bind, R.id.reg_sms_btn);
        String code = smsCode("13800000002");
        waitForToast("正在获取短信验证码，若长时间未收到短信，请再次点击获取!");
        // For a mobile that is already registered, the password field stays hidden and only the
        // code is asked for.
        assertFalse(bind.findViewById(R.id.input_pass_layout).isShown());

        type(bind, R.id.reg_verifycode_edt, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.reg_mobile_btn);
        waitForToast("短信验证码错误");
        type(bind, R.id.reg_verifycode_edt, code);
        click(bind, R.id.reg_mobile_btn);
        TestSupport.waitUntil("the binding", bind::isFinishing);
        assertTrue("the login screen closes on USER_LOGIN", login.isFinishing());
        assertEquals(2, home.app.loginUser.id);
        // The binding record stores the third-party open id and expiry time that the sign-in
        // reported.
        JsonObject binding = ApiServer.find(server.array("account", "oauthBindings"), "platform", "weibo");
        assertEquals("sina-user", binding.get("openId").getAsString());
        assertEquals("7200", binding.get("expiresTime").getAsString());

        // A second sign-in with the Weibo identity, now bound, skips the bind screen.
        home.app.removeToken();
        Activity again = openLogin();
        click(again, R.id.weibo_login_image);
        TestSupport.waitUntil("the Weibo sign-in", again::isFinishing);
        assertEquals(2, home.app.loginUser.id);
    }

    @Test
    public void theBindScreensSmsButtonComesBackAfterAnEmptyReplyAndWithNoServer() {
        Activity login = openLogin();
        click(login, R.id.weibo_login_image);
        Activity bind = nextWhenStarted(login);
        TextView smsButton = bind.findViewById(R.id.reg_sms_btn);
        type(bind, R.id.reg_mobile_edt, "13800000002");
        // Swaps the SMS route for one that answers with an empty body, to drive the error path.
        server.route("Reg/oAuthBindMobileSendSms", r -> "");
        click(bind, R.id.reg_sms_btn);
        waitForToast("获取验证码出错，请稍候再试");
        assertEquals("获取验证码", smsButton.getText().toString());
        assertTrue(smsButton.isClickable());

        // With the server stopped, the request fails at the network level and gives a different
        // toast; in both cases the button must recover.
        TestSupport.stopServer();
        click(bind, R.id.reg_sms_btn);
        waitForToast("服务器访问异常!");
        assertEquals("获取验证码", smsButton.getText().toString());
        assertTrue(smsButton.isClickable());
    }

    @Test
    public void weChatSignInWithANewMobileRegistersAndBinds() {
        Activity login = openLogin();
        click(login, R.id.wechat_login_image);
        Activity bind = nextWhenStarted(login);
        type(bind, R.id.reg_mobile_edt, "13900000009");
        click(bind, R.id.reg_sms_btn);
        // An unregistered mobile switches the bind screen to a register-and-bind form with name
        // and password fields.
        waitForToast("手机号未注册，请填写注册信息");
        assertTrue(bind.findViewById(R.id.input_username_layout).isShown());
        assertEquals("注册并绑定", ((TextView) bind.findViewById(R.id.reg_mobile_btn)).getText().toString());
        type(bind, R.id.reg_username_edt, "赵小微");
        type(bind, R.id.reg_pass_edt, "wx1234");
        type(bind, R.id.reg_verifycode_edt, smsCode("13900000009"));
        click(bind, R.id.reg_mobile_btn);
        TestSupport.waitUntil("the registration and binding", bind::isFinishing);
        assertEquals("赵小微", home.app.loginUser.truename);
        int id = home.app.loginUser.id;

        home.app.removeToken();
        Activity again = openLogin();
        click(again, R.id.wechat_login_image);
        TestSupport.waitUntil("the WeChat sign-in", again::isFinishing);
        assertEquals(id, home.app.loginUser.id);
    }

    @Test
    public void theServiceTermsOpenFromTheRegisterPageAndBothTermsPagesAreServed() throws Exception {
        Activity login = openLogin();
        click(login, R.id.login_regist_btn);
        Activity regist = next(login, FragmentPageActivity.class);
        click(regist, R.id.regist_info_label);
        Activity terms = next(regist, FragmentPageActivity.class);
        assertEquals("服务协议", ((ActionBarBaseActivity) terms).mToolbar.getTitle().toString());
        String url = shadowOf((WebView) terms.findViewById(R.id.about_content)).getLastLoadedUrl();
        // The terms page is a WebView that loads schoolHost plus the page name. fetch then checks
        // that the server really serves HTML for both terms pages.
        assertEquals(home.app.schoolHost + "serviceProtocol", url);
        assertTrue(fetch(url).contains("<h1>示例课堂服务协议</h1>"));
        assertTrue(fetch(home.app.schoolHost + "paymentProtocol").contains("<h1>示例课堂支付协议</h1>"));
    }

    @Test
    public void theFormChecksOfStringUtil() {
        assertTrue(StringUtil.isMobileNO("13800000001"));
        assertFalse(StringUtil.isMobileNO("1380000000"));
        assertFalse(StringUtil.isMobileNO("138000000011"));
        assertFalse(StringUtil.isMobileNO("23800000001"));
        assertFalse(StringUtil.isMobileNO("138 0000 0001"));
        // trimSpacer removes every space, the inner ones included.
        assertEquals("13800000001", StringUtil.trimSpacer(" 138 0000 0001 "));

        assertFalse(StringUtil.isPassword("abc12"));
        assertTrue(StringUtil.isPassword("abc123"));
        // isPassword accepts 6 to 20 letters or digits: 5 and 21 characters fail, and so does a
        // space.
        assertTrue(StringUtil.isPassword("abcdefghij0123456789"));
        assertFalse(StringUtil.isPassword("abcdefghij01234567890"));
        assertFalse(StringUtil.isPassword("abc 123"));

        assertFalse(StringUtil.isValidStringLen(null, 3));
        assertFalse(StringUtil.isValidStringLen("", 0));
        assertFalse(StringUtil.isValidStringLen("乐乐", 3));
        assertTrue(StringUtil.isValidStringLen("张小乐", 3));
    }

    /**
     * LoginActivity is started for a result from home, and the screen is then built from that
     * intent.
     */
    private Activity openLogin() {
        LoginActivity.startForResult(home);
        return next(home, LoginActivity.class);
    }

    private Activity logIn(String mobile, String password) {
        Activity login = openLogin();
        logIn(login, mobile, password);
        return login;
    }

    /**
     * Fills both fields and presses login on a screen that is already open, so one screen can take
     * several attempts.
     */
    private static void logIn(Activity login, String mobile, String password) {
        type(login, R.id.login_email_edt, mobile);
        type(login, R.id.login_pass_edt, password);
        click(login, R.id.login_btn);
    }

    /** The screen the activity started last, created as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once; with none started, the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views exist when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Activity nextWhenStarted(Activity from) {
        // Peeking leaves the intent in place, so next can then consume it.
        TestSupport.waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, FragmentPageActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear assertion when the id is not on the screen, instead of a
        // NullPointerException.
        assertNotNull(view);
        view.performClick();
    }

    private static void waitForToast(String text) {
        // Compares against the latest toast only. An earlier toast with the same text satisfies it
        // at once, hence the reset between identical errors.
        TestSupport.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the stand-in sent to the mobile by SMS. */
    private String smsCode(String mobile) {
        // The record appears only after the asynchronous send request has reached the server.
        TestSupport.waitUntil("the SMS to " + mobile,
                () -> ApiServer.find(server.array("account", "smsCodes"), "mobile", mobile) != null);
        return ApiServer.find(server.array("account", "smsCodes"), "mobile", mobile).get("code").getAsString();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Checks the content type before reading the body as UTF-8.
        assertTrue(connection.getContentType().startsWith("text/html"));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
