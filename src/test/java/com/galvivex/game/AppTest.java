package com.galvivex.game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.galvivex.game.bean.User;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.helper.AccountHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh TestServer behind api.url and no logged-in user for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TestServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server.
        server = new TestServer();
        // AccountHelper keeps its instance in a static field, which outlives one test's application.
        Field instances = AccountHelper.class.getDeclaredField("instances");
        // The field name must match AccountHelper's. It is cleared before init so each test starts
        // logged out on the fresh application.
        instances.setAccessible(true);
        instances.set(null, null);
        AccountHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with real time, while the network threads answer,
     * until condition holds (15 s at most).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms give the 15 s limit. The real sleep lets network threads answer, and
        // the idle moves the looper clock by the same amount.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Taps the view with that id and runs what the tap posted (ButterKnife takes the next tap only then). */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JSON array of games named so, with ids 1, 2, ... */
    protected static String games(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            // Names go in unescaped, so they must hold no quote or backslash.
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"name\":\"").append(names[i])
                    .append("\",\"short_title\":\"t\",\"icon\":\"http://127.0.0.1:9/i.png\",\"user_cnt\":\"1万人在玩\",\"star\":4}");
        }
        return json.append("]").toString();
    }

    /** MainActivity as the splash starts it, with its first tab shown. */
    protected static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Item count of the RecyclerView or ListView with that id in the fragment's view. */
    protected static int count(Fragment fragment, int id) {
        View list = fragment.getView().findViewById(id);
        // Any other view type fails the AdapterView cast.
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((AdapterView<?>) list).getAdapter().getCount();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs action, which must end the process through System.exit; the exit is stopped there. */
    protected static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so restoring the previous manager in finally
            // still works.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the SecurityException catch lets through.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            // the process would have ended here
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Logs the user in the way LoginActivity does, with the cookie from a Set-Cookie header. */
    protected static void login(long userId, String name) {
        User user = new com.google.gson.Gson().fromJson(
                "{\"user_id\":" + userId + ",\"user_name\":\"" + name + "\"}", User.class);
        // The cookie becomes sid=token plus the id, for example sid=token10001.
        AccountHelper.login(user, new Header[]{new BasicHeader("Set-Cookie", "sid=token" + userId + "; Path=/")});
    }

    /** Creates the activity the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails if nothing was started or a different class was started.
        assertTrue("expected " + type.getName() + " but got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
