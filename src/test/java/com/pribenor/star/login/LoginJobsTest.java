/*
 * Drives the login, registration, password-reset, third-party login and phone-binding screens end
 * to end under Robolectric, each test starting from MainActivity and following the intents each
 * screen starts, against the backend server that tests can query for issued codes. Screens are
 * built one at a time from the last started intent through follow, awaitNext or openBind, and
 * input goes through type and click, which idles the main looper so posted work runs before any
 * assertion. Success is judged by saved tokens, the IM connection state and whether a fresh
 * password login request succeeds; failures are judged by the latest toast and by screens that
 * stay open.
 */
package com.pribenor.star.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.BackendServer;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pribenor.star.MainActivity;
import com.pribenor.star.R;
import com.pribenor.star.TestSupport;
import com.pribenor.star.login.model.LoginAndRegisterModel;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens, reached from the app's start, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        // Each test resets the app, then drops the IM connection so assertLoggedIn's CONNECTED
        // check can only pass through a login made in that test.
        TestSupport.freshApp();
        RongIM.getInstance().disconnect();
        // The screens are reachable through these static references, and later asserts read
        // Utils.getActivity_login(), so a screen left from an earlier test must not be found.
        Utils.setActivity_login(null);
        Utils.setMainActivity(null);
        // Stored accounts of all three platforms are removed so a platform button only finds the
        // account a test seeds with putAccount.
        for (String name : new String[]{Wechat.NAME, QQ.NAME, SinaWeibo.NAME}) {
            ShareSDK.getPlatform(name).removeAccount(true);
        }
    }

    @Test
    public void passwordLoginSavesTokensAndOpensMain() {
        Activity_Login login = openLogin();
        type(login, R.id.textPhone, TestSupport.PHONE);
        type(login, R.id.textPwd, TestSupport.PASSWORD);
        click(login, R.id.login);
        TestSupport.waitFor(login::isFinishing);
        // assertNextIs takes the started intent off the activity's queue, so it can be checked
        // only once per start.
        assertNextIs(login, MainActivity.class);
        assertLoggedIn();
    }

    @Test
    public void registerWithCodeAndAgreementLogsIn() {
        // The register and forgot-password links both open Activity_Register; the cast relies on
        // follow building whatever class the intent names.
        Activity_Register register = (Activity_Register) follow(click(openLogin(), R.id.textRegister));
        String phone = "13700000004";
        fillWithCode(register, phone, "pass44");
        Button submit = register.findViewById(R.id.regist_btn);
        // The submit button stays unclickable with every field filled until the agreement checkbox
        // is ticked, and becomes clickable on that tap alone.
        assertFalse(submit.isClickable());
        click(register, R.id.regist_cb);
        assertTrue(submit.isClickable());
        click(register, R.id.regist_btn);
        TestSupport.waitFor(register::isFinishing);
        assertNextIs(register, MainActivity.class);
        // Registration also finishes the login screen behind it, held in Utils since openLogin.
        assertTrue(Utils.getActivity_login().isFinishing());
        assertLoggedIn();
        // The new account is checked through a separate login request, so the assertion does not
        // depend on what the screen saved.
        assertTrue(loginWorks(phone, "pass44"));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        Activity_Register forget = (Activity_Register) follow(click(openLogin(), R.id.textForget));
        String phone = "13800000002";
        fillWithCode(forget, phone, "new555");
        click(forget, R.id.regist_btn);
        TestSupport.waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(loginWorks(phone, "new555"));
        // The old password must now fail, showing the reset replaced it rather than adding a
        // login; this phone is assumed to start with TestSupport.PASSWORD, as other tests log in
        // with it.
        assertFalse(loginWorks(phone, TestSupport.PASSWORD));
    }

    @Test
    public void thirdPartyBoundLogsInUnboundOpensBind() {
        // This QQ id is expected to be bound already on the server, so the QQ button logs straight
        // in.
        ShareSDK.getPlatform(QQ.NAME).getDb().putAccount("seed-qq-openid", "李四", "http://127.0.0.1/q.png");
        Activity_Login login = click(openLogin(), R.id.loginQQ);
        TestSupport.waitFor(login::isFinishing);
        assertNextIs(login, MainActivity.class);
        assertLoggedIn();

        // This Weibo id is bound to no one, so the login screen must hand the platform's name, id
        // and icon to the bind screen instead of logging in.
        ShareSDK.getPlatform(SinaWeibo.NAME).getDb().putAccount("wb-unbound-6", "微博用户", "http://127.0.0.1/w.png");
        Activity_Login again = click(openLogin(), R.id.loginWeibo);
        Intent bind = awaitNext(again);
        assertEquals(Activity_BindPhone.class.getName(), bind.getComponent().getClassName());
        assertEquals("微博用户", bind.getStringExtra("name"));
        assertEquals("wb-unbound-6", bind.getStringExtra("id"));
        assertEquals("http://127.0.0.1/w.png", bind.getStringExtra("icon"));
        assertEquals("3", bind.getStringExtra("type"));
        // The login screen stays open behind the bind screen.
        assertFalse(again.isFinishing());
    }

    @Test
    public void bindToAnAccountWithPasswordLogsIn() {
        // TestSupport.PHONE already has a password, so binding it logs in without the password
        // step.
        Activity_BindPhone bind = openBind(QQ.NAME, R.id.loginQQ, "qq-new-7");
        requestBindCode(bind, TestSupport.PHONE);
        type(bind, R.id.textCode, BackendServer.lastCode(TestSupport.PHONE));
        click(bind, R.id.buttonBind);
        TestSupport.waitFor(bind::isFinishing);
        assertNextIs(bind, MainActivity.class);
        assertTrue(Utils.getActivity_login().isFinishing());
        assertLoggedIn();
    }

    @Test
    public void newBoundAccountSetsPasswordThenLogsIn() {
        Activity_BindPhone bind = openBind(Wechat.NAME, R.id.loginWechat, "wx-new-8");
        String phone = "13700000008";
        requestBindCode(bind, phone);
        type(bind, R.id.textCode, BackendServer.lastCode(phone));
        click(bind, R.id.buttonBind);
        TestSupport.waitFor(bind::isFinishing);
        // A phone with no account leads from binding to Activity_SettingPwd, which carries the
        // token in its intent.
        Activity_SettingPwd setPwd = (Activity_SettingPwd) follow(bind);
        type(setPwd, R.id.change_new_pwd1, "pw8888");
        type(setPwd, R.id.change_new_pwd2, "pw8888");
        click(setPwd, R.id.change_btn);
        TestSupport.waitFor(setPwd::isFinishing);
        assertNextIs(setPwd, MainActivity.class);
        // The token the bind step passed along is the one saved once the password is set.
        assertEquals(setPwd.getIntent().getStringExtra("token"), SharepreferencesUtils.getInstance().getString("token"));
        assertLoggedIn();
        assertTrue(loginWorks(phone, "pw8888"));
    }

    @Test
    public void loginAndRegisterRefuseBadInput() {
        Activity_Login login = openLogin();
        type(login, R.id.textPhone, TestSupport.PHONE);
        type(login, R.id.textPwd, "wrong");
        click(login, R.id.login);
        // The wrong-password toast comes after the server answers, so it is waited for; the later
        // toasts in this test appear at once and are read straight away.
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        Activity_Register register = (Activity_Register) follow(click(login, R.id.textRegister));
        type(register, R.id.regist_phone, "12345678901");
        click(register, R.id.regist_code_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The malformed number is refused before any request, so the server has issued no code to
        // it.
        assertNull(BackendServer.lastCode("12345678901"));
        type(register, R.id.regist_phone, TestSupport.PHONE);
        // A syntactically valid but wrong code; with both passwords equal the request is sent and
        // the server rejects the code.
        type(register, R.id.regist_code_et, "000000");
        type(register, R.id.regist_pwd1_et, "a1");
        type(register, R.id.regist_pwd2_et, "a2");
        click(register, R.id.regist_cb);
        click(register, R.id.regist_btn);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.regist_pwd2_et, "a1");
        click(register, R.id.regist_btn);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindAndSetPasswordRefuseBadInput() {
        Activity_BindPhone bind = openBind(QQ.NAME, R.id.loginQQ, "qq-refused");
        requestBindCode(bind, "13700000009");
        // The phone field is changed after the code was requested, so the screen compares it with
        // the number remembered in tempPhone and refuses before contacting the server.
        type(bind, R.id.phoneText, "13700000010");
        type(bind, R.id.textCode, BackendServer.lastCode("13700000009"));
        click(bind, R.id.buttonBind);
        assertEquals("您的电话号码与获取验证码的电话号码不一致", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.phoneText, "13700000009");
        type(bind, R.id.textCode, "wrong");
        click(bind, R.id.buttonBind);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        // Opened directly with a token the server does not know, so every local check passes and
        // only the server can refuse.
        Activity_SettingPwd setPwd = Robolectric.buildActivity(Activity_SettingPwd.class,
                new Intent().putExtra("token", "unknown").putExtra("rongyunToken", "x")).setup().get();
        click(setPwd, R.id.change_btn);
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.change_new_pwd1, "only1");
        click(setPwd, R.id.change_btn);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.change_new_pwd2, "only1");
        click(setPwd, R.id.change_btn);
        TestSupport.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(setPwd.isFinishing());
        // The loading dialog shown while the request ran must be dismissed again after the
        // failure.
        assertFalse(loadingDialogShowing(setPwd));
    }

    // ---- the user's steps ----

    /** App start → Me tab → 确定 in the login dialog → the login screen. */
    private Activity_Login openLogin() {
        // The third radio button is the Me tab; while logged out it shows a dialog whose positive
        // button opens the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.mainRadio3)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (Activity_Login) follow(main);
    }

    /** Login screen → a platform whose account is bound to nobody → the bind screen. */
    private Activity_BindPhone openBind(String platform, int button, String openId) {
        // Seeds an account that no server user holds, so the platform button leads to the bind
        // screen.
        ShareSDK.getPlatform(platform).getDb().putAccount(openId, "新用户", "http://127.0.0.1/i.png");
        Activity_Login login = click(openLogin(), button);
        Intent next = awaitNext(login);
        return Robolectric.buildActivity(Activity_BindPhone.class, next).setup().get();
    }

    /** Types the phone, asks for the code and waits until the screen has the server's answer. */
    private void requestBindCode(Activity_BindPhone bind, String phone) {
        type(bind, R.id.phoneText, phone);
        click(bind, R.id.buttonCode);
        // tempPhone is set on the bind screen once the code request has been answered, so the wait
        // ends only when that phone's code exists.
        TestSupport.waitFor(() -> phone.equals(field(bind, "tempPhone")));
    }

    /** Phone, the code the server sent to it, and the password twice. */
    private static void fillWithCode(Activity_Register screen, String phone, String password) {
        // The server only records a code after the request, hence the wait before reading lastCode
        // for the field.
        type(screen, R.id.regist_phone, phone);
        click(screen, R.id.regist_code_btn);
        TestSupport.waitFor(() -> BackendServer.lastCode(phone) != null);
        type(screen, R.id.regist_code_et, BackendServer.lastCode(phone));
        type(screen, R.id.regist_pwd1_et, password);
        type(screen, R.id.regist_pwd2_et, password);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the activity so a tap can be chained into follow or openLogin calls.
     */
    private static <A extends Activity> A click(A activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the click's posted work, such as started activities and toasts, before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next screen started, passing over the system's permission requests (they name no class). */
    private static Intent next(Activity from) {
        Intent next;
        // Intents without a component are skipped; the loop ends on the first named screen or on
        // null once the queue is empty.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static Intent awaitNext(Activity from) {
        // A one-element array lets the lambda store the intent that ended the wait, since a local
        // cannot be assigned from inside it.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = next(from)) != null);
        return next[0];
    }

    private static Activity follow(Activity from) {
        // Idles first so a start posted by the last click is on the queue before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = next(from);
        try {
            // The intent's class name is turned back into an Activity class so the next screen can
            // be built with the same intent and extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertNextIs(Activity from, Class<?> type) {
        assertEquals(type.getName(), next(from).getComponent().getClassName());
    }

    private static void assertLoggedIn() {
        // Both tokens must be non-empty in preferences and the IM client connected; any one alone
        // is not taken as logged in.
        assertFalse(SharepreferencesUtils.getInstance().getString("token").isEmpty());
        assertFalse(SharepreferencesUtils.getInstance().getString("rongYunToken").isEmpty());
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }

    /** The password login request as Activity_Login's presenter sends it. */
    private static boolean loginWorks(String phone, String password) {
        // The single slot stays null until the callback runs, which is what the wait polls; a
        // Boolean rather than boolean keeps that state.
        Boolean[] result = new Boolean[1];
        new LoginAndRegisterModel().loginAndRegister(MapUtils.login(phone, password), bean -> result[0] = bean.isResult());
        TestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    private static boolean loadingDialogShowing(Activity activity) {
        return ((android.app.Dialog) field(activity, "loadingDialog")).isShowing();
    }

    private static Object field(Object owner, String name) {
        // getDeclaredField sees only fields declared on one class, so the search climbs the
        // superclasses until the field is found.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError(name);
    }
}
