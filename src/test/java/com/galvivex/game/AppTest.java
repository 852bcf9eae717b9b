package com.galvivex.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvivex.game.bean.User;
import com.galvivex.game.helper.AccountHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh TestServer behind api.url and no logged-in user for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
        // AccountHelper keeps its instance in a static field, which outlives one test's application.
        Field instances = AccountHelper.class.getDeclaredField("instances");
        instances.setAccessible(true);
        instances.set(null, null);
        AccountHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting the network threads answer, until condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Logs the user in the way LoginActivity does, with the cookie from a Set-Cookie header. */
    protected static void login(long userId, String name) {
        User user = new com.google.gson.Gson().fromJson(
                "{\"user_id\":" + userId + ",\"user_name\":\"" + name + "\"}", User.class);
        AccountHelper.login(user, new Header[]{new BasicHeader("Set-Cookie", "sid=token" + userId + "; Path=/")});
    }

    /** Creates the activity the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getName() + " but got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
