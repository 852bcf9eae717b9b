/*
 * Drives the home tab end to end: queued answers fill the banner, the played-games row and the
 * four child pages (hot, newly opened, articles, servers), then banner taps and scrolling are
 * checked. The first banner target names an activity and, while logged out, only shows a login
 * prompt; the second is a URL opened in WapActivity. Scrolling to the bottom loads hot games page
 * by page until an empty page ends the list.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvivex.game.fragment.HomeFragment;
import com.galvivex.game.fragment.home.HomeArticleFragment;
import com.galvivex.game.fragment.home.HomeGameHotFragment;
import com.galvivex.game.fragment.home.HomeGameOpendFragment;
import com.galvivex.game.fragment.home.HomeServerFragment;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.improve.main.WapActivity;
import com.galvivex.game.view.PersonalScrollView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Shadows;

public class HomeTest extends AppTest {

    @Test
    public void homeFillsBannerPlayedGamesPagesAndLoadsMoreHotGames() throws Exception {
        // Hot games are queued per page, two, then one, then none, so each load-more adds rows
        // until page 3 comes back empty; replaceAll strips the array brackets to embed a single
        // game object.
        server.ok("home", "{\"banner\":[{\"image\":\"http://127.0.0.1:9/b1.png\",\"target\":\"com.galvivex.game.improve.account.GameListActivity\"},"
                + "{\"image\":\"http://127.0.0.1:9/b2.png\",\"target\":\"https://127.0.0.1:9/page\"}],\"games\":[],\"history_games\":" + games("历史游戏") + "}")
                .ok("home/hot-games?page=1", games("热门一", "热门二"))
                .ok("home/hot-games?page=2", games("热门三"))
                .ok("home/hot-games?page=3", "[]")
                .ok("home/opend-games", games("新游一"))
                .ok("article", "[{\"title\":\"活动\",\"info\":\"i\",\"image\":\"http://127.0.0.1:9/a.png\",\"url\":\"http://127.0.0.1:9/a\"}]")
                .ok("server", "[{\"name\":\"1服\",\"game\":" + games("区服游戏").replaceAll("^\\[|\\]$", "") + "}]");
        MainActivity main = launchMain();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Kept in a variable because the hot page is counted again after each scroll.
        Fragment hot = child(home, HomeGameHotFragment.class);
        waitFor(() -> count(home, R.id.history_game) == 1 && count(hot, R.id.game_list) == 2
                && count(child(home, HomeGameOpendFragment.class), R.id.game_list) == 1
                && count(child(home, HomeArticleFragment.class), R.id.game_list) == 1
                && count(child(home, HomeServerFragment.class), R.id.game_list) == 1);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.history_game_layout).getVisibility());

        // The banner's first child is its ViewPager, whose pages are clicked directly.
        ViewPager bannerPages = (ViewPager) ((Banner) home.getView().findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, bannerPages.getAdapter().getCount());
        bannerPages.getChildAt(0).performClick();
        assertEquals("请登录后操作", toast());
        // While logged out, the activity target is refused and nothing is started.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        bannerPages.getChildAt(1).performClick();
        assertEquals("https://127.0.0.1:9/page", next(main, WapActivity.class).getIntent().getStringExtra("url"));

        PersonalScrollView scroll = (PersonalScrollView) home.getView().findViewById(R.id.sv_container);
        // Scrolling far past the content clamps at the bottom, which triggers the load-more
        // listener.
        scroll.scrollTo(0, 100000);
        waitFor(() -> count(hot, R.id.game_list) == 3);
        // Returning to the top first makes the next scrollTo a real change, since scrolling to the
        // current position fires no scroll event.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // the empty page 3 ends the list (its errmsg, empty here, is shown), then the bottom only says so
        waitFor(() -> "".equals(toast()));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // Once the end is reached, the bottom only shows a notice and adds no rows.
        assertEquals("没有更多游戏了", toast());
        assertEquals(3, count(hot, R.id.game_list));
    }

    /**
     * Returns the first child fragment of that type inside the home fragment, failing the test
     * when none is attached.
     */
    static Fragment child(HomeFragment home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
