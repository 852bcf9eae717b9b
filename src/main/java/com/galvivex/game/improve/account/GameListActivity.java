/*
 * Shows the signed-in user's games in a pull-to-refresh list. initView builds a SimpleAdapter over
 * a list of maps and wires the pull gesture to initData. initData fetches user/games, rebuilds the
 * maps from the response and tells the adapter to redraw. Each row shows the name, short
 * description and last play time, loads its icon from a URL, and has a play button that opens the
 * game player with that row's game id.
 */
package com.galvivex.game.improve.account;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.AccountBaseActivity;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.UserGame;
import com.galvivex.game.helper.UIHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户游戏列表
 *
 * 1. 游戏图标
 * 2. 游戏名称
 * 3. 游戏一句话描述
 * 4. 最近一次游戏时间
 * 5. 开玩按钮，直接开始游戏
 *
 *
 */

public class GameListActivity extends AccountBaseActivity {

    @Bind(R.id.game_list)
    ListView listView;

    @Bind(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;

    protected SimpleAdapter adapter;

    /**
     * Shared by the adapter and initData. Each map holds game_id, game_name, icon, last_play_time
     * and short_desc, and the whole list is rebuilt on each successful load.
     */
    ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();



    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_user_game_list;
    }

    @Override
    protected void initView() {
        // Keys in from match the view ids below by position; for example, "short_desc" fills
        // game_short_desc. No map gets a game_image entry, so that picture comes from the icon URL
        // loaded in getView.
        String[] from = {"game_name","short_desc", "last_play_time", "game_image"};
        adapter = new SimpleAdapter(this, list, R.layout.user_game_list_item, from,
                //数据项对应的子视图
                new int[]{R.id.game_name,R.id.game_short_desc, R.id.last_play_time,R.id.game_image}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Button playBtn =(Button)view.findViewById(R.id.view_btn);
                ImageView mImageView =(ImageView) view.findViewById(R.id.game_image);
                // The row's map is read again here because row views are reused. Picasso loads
                // only when the icon URL is not empty.
                Map<String,Object> item=(Map<String, Object>) getItem(position);
                String iconImage=(String)item.get("icon");
                //异步加载icon图片
                if(!TextUtils.isEmpty(iconImage))
                Picasso.with(getApplicationContext())
                        .load(iconImage)
                        .into(mImageView);
                // A new listener is set each time the row is bound, and it looks up the item by
                // position when clicked, so it opens the game shown in that row.
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String,Object> item=(Map<String, Object>) getItem(position);
                        int gameId = (int) item.get("game_id");
                        //玩游戏
                        UIHelper.playGame(GameListActivity.this,gameId);

                    }
                });

                return view;
            }
        };
        listView.setAdapter(adapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pulling down runs initData again, which turns the spinner back on.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The spinner is turned off in onFinish, which runs after both success and failure.
        mRefreshLayout.setRefreshing(true);
        ApiHttpClient.get("user/games", new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                mRefreshLayout.setRefreshing(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Type type = new TypeToken<ResultBean<UserGame[]>>() {}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                ResultBean<UserGame[]> result = gsonBuilder.create().fromJson(new String(response),type);
                if(result.isOk()){
                    UserGame[] gameArray =result.getData();
                    // The list is cleared only after a successful response, so a failed refresh
                    // keeps the old rows.
                    list.clear();
                    for(int i=0;i<gameArray.length;i++){
                        UserGame item=gameArray[i];
                        HashMap<String ,Object> map = new HashMap<String ,Object>();
                        map.put("game_id",item.getGameId());
                        map.put("game_name",item.getGame().getName());
                        map.put("icon",item.getGame().getIcon());
                        map.put("last_play_time",item.getLastPlayTime());
                        map.put("short_desc",item.getGame().getShortTitle());
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    //提示错误
                    showToast(result.getErrmsg());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // A failure shows the HTTP status code in a toast.
                showToast("请求接口失败:"+statusCode);
            }
        });
    }

}
