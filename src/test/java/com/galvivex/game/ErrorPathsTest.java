/*
 * Checks how screens react to server failures. An errcode answer shows its errmsg as a toast, and
 * an HTTP error shows its status while the earlier search results stay in place. An OK answer with
 * no data field, or with an empty body, leaves the game category pages and the gift list empty.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.improve.main.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorPathsTest extends AppTest {

    @Test
    public void nonZeroErrcodeShowsItsErrmsg() throws Exception {
        server.error("gift", "礼包服务维护中");
        // Opening the gift tab issues the gift request that receives the error answer.
        launchMain().findViewById(R.id.nav_item_gift).performClick();
        waitFor(() -> "礼包服务维护中".equals(toast()));
    }

    @Test
    public void httpFailureShowsItsStatusAndKeepsTheList() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.game_list);
        server.ok("game/search", games("仙侠奇缘", "仙侠情缘"));
        SearchTest.search(search, "仙侠");
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // Status 500 with a plain body: the toast names the status and the two earlier rows
        // remain.
        server.answer("game/search", 500, "server error", null);
        SearchTest.search(search, "仙侠奇缘");
        waitFor(() -> "请求接口失败:500".equals(toast()));
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void anOkAnswerWithoutDataOrAnEmptyBodyLeavesTheListsEmpty() throws Exception {
        server.answer("game/category", 200, "{\"errcode\":0,\"errmsg\":\"\"}", null).answer("gift", 200, "", null);
        MainActivity main = launchMain();
        click(main, R.id.nav_item_game);
        Fragment game = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ViewPager pages = (ViewPager) game.getView().findViewById(R.id.viewPager);
        // The pager's adapter appears only after the category answer is handled, so waiting for it
        // orders the check.
        waitFor(() -> pages.getAdapter() != null);
        assertEquals(0, pages.getAdapter().getCount());

        click(main, R.id.nav_item_gift);
        Fragment gift = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) gift.getView().findViewById(R.id.layout_swipe_refresh);
        // Waiting for both the request and the end of refreshing shows the empty answer was
        // handled, not still pending.
        waitFor(() -> server.last("gift") != null && !refresh.isRefreshing());
        assertEquals(0, count(gift, R.id.gift_list));
    }
}
