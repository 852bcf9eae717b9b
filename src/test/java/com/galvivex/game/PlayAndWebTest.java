/*
 * Drives the game page and the plain web page under Robolectric, through their WebViews and
 * intents. The helpers start PlayGameActivity with an int or String "gameId" extra, reach the
 * Robolectric shadow behind the com.tencent.smtt WebView, and send Back as a down and up pair. The
 * long test needs its steps in order: the logged-out start must come before login(...), and the
 * second play(3) only loads the game because the login came first. After that it calls the page's
 * "wanApp" JavaScript bridge by reflection and checks the loading view, the support page,
 * re-login, a payment scheme with no handler and the exit dialog.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.galvivex.game.improve.account.LoginActivity;
import com.galvivex.game.improve.main.PlayGameActivity;
import com.galvivex.game.improve.main.WapActivity;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

public class PlayAndWebTest extends AppTest {

    /**
     * One shared down event, reused by pressBack and passed straight to onKeyDown in the game
     * test.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    static PlayGameActivity play(Object gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGameActivity.class);
        // Only an Integer goes in as an int extra; anything else is cast to String, so "abc"
        // arrives as a String extra and any other type throws ClassCastException.
        if (gameId instanceof Integer) {
            intent.putExtra("gameId", (Integer) gameId);
        } else {
            intent.putExtra("gameId", (String) gameId);
        }
        // setup() takes the activity through create, start and resume, so it has already acted on
        // gameId, by loading, asking for login or finishing, before it is returned.
        return Robolectric.buildActivity(PlayGameActivity.class, intent).setup().get();
    }

    static ShadowWebView web(android.app.Activity activity) {
        // The found view is the library WebView; getView() gives the platform WebView inside it,
        // which is what Robolectric's ShadowWebView wraps.
        return shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(R.id.webView)).getView());
    }

    static void pressBack(android.app.Activity activity) {
        // Both halves of the press are sent, so the activity sees a whole key press as a real Back
        // press would give it.
        activity.dispatchKeyEvent(BACK);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void playGameNeedsLoginThenLoadsTheGameWithCookiesAndTheBridge() throws Exception {
        PlayGameActivity loggedOut = play(3);
        // A logged-out start loads nothing and asks LoginActivity for a result with request code
        // 1.
        ShadowActivity.IntentForResult loginPage = shadowOf(loggedOut).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginPage.intent.getComponent().getClassName());
        assertEquals(1, loginPage.requestCode);

        login(10001, "13800000000");
        PlayGameActivity game = play(3);
        ShadowWebView web = web(game);
        // Game 3 maps to ".../play/3" on the game host, and the login's token is set as the sid
        // cookie for that host.
        assertEquals("http://h5.games.example/play/3", web.getLastLoadedUrl());
        assertTrue(((WebView) game.findViewById(R.id.webView)).getSettings().getUserAgentString()
                .endsWith("; WanApp/2.1.6 PackageName/com.galvivex.game"));
        assertEquals("sid=token10001", CookieManager.getInstance().getCookie("http://h5.games.example"));

        // The bridge is found by its JavaScript name, and its methods are looked up by name and
        // parameter types only.
        Object bridge = web.getJavascriptInterface("wanApp");
        Method process = bridge.getClass().getMethod("process", int.class);
        process.setAccessible(true);
        Throwable[] scriptError = new Throwable[1];
        // process runs on its own thread, as calls from page script do. An exception thrown there
        // would not fail this test, so its cause is kept in scriptError and asserted after join().
        Thread script = new Thread(() -> {
            try {
                process.invoke(bridge, 30);
            } catch (ReflectiveOperationException e) {
                scriptError[0] = e.getCause();
            }
        });
        script.start();
        script.join();
        // Idling the main looper runs whatever the bridge posted to it, so the loading view is
        // hidden only after this step.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scriptError[0]);
        assertEquals(View.GONE, game.findViewById(R.id.gameLoading).getVisibility());
        Method service = bridge.getClass().getMethod("service", String.class);
        service.setAccessible(true);
        service.invoke(bridge, "http://127.0.0.1:9/kefu");
        WapActivity kefu = next(game, WapActivity.class);
        assertEquals("在线客服", kefu.getIntent().getStringExtra("title"));
        Method login = bridge.getClass().getMethod("login");
        login.setAccessible(true);
        login.invoke(bridge);
        // Advances main-looper time by 200 ms so that delayed work from the bridge's login runs;
        // the new login request uses code 4, not 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        loginPage = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginPage.intent.getComponent().getClassName());
        assertEquals(4, loginPage.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "weixin://wap/pay?prepay_id=1"));
        assertEquals("未安装微信，请选用其他支付方式或下载微信后重试", toast());

        // Back is consumed and only opens the confirm dialog; the page stays open until it is
        // answered.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("确认退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aMissingOrBadGameIdEndsThePage() {
        login(10001, "13800000000");
        assertTrue(play("abc").isFinishing());
        assertEquals("游戏编号错误", toast());
        assertTrue(play(0).isFinishing());
    }

    @Test
    public void webPageLoadsItsUrlUnderItsTitleAndBackStepsThroughHistory() {
        // The page takes its address from "url" and its title from "title".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapActivity.class)
                .putExtra("url", "http://127.0.0.1:9/a").putExtra("title", "活动");
        WapActivity wap = Robolectric.buildActivity(WapActivity.class, intent).setup().get();
        assertEquals("活动", wap.getTitle().toString());
        ShadowWebView web = web(wap);
        assertEquals("http://127.0.0.1:9/a", web.getLastLoadedUrl());

        // Links are loaded in the same view rather than handed off.
        web.getWebViewClient().shouldOverrideUrlLoading(null, "http://127.0.0.1:9/b");
        assertEquals("http://127.0.0.1:9/b", web.getLastLoadedUrl());
        // Two history entries are pushed on the shadow so the first Back has a page to return to.
        web.pushEntryToHistory("http://127.0.0.1:9/a");
        web.pushEntryToHistory("http://127.0.0.1:9/b");
        pressBack(wap);
        // The first Back goes back one page (one goBack) and keeps the page open; the second, with
        // nothing left to go back to, finishes it.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(wap.isFinishing());
        pressBack(wap);
        assertTrue(wap.isFinishing());
    }
}
