/*
 * Checks the search page end to end with canned answers from the test server. The query is typed
 * into the SearchView and sent by the search button. The "game/search" answer then fills the
 * RecyclerView, and a row's button opens PlayGameActivity with that game's id. A second search
 * that gets an empty array shows the empty notice and hides the list. Each answer is set before
 * its search, because the button click is what sends the request.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.galvivex.game.improve.main.PlayGameActivity;
import com.galvivex.game.improve.main.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTest {

    @Test
    public void searchFillsRowsOrShowsTheEmptyNotice() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.game_list);
        server.ok("game/search", games("仙侠奇缘"));
        search(search, "仙侠");
        // The answer arrives asynchronously, so the item count is polled instead of read right
        // away.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The server records the decoded query, so the Chinese name compares as plain text.
        assertEquals("game/search?name=仙侠", server.last("game/search").part);
        View row = row(rows, 0);
        assertEquals("仙侠奇缘", ((TextView) row.findViewById(R.id.game_name)).getText().toString());
        row.findViewById(R.id.view_btn).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), play.getComponent().getClassName());
        // The gameId extra must be the id the games helper gave the only row, 1.
        assertEquals(1, play.getIntExtra("gameId", 0));

        server.ok("game/search", "[]");
        search(search, "无此游戏");
        waitFor(() -> search.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());
    }

    static void search(SearchActivity search, String name) {
        ((SearchView) search.findViewById(R.id.view_searcher)).setQuery(name, false);
        search.findViewById(R.id.search_btn).performClick();
    }

    /** The view of row position, bound through the list's adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView rows, int position) {
        // A fresh holder is created and bound through the adapter, so the row can be checked even
        // when the RecyclerView has laid out no children in the test.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
