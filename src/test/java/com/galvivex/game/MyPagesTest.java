/*
 * Covers the logged-in pages: claiming a gift from the gift tab, the my-games, my-gifts and trades
 * lists, and the me tab's menu. Requests made after login must carry the session cookie, a played
 * game reopens by its id, a gift code is copied to the clipboard trimmed, and trade rows are
 * coloured by status. The last menu entry shows the cache size and clears it.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivex.game.improve.account.GameListActivity;
import com.galvivex.game.improve.account.LoginActivity;
import com.galvivex.game.improve.account.TradeListActivity;
import com.galvivex.game.improve.account.UserGiftActivity;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.improve.main.PlayGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class MyPagesTest extends AppTest {

    /** Row position of the list with that id, made by the list's own adapter. */
    static View row(View root, int listId, int position) {
        ListView list = (ListView) root.findViewById(listId);
        // Passing null as convertView makes the adapter inflate a fresh row, so clicks on it run
        // the adapter's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void loggedInRequestsCarryTheCookieAndAGiftIsClaimed() throws Exception {
        // login() leaves the cookie sid=token10001, which both the list request and the claim must
        // send.
        login(10001, "13800000000");
        server.ok("gift", "[{\"id\":7,\"title\":\"新手礼包\",\"icon\":\"http://127.0.0.1:9/g.png\",\"body\":\"金币\",\"remain_cnt\":5}]")
                .ok("gift/exchange", "null");
        MainActivity main = launchMain();
        click(main, R.id.nav_item_gift);
        Fragment gift = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        waitFor(() -> count(gift, R.id.gift_list) == 1);
        assertEquals("sid=token10001", server.last("gift").cookie);

        // Tapping the row's button claims gift 7 and posts its id.
        row(gift.getView(), R.id.gift_list, 0).findViewById(R.id.view_btn).performClick();
        waitFor(() -> "领取成功，请在我的礼包中查看。".equals(toast()));
        assertEquals("7", server.last("gift/exchange").param("id"));
        assertEquals("sid=token10001", server.last("gift/exchange").cookie);
    }

    @Test
    public void myGamesPlayAgainMyGiftsCopyTheCodeAndTradesColourTheirStatus() throws Exception {
        login(10001, "13800000000");
        // Each list answer is queued first; the game object is embedded by stripping the array
        // brackets from the games() output.
        server.ok("user/games", "[{\"game_id\":3,\"game\":" + games("斩魔录").replaceAll("^\\[|\\]$", "") + ",\"last_play_time\":\"昨天\"}]")
                .ok("gift/user", "[{\"zid\":1,\"gift\":{\"id\":7,\"title\":\"新手礼包\",\"icon\":\"http://127.0.0.1:9/g.png\",\"body\":\"金币\"},\"code\":\" CODE-42 \"}]")
                .ok("user/trades", "[{\"trade_no\":\"T1\",\"amount\":\"6.00\",\"trade_status\":12,\"status_text\":\"已支付\",\"created_at\":\"今天\"},"
                        + "{\"trade_no\":\"T2\",\"amount\":\"1.00\",\"trade_status\":11,\"status_text\":\"失败\",\"created_at\":\"今天\"}]");

        GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
        waitFor(() -> ((ListView) games.findViewById(R.id.game_list)).getCount() == 1);
        row(games.getWindow().getDecorView(), R.id.game_list, 0).findViewById(R.id.view_btn).performClick();
        // The play button passes the game_id field, 3, as the gameId extra, not the nested game's
        // id of 1.
        assertEquals(3, next(games, PlayGameActivity.class).getIntent().getIntExtra("gameId", 0));

        UserGiftActivity gifts = Robolectric.buildActivity(UserGiftActivity.class).setup().get();
        waitFor(() -> ((ListView) gifts.findViewById(R.id.gift_list)).getCount() == 1);
        row(gifts.getWindow().getDecorView(), R.id.gift_list, 0).findViewById(R.id.view_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The code was sent with surrounding spaces and must be copied trimmed.
        assertEquals("CODE-42", clipboard.getText().toString());

        TradeListActivity trades = Robolectric.buildActivity(TradeListActivity.class).setup().get();
        waitFor(() -> ((ListView) trades.findViewById(R.id.trade_list)).getCount() == 2);
        View root = trades.getWindow().getDecorView();
        // Here status 12 shows in the primary colour and status 11 in red.
        TextView paid = (TextView) row(root, R.id.trade_list, 0).findViewById(R.id.trade_status);
        TextView failed = (TextView) row(root, R.id.trade_list, 1).findViewById(R.id.trade_status);
        assertEquals("已支付", paid.getText().toString());
        assertEquals(trades.getResources().getColor(R.color.colorPrimary), paid.getCurrentTextColor());
        assertEquals(trades.getResources().getColor(R.color.colorRed), failed.getCurrentTextColor());
    }

    @Test
    public void meMenuAsksForLoginOpensAccountPagesAndClearsTheCache() throws Exception {
        MainActivity main = launchMain();
        File webCache = new File(main.getCacheDir(), "org.chromium.android_webview");
        // mkdirs is needed because the WebView cache folder does not exist in a fresh test app.
        webCache.mkdirs();
        // the cache size counts these three folders, and clearing empties each of them
        File[] cached = {webCache, main.getFilesDir(), main.getExternalCacheDir()};
        for (File folder : cached) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "page"))) {
                // 1024 bytes in each of three folders gives the 3.00KB shown in the menu.
                out.write(new byte[1024]);
            }
        }
        click(main, R.id.nav_item_me);
        View me = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // While logged out, the first menu entry asks for login through a page started for a
        // result.
        row(me, R.id.user_menu, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login(10001, "13800000000");
        // After login the same entry opens the games list instead.
        row(me, R.id.user_menu, 0).performClick();
        next(main, GameListActivity.class);

        ListView menu = (ListView) me.findViewById(R.id.user_menu);
        // The cache entry is the last menu row, found from the adapter count.
        int last = menu.getAdapter().getCount() - 1;
        String before = ((TextView) row(me, R.id.user_menu, last).findViewById(R.id.name)).getText().toString();
        assertEquals("清除缓存(3.00KB)", before);
        row(me, R.id.user_menu, last).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog clears the cache; idling runs what the click posted before the
        // toast and label are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存清除成功", toast());
        String after = ((TextView) row(me, R.id.user_menu, last).findViewById(R.id.name)).getText().toString();
        // After clearing, the size reads 0KB without decimals, unlike the 3.00KB before.
        assertEquals("清除缓存(0KB)", after);
        for (File folder : cached) {
            // The folders themselves remain; only their contents are removed.
            assertEquals(0, folder.list().length);
        }
    }
}
