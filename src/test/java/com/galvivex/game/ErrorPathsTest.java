package com.galvivex.game;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.galvivex.game.improve.main.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorPathsTest extends AppTest {

    @Test
    public void nonZeroErrcodeShowsItsErrmsg() throws Exception {
        server.error("gift", "礼包服务维护中");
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

        server.answer("game/search", 500, "server error", null);
        SearchTest.search(search, "仙侠奇缘");
        waitFor(() -> "请求接口失败:500".equals(toast()));
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
