/*
 * Tests the bottom bar of MainActivity and the content of the game and gift tabs. tab() taps a nav
 * item, idles so the fragment swap commits, checks that the item is selected and returns the
 * fragment now in main_container. The first test goes through every tab's title, checks that the
 * search action is missing on the me tab, opens search from home, and makes a re-tap of home send
 * another "home" request. It ends with Back, where the first press only shows a toast and the
 * second ends the app. The others set server answers before launching, then poll until the lists
 * fill.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivex.game.fragment.GameFragment;
import com.galvivex.game.fragment.GiftFragment;
import com.galvivex.game.fragment.HomeFragment;
import com.galvivex.game.fragment.UserFragment;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.improve.main.SearchActivity;

import org.junit.Test;

public class TabsTest extends AppTest {

    private static Fragment tab(MainActivity main, int navItem) {
        main.findViewById(navItem).performClick();
        // Without idling, findFragmentById could still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(navItem).isSelected());
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void bottomBarSwapsTabsWithTitlesMenusReselectAndBack() throws Exception {
        MainActivity main = launchMain();
        TextView title = (TextView) main.findViewById(R.id.actionbar_textview);
        assertTrue(tab(main, R.id.nav_item_game) instanceof GameFragment);
        assertEquals("游戏", title.getText().toString());
        assertTrue(tab(main, R.id.nav_item_gift) instanceof GiftFragment);
        assertEquals("礼包", title.getText().toString());
        assertTrue(tab(main, R.id.nav_item_me) instanceof UserFragment);
        assertEquals("我的", title.getText().toString());
        // On the me tab the search action is not in the view tree at all, not just hidden.
        assertNull(main.findViewById(R.id.search));
        assertTrue(tab(main, R.id.nav_item_home) instanceof HomeFragment);

        main.findViewById(R.id.search).performClick();
        next(main, SearchActivity.class);

        // Home is already the selected tab here, so this counts a re-selection, which must load
        // the home data again.
        int homeLoads = requests("home");
        tab(main, R.id.nav_item_home);
        waitFor(() -> requests("home") > homeLoads);

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出188wan游戏", toast());
        assertFalse(main.isFinishing());
        // The second press inside the toast's window is expected to end the app, which assertExits
        // catches.
        assertExits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void gameTabMakesATabPerCategoryListingItsGames() throws Exception {
        // Each ok() returns the server, so answers can be chained; the per-category parts match
        // exactly before the server's query-less fallback is tried.
        server.ok("game/category", "[{\"id\":1,\"title\":\"角色\"},{\"id\":2,\"title\":\"休闲\"}]")
                .ok("game/list?category_id=1", games("角色一", "角色二"))
                .ok("game/list?category_id=2", games("休闲一"));
        Fragment game = tab(launchMain(), R.id.nav_item_game);
        TabLayout tabs = (TabLayout) game.getView().findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("角色", tabs.getTabAt(0).getText().toString());
        assertEquals("休闲", tabs.getTabAt(1).getText().toString());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) game.getView().findViewById(R.id.viewPager)).getAdapter();
        // Both pages must exist with views, with two rows for category 1 and one row for category
        // 2.
        waitFor(() -> pages.getItem(0).getView() != null && count(pages.getItem(0), R.id.game_list) == 2
                && pages.getItem(1).getView() != null && count(pages.getItem(1), R.id.game_list) == 1);
    }

    @Test
    public void giftTabListsGiftsAndClaimNeedsLogin() throws Exception {
        // The first gift has 5 left and the second has none; only the first row is tapped.
        server.ok("gift", "[{\"id\":7,\"title\":\"新手礼包\",\"icon\":\"http://127.0.0.1:9/g.png\",\"body\":\"金币\",\"remain_cnt\":5},"
                + "{\"id\":8,\"title\":\"豪华礼包\",\"icon\":\"http://127.0.0.1:9/g.png\",\"body\":\"钻石\",\"remain_cnt\":0}]");
        Fragment gift = tab(launchMain(), R.id.nav_item_gift);
        waitFor(() -> count(gift, R.id.gift_list) == 2);
        ListView list = (ListView) gift.getView().findViewById(R.id.gift_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.view_btn).performClick();
        // While logged out, a claim only shows the login toast and never sends "gift/exchange".
        assertEquals("请登录后领取！", toast());
        assertNull(server.last("gift/exchange"));
    }

    private int requests(String part) {
        int count = 0;
        for (TestServer.Request request : server.requests) {
            // The match is exact, so "home?x" or "home/hot-games" requests are not counted as
            // "home".
            count += request.part.equals(part) ? 1 : 0;
        }
        return count;
    }
}
