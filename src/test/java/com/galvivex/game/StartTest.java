/*
 * Covers the splash screen's two paths into MainActivity. With no cached splash config, the splash
 * shows its version line and then opens MainActivity with the home tab and HomeFragment. With a
 * config cached in ACache, it shows a banner of the cached images and a skip countdown, and
 * skipping moves on. Meanwhile the "apk/splash-v2" answer from the server replaces the cached
 * config for the next start.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.galvivex.game.fragment.HomeFragment;
import com.galvivex.game.improve.main.MainActivity;

import org.junit.Test;
import com.youth.banner.Banner;

import org.afinal.simplecache.ACache;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionThenMainOnHomeTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v2.1.6 © gamesite.example", ((TextView) splash.findViewById(R.id.version)).getText().toString());

        // One second of app time lets the splash's delayed move to MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MainActivity main = next(splash, MainActivity.class);
        // Idling commits MainActivity's fragment transaction before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.nav_item_home).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
    }

    @Test
    public void cachedSplashShowsBannerAndCountdownSkipGoesOnAndNextSplashIsCached() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Two cached images, kept for 60 seconds; the server offers a different one-image config
        // so the refresh can be told apart.
        cache.put("splash", "{\"list\":[{\"image\":\"http://127.0.0.1:9/s1.png\",\"target\":\"\"},"
                + "{\"image\":\"http://127.0.0.1:9/s2.png\",\"target\":\"\"}],\"timeout\":60}", 60);
        server.ok("apk/splash-v2", "{\"list\":[{\"image\":\"http://127.0.0.1:9/next.png\",\"target\":\"\"}],\"timeout\":60}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Banner banner = (Banner) splash.findViewById(R.id.splash_banner);
        // The Banner's first child is its ViewPager, and its 2 pages match the two cached images.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        TextView skip = (TextView) splash.findViewById(R.id.start_skip_count_down);
        // Allows 10 or 9 because the countdown may already have ticked once, with or without a
        // space before the label; the actual text is the failure message.
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("(10|9)s ?跳过"));

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        next(splash, MainActivity.class);
        // String.valueOf turns a missing entry into "null", so contains() can be polled without a
        // NullPointerException until the new config is stored.
        waitFor(() -> String.valueOf(cache.getAsString("splash")).contains("next.png"));
    }
}
