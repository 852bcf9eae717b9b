package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.galvivex.game.fragment.HomeFragment;
import com.galvivex.game.improve.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionThenMainOnHomeTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v2.1.6 © gamesite.example", ((TextView) splash.findViewById(R.id.version)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        MainActivity main = next(splash, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.nav_item_home).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
    }
}
