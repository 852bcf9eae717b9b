/*
 * Exercises the account pages against the test server: login, registration with an SMS code,
 * password reset, password change and logout. Each test fills fields, taps buttons, waits for the
 * background request, and checks the posted parameters, the stored cookie, the result handed back
 * and what the me tab shows. The checks confirm that passwords are sent as MD5 except at
 * registration, where the raw text goes out, and that an SMS countdown stops with its page.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.improve.account.ForgotPasswordActivity;
import com.galvivex.game.improve.account.LoginActivity;
import com.galvivex.game.improve.account.RegisterActivity;
import com.galvivex.game.improve.account.UpdatePasswordActivity;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.util.Security;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class AccountTest extends AppTest {

    /**
     * The login answer's payload; its user_name is what the me tab must show after login.
     */
    private static final String USER = "{\"user_id\":10001,\"user_name\":\"13800000000\"}";

    /**
     * Sets the text directly, which fires the field's text watchers just as typing would.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the inline error on the field, or null when none is shown.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Switches to the me tab, runs pending main-thread work so the fragment transaction completes,
     * and returns its username label.
     */
    static TextView meTab(MainActivity main) {
        click(main, R.id.nav_item_me);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return (TextView) me.getView().findViewById(R.id.username);
    }

    @Test
    public void loginKeepsTheCookieClosesWithOkAndTheMeTabShowsTheName() throws Exception {
        MainActivity main = launchMain();
        TextView name = meTab(main);
        assertEquals("未登录", name.getText().toString());
        click(main, R.id.login_btn);
        // The login page is started for a result, so it is built from that intent and its result
        // is later fed back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();

        click(login, R.id.login_btn);
        // An empty username is caught on the device: the field shows an error and nothing reaches
        // the server.
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.username));
        assertNull(server.last("login/index"));

        // The errmsg of an error answer ends up as the password field's error.
        server.error("login/index", "密码错误");
        type(login, R.id.username, "13800000000");
        type(login, R.id.password, "wrong123");
        click(login, R.id.login_btn);
        waitFor(() -> "密码错误".equals(String.valueOf(error(login, R.id.password))));

        // The fourth argument is the Set-Cookie header; only its name=value part is expected to be
        // kept.
        server.answer("login/index", 200, "{\"errcode\":0,\"errmsg\":\"\",\"data\":" + USER + "}", "sid=abc123; Path=/");
        type(login, R.id.password, "abc12345");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals("13800000000", server.last("login/index").param("username"));
        // The password is posted as its MD5, not as typed.
        assertEquals(Security.md5("abc12345"), server.last("login/index").param("password"));
        assertEquals("sid=abc123", AccountHelper.getCookie());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The two activities are built separately, so the OK result is delivered to main by hand,
        // and the tab's label must refresh from it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("13800000000", name.getText().toString());
    }

    @Test
    public void registerSendsTheSmsCodeLogsInAndClosesTheLoginPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register_btn);
        ActivityController<RegisterActivity> registerPage =
                Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RegisterActivity register = registerPage.get();

        type(register, R.id.username, "abcde");
        click(register, R.id.register_btn);
        // Five letters are not a valid phone number, so registration stops before any request.
        assertEquals(register.getString(R.string.error_invalid_username), error(register, R.id.username));
        assertNull(server.last("register/index"));

        type(register, R.id.username, "13800000001");
        // Typing a valid phone number reveals the SMS code row.
        assertEquals(View.VISIBLE, register.findViewById(R.id.smsCodeLayout).getVisibility());
        server.ok("register/sms", "null");
        TextView smsBtn = (TextView) register.findViewById(R.id.smsBtn);
        smsBtn.performClick();
        // Once the countdown starts the button text ends in the seconds suffix, and the button
        // stays disabled meanwhile.
        waitFor(() -> smsBtn.getText().toString().endsWith("秒"));
        assertFalse(smsBtn.isEnabled());
        assertEquals("13800000001", server.last("register/sms").param("phone"));

        server.answer("register/index", 200, "{\"errcode\":0,\"errmsg\":\"\",\"data\":{\"user_id\":7,\"user_name\":\"13800000001\"}}", "sid=new777; Path=/");
        type(register, R.id.smsCode, "123456");
        click(register, R.id.register_btn);
        // A code is given but the password is empty, so the page stops on the device even though
        // an answer is queued.
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.password));
        assertNull(server.last("register/index"));
        type(register, R.id.password, "secret12");
        click(register, R.id.register_btn);
        // A successful registration closes both pages and gives the login page an OK result.
        waitFor(() -> register.isFinishing() && login.isFinishing());
        // Unlike login, registration posts the password as typed.
        assertEquals("secret12", server.last("register/index").param("password"));
        assertEquals("123456", server.last("register/index").param("smsCode"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertCountdownEndsWithThePage(registerPage);
    }

    /** Destroys the finished page: its SMS countdown no longer ticks on its button. */
    static void assertCountdownEndsWithThePage(ActivityController<? extends Activity> page) {
        TextView smsBtn = (TextView) page.get().findViewById(R.id.smsBtn);
        // Pause, stop and destroy take the page through its full exit; three seconds of
        // main-looper time then pass and the button text must not change.
        page.pause().stop().destroy();
        String shown = smsBtn.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, smsBtn.getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheSmsThenResetsWithTheMd5Password() throws Exception {
        ActivityController<ForgotPasswordActivity> page = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ForgotPasswordActivity forgot = page.get();
        type(forgot, R.id.username, "12345");
        click(forgot, R.id.smsBtn);
        // Five digits fail the phone check, so no request at all is sent.
        assertEquals("手机号码格式错误", error(forgot, R.id.username));
        assertTrue(server.requests.isEmpty());

        // Both endpoints are queued at once, since ok returns the server for chaining.
        server.ok("reset-password/send-sms", "null").ok("reset-password/phone", "null");
        type(forgot, R.id.username, "13800000000");
        click(forgot, R.id.smsBtn);
        TextView smsBtn = (TextView) forgot.findViewById(R.id.smsBtn);
        waitFor(() -> smsBtn.getText().toString().endsWith("秒"));
        type(forgot, R.id.smsCode, "654321");
        click(forgot, R.id.forgot_btn);
        // A reset with an empty new password is refused on the device.
        assertEquals(forgot.getString(R.string.error_invalid_password), error(forgot, R.id.password));
        assertNull(server.last("reset-password/phone"));
        type(forgot, R.id.password, "newpass1");
        click(forgot, R.id.forgot_btn);
        waitFor(forgot::isFinishing);
        TestServer.Request reset = server.last("reset-password/phone");
        assertEquals("13800000000", reset.param("phone"));
        // The reset posts the new password as MD5, with the SMS code sent as code.
        assertEquals(Security.md5("newpass1"), reset.param("password"));
        assertEquals("654321", reset.param("code"));
        assertCountdownEndsWithThePage(page);
    }

    @Test
    public void changePasswordNeedsLoginRefusesMismatchAndPostsMd5Values() throws Exception {
        UpdatePasswordActivity loggedOut = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // While logged out, the page sends the user to login instead.
        next(loggedOut, LoginActivity.class);

        login(10001, "13800000000");
        UpdatePasswordActivity page = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(page, R.id.origin_password, "abc12345");
        type(page, R.id.password, "newpass1");
        type(page, R.id.password_repeat, "newpass2");
        click(page, R.id.btn);
        // Mismatched new passwords are caught on the device, before any request.
        assertEquals("两次密码输入不一致", error(page, R.id.password_repeat));
        assertNull(server.last("user/update-password"));

        server.ok("user/update-password", "null");
        type(page, R.id.password_repeat, "newpass1");
        click(page, R.id.btn);
        waitFor(page::isFinishing);
        TestServer.Request update = server.last("user/update-password");
        // All three password fields are posted as MD5 values.
        assertEquals(Security.md5("abc12345"), update.param("origin"));
        assertEquals(Security.md5("newpass1"), update.param("password"));
        assertEquals(Security.md5("newpass1"), update.param("repeat"));
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void logoutClearsTheUserAndTheMeTabSaysNotLoggedIn() throws Exception {
        login(10001, "13800000000");
        MainActivity main = launchMain();
        TextView name = meTab(main);
        assertEquals("13800000000", name.getText().toString());
        // Logout empties the cookie and the cached user entry, and the tab falls back to the
        // logged-out label.
        click(main, R.id.logout_btn);
        waitFor(() -> "未登录".equals(name.getText().toString()));
        assertEquals("", AccountHelper.getCookie());
        assertNull(ACache.get(RuntimeEnvironment.getApplication()).getAsString("user"));
    }
}
