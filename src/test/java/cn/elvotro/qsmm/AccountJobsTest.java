/*
 * Robolectric tests that drive the account screens through their buttons against the test server
 * and check toasts, started intents, saved preferences and server state. Each screen is built from
 * the intent an earlier screen started, found through next or nextEventually, so a test follows
 * the same path a user would. logIn types credentials into a fresh LoginActivity and waits for the
 * outcome, and endCountdowns runs after every test to stop the code-button timers before the next
 * setup.
 */
package cn.elvotro.qsmm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvotro.qsmm.amodule.login.ChangePasswordActivity;
import cn.elvotro.qsmm.amodule.login.ForgetPasswordActivity;
import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.login.PasswordSetActivity;
import cn.elvotro.qsmm.amodule.login.RegisterActivity;
import cn.elvotro.qsmm.amodule.main.activity.HtmlUrlActivity;
import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.main.fragment.PersonCenterFragment;
import cn.elvotro.qsmm.amodule.personcenter.activity.PersonInfoActivity;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.SPUtil;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, SMS codes, register, agreement, reset and change password, person info. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Account the server already knows: the tests log in with it using 123456 and expect it as the
     * inviter behind QSMM88.
     */
    private static final String PHONE = "13800000000";

    // ---------------------------------------------------------------- jobs

    @Test
    public void logInFromMeTabShowsAvatarAndName() {
        // Starting logged out, the me tab shows its login layout, and tapping login must open
        // LoginActivity carrying PersonCenterFragment_Refresh as its action.
        MainActivity main = meTab();
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.layout_login).getVisibility());
        me(main).findViewById(R.id.btn_login).performClick();
        Intent toLogin = next(LoginActivity.class);
        assertEquals("PersonCenterFragment_Refresh", toLogin.getStringExtra("action"));
        logIn(toLogin, PHONE, "123456");
        // A null latest toast means the login raised no error message.
        assertNull(ShadowToast.getTextOfLatestToast());

        assertMeHeaderLoggedIn(main);
        // the avatar is the stand-in's image at the reply's headPath (Glide's bitmap, not the nopicture placeholder);
        // Glide wraps it in a SquaringDrawable when it comes after the view's layout (not from its memory cache)
        final ImageView photo = (ImageView) me(main).findViewById(R.id.photo);
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // The saved user's avatar path and the saved token must both equal what the server holds
        // for this account.
        assertEquals(server.user(PHONE).getString("headPath"), ((User) SPUtil.readObject("user")).getUser_profile());
        assertEquals(server.user(PHONE).getString("token"), SPUtil.getString("token", ""));
        // the login sends the password's hash but keeps it nowhere in the preferences, nor in the saved user object
        String hash = MD5Util.getMD5Str("123456");
        assertEquals("", SPUtil.getString("passwd", ""));
        // The saved user is Base64 text of a serialized object, so decoding it and searching for
        // the hash checks every serialized field at once.
        assertFalse(new String(Base64.decode(SPUtil.getString("user", ""), Base64.DEFAULT)).contains(hash));
    }

    @Test
    public void loginFromCartWithoutActionStillUpdatesMeTab() {
        // The cart tab answers U10010 when logged out and opens LoginActivity without an action extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cart tab is found by its label text and tapped.
        findText(main.getWindow().getDecorView(), "购物车").performClick();
        waitForToast("登录过期，请重新登录");
        Intent toLogin = next(LoginActivity.class);
        assertNull(toLogin.getStringExtra("action"));
        logIn(toLogin, PHONE, "123456");

        // The header must show the login even though no refresh action was sent, so the tab has to
        // pick up the login state when it is shown.
        findText(main.getWindow().getDecorView(), "我的").performClick();
        assertMeHeaderLoggedIn(main);
    }

    @Test
    public void smsCodeFromRegisterForgetAndPasswordSet() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        final TextView gen = (TextView) reg.findViewById(R.id.btn_gencode);
        type(reg, R.id.phone, "13700000001");
        gen.performClick();
        // Polls until the button is disabled and shows the countdown suffix, then checks that the
        // server issued a code for that number.
        waitFor(() -> !gen.isEnabled() && gen.getText().toString().endsWith("秒后重新获取"));
        assertNotNull(server.smsCode("13700000001"));

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.phone, PHONE);
        forget.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        // The start may come only after the server has stored the code, so the intent is polled
        // for rather than read at once.
        Intent toSet = nextEventually(PasswordSetActivity.class);
        assertEquals(PHONE, toSet.getStringExtra("phone"));

        PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class, toSet).setup().get();
        final TextView resend = (TextView) set.findViewById(R.id.btn_gencode);
        // The screen opens with its code button already counting down; performClick runs the
        // listener even on a disabled view, so the resend request itself is exercised.
        waitFor(() -> !resend.isEnabled());
        resend.performClick();
        waitForToast("验证码发送成功");
    }

    @Test
    public void registerWithInvitationThenLogIn() {
        MainActivity main = meTab();
        me(main).findViewById(R.id.btn_register).performClick();
        // next returns the intent the me tab sent, so the register screen is built exactly as that
        // tap would open it.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
        String phone = "13700000002";
        type(reg, R.id.phone, phone);
        reg.findViewById(R.id.btn_gencode).performClick();
        waitFor(() -> server.smsCode(phone) != null);
        String code = server.smsCode(phone);

        type(reg, R.id.login_password, "abc123");
        // Picks a code that is sure to differ from the issued one: 111111 if the issued code
        // happens to be 000000, otherwise 000000.
        type(reg, R.id.verificationcode, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.invitation_text, "QSMM88");
        reg.findViewById(R.id.btn_ok).performClick();
        waitForToast("注册失败，验证码不正确");
        // A rejected code must leave no account behind.
        assertNull(server.user(phone));

        type(reg, R.id.verificationcode, code);
        reg.findViewById(R.id.btn_ok).performClick();
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The invitation code QSMM88 must resolve to PHONE's account as the inviter.
        assertEquals(PHONE, server.user(phone).getString("inviter"));
        // no auto-login: the 我 tab still offers 登录
        settle();
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.layout_login).getVisibility());

        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), phone, "abc123");
        // A successful login stores the isLogin flag and the typed phone as userName.
        assertTrue(SPUtil.getBoolean("isLogin", false));
        assertEquals(phone, SPUtil.getString("userName", ""));
    }

    @Test
    public void registrationAgreement() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.btn_register).performClick();
        Intent toHtml = next(HtmlUrlActivity.class);
        HtmlUrlActivity html = Robolectric.buildActivity(HtmlUrlActivity.class, toHtml).setup().get();
        assertTrue(screen(html).contains("注册协议"));
        WebView web = (WebView) html.findViewById(R.id.webview);
        // The web view must load the bundled asset, and the asset itself must contain the title
        // text.
        assertEquals("file:///android_asset/register.html", shadowOf(web).getLastLoadedUrl());
        // The \A delimiter makes Scanner return the whole stream as one token.
        assertTrue(new java.util.Scanner(html.getAssets().open("register.html"), "UTF-8")
                .useDelimiter("\\A").next().contains("注册协议"));
    }

    @Test
    public void resetForgottenPassword() {
        // Logging in first lets the end of the test show that a reset ends the session.
        loggedInMain();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                next(ForgetPasswordActivity.class)).setup().get();
        type(forget, R.id.phone, PHONE);
        forget.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class,
                nextEventually(PasswordSetActivity.class)).setup().get();

        // A wrong code must be refused with a toast before the right one is tried.
        type(set, R.id.verificationcode, "x");
        type(set, R.id.password, "654321");
        set.findViewById(R.id.btn_ok).performClick();
        waitForToast("验证码不正确");

        type(set, R.id.verificationcode, server.smsCode(PHONE));
        set.findViewById(R.id.btn_ok).performClick();
        waitFor(set::isFinishing);
        // After the reset the set screen sends the user to LoginActivity, and the login flag and
        // token must be gone.
        assertNotNull(next(LoginActivity.class));
        assertFalse(SPUtil.getBoolean("isLogin", false));
        assertNull(SPUtil.getString("token", null));

        // logIn returns the screen, so the failed attempt with the old password can be checked to
        // stay open.
        LoginActivity old = logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), PHONE, "123456");
        waitForToast("用户名或密码错误");
        assertFalse(old.isFinishing());
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), PHONE, "654321");
        assertTrue(SPUtil.getBoolean("isLogin", false));
    }

    @Test
    public void changePasswordFromPersonInfo() {
        PersonInfoActivity info = personInfo(loggedInMain());
        info.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                next(ChangePasswordActivity.class)).setup().get();

        // A wrong old password must be refused while the screen stays open.
        type(change, R.id.old_password, "000000");
        type(change, R.id.new_password, "654321");
        change.findViewById(R.id.btn_ok).performClick();
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());

        type(change, R.id.old_password, "123456");
        change.findViewById(R.id.btn_ok).performClick();
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        // The server must hold the getMD5Str value of the new password, the same form the login
        // sends.
        assertEquals(MD5Util.getMD5Str("654321"), server.user(PHONE).getString("passwd"));
    }

    @Test
    public void personInfoShowsUserAndLogsOut() {
        MainActivity main = loggedInMain();
        PersonInfoActivity info = personInfo(main);
        // The info screen shows the account's phone as the name, and its photo view must get a
        // drawable.
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.name)).getText().toString());
        final ImageView photo = (ImageView) info.findViewById(R.id.photo);
        waitFor(() -> photo.getDrawable() != null);

        // Checked straight after the click with no waiting, so the screen must finish and the flag
        // and saved user must be cleared at once.
        info.findViewById(R.id.btn_logout).performClick();
        assertTrue(info.isFinishing());
        assertFalse(SPUtil.getBoolean("isLogin", false));
        assertNull(SPUtil.readObject("user"));
        // settle lets the me tab process the logout before its layouts are checked.
        settle();
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, me(main).findViewById(R.id.layout_photo).getVisibility());
    }

    // ---------------------------------------------------------------- the client's checks

    @Test
    public void clientChecksStopEmptyOrShortInput() {
        // These checks run before any request, so each toast is read right after its click without
        // waiting.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_ok).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_name, PHONE);
        login.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.btn_gencode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits: the field is not empty, so the format check is the one that fails.
        type(reg, R.id.phone, "1370000000");
        reg.findViewById(R.id.btn_gencode).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The register submit reports the missing password even though the phone is still invalid.
        reg.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.login_password, "abc");
        reg.findViewById(R.id.btn_ok).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Twelve digits trip the length check.
        type(forget, R.id.phone, "138000000001");
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals("手机号长度不正确", ShadowToast.getTextOfLatestToast());

        // PasswordSetActivity takes its phone from the intent, so one is supplied.
        PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class,
                new Intent().putExtra("phone", PHONE)).setup().get();
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(set, R.id.verificationcode, "123456");
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(set, R.id.password, "12345");
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码长度最短6位", ShadowToast.getTextOfLatestToast());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_password, "123456");
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_password, "12345");
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());

        // After pending work runs, none of the refused inputs may have reached the server: there
        // is no code for the short number and the account's token is still empty.
        settle();
        assertNull(server.smsCode("1370000000"));
        assertEquals("", server.user(PHONE).getString("token"));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The code buttons of the register and reset screens count down for a minute on a thread of their own. End those
     * countdowns with the test: a tick reaching the main looper while Robolectric sets up a later test has their text
     * laid out there, and that fails (no ActivityThread yet).
     */
    @After
    public void endCountdowns() throws Exception {
        // ActyUtil's private static list is read by reflection to reach every live screen, and it
        // is copied because screens may leave it meanwhile.
        Field live = ActyUtil.class.getDeclaredField("activityList");
        live.setAccessible(true);
        final List<?> screens = new ArrayList<>((List<?>) live.get(null));
        waitFor(() -> {
            for (Object a : screens) {
                if (a instanceof RegisterActivity || a instanceof PasswordSetActivity) {
                    // Zeroing each screen's private time field lets its countdown thread end at
                    // its next tick.
                    Field time = a.getClass().getDeclaredField("time");
                    time.setAccessible(true);
                    time.setInt(a, 0);
                }
            }
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement e : stack) {
                    // Matches anonymous inner classes of the two activities, named like
                    // RegisterActivity$1; while any thread still runs one of them, the wait goes
                    // on.
                    if (e.getClassName().matches(".*\\.(RegisterActivity|PasswordSetActivity)\\$\\d+")) {
                        return false;
                    }
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();    // their last update, in this test
    }

    private MainActivity meTab() {
        // The tab is found by its label, 我的, and tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.getWindow().getDecorView(), "我的").performClick();
        return main;
    }

    private MainActivity loggedInMain() {
        MainActivity main = meTab();
        me(main).findViewById(R.id.btn_login).performClick();
        // The login is opened from the me tab's login button, as a user would open it, so the
        // tab's refresh action travels with it.
        logIn(next(LoginActivity.class), PHONE, "123456");
        assertMeHeaderLoggedIn(main);
        return main;
    }

    private PersonInfoActivity personInfo(MainActivity main) {
        // Tapping the avatar layout opens PersonInfoActivity.
        me(main).findViewById(R.id.layout_photo).performClick();
        return Robolectric.buildActivity(PersonInfoActivity.class, next(PersonInfoActivity.class)).setup().get();
    }

    /** Types into LoginActivity and taps 登录; waits until it closes, or until a toast on failure. */
    private LoginActivity logIn(Intent intent, String name, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.login_name, name);
        type(login, R.id.login_password, password);
        // Clearing earlier toasts keeps a stale one from ending the wait.
        ShadowToast.reset();
        login.findViewById(R.id.btn_ok).performClick();
        // Returns the screen whatever the outcome; callers assert which outcome they expected.
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    private void assertMeHeaderLoggedIn(MainActivity main) {
        // settle runs first so the tab's pending update has been applied.
        settle();
        View me = me(main);
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_photo).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.layout_login).getVisibility());
        assertEquals(PHONE, ((TextView) me.findViewById(R.id.name)).getText().toString());
    }

    private static View me(MainActivity main) {
        // The tab is found by fragment type, and the test fails if it has not been attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCenterFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("the 我 tab is not there");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next started activity for this screen (others started meanwhile are passed over). */
    private static Intent next(Class<?> cls) {
        Intent i;
        // Passed-over intents are removed from the application's queue, so a later next cannot
        // find them; an empty queue fails the test.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("no start of " + cls.getSimpleName());
    }

    private Intent nextEventually(final Class<?> cls) {
        final Intent[] found = new Intent[1];
        // Polls one queued intent per check until the wanted class appears, for starts that come
        // after an asynchronous reply; intents for other classes are dropped.
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
