/*
 * Runs a game search screen. Pressing the search button sends the typed name as a GET to
 * game/search, and the returned games fill a list whose rows open each game's play screen.
 * queryGame's callback and the adapter share the list field, so each successful reply clears and
 * refills it before the adapter redraws. An empty reply swaps the list for an empty-result label.
 * Clearing the search text empties the list without any request.
 */
package com.galvivex.game.improve.main;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvivex.game.R;
import com.galvivex.game.adapter.RecyclerViewAdapter;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.BaseActivity;
import com.galvivex.game.bean.Game;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.helper.UIHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.game_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.view_searcher)
    protected SearchView searchView;
    @Bind(R.id.search_btn)
    protected TextView searchBtn;
    @Bind(R.id.search_goback)
    protected ImageView searchBack;
    @Bind(R.id.search_empty)
    protected TextView mSearchEmpty;

    /**
     * Shared by the adapter and queryGame. It holds Game objects, which convert casts each row
     * back to.
     */
    protected List<Object> list = new ArrayList<>();
    protected RecyclerViewAdapter mAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onBeforeSetContentLayout() {
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        actionBar.hide();
    }

    @Override
    protected void initView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        mRecyclerView.setLayoutManager(mLayoutManager);
        //设置固定大小
        mRecyclerView.setHasFixedSize(true);

        // Each row shows one Game, and its button opens the play screen for that game's id.
        mAdapter = new RecyclerViewAdapter(list) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.game_list_item;
            }

            @Override
            protected void convert(RecyclerViewAdapter.ViewHolder viewHolder, Object data, final int position) {
                final Game game = (Game) data;
                viewHolder.setText(R.id.game_name, game.getName());
                viewHolder.setText(R.id.game_short_desc, game.getShortTitle());
                viewHolder.setText(R.id.game_user, game.getUserCnt());
                viewHolder.setImage(R.id.game_image, game.getIcon());
                RatingBar mRatingBar = viewHolder.getView(R.id.game_star);
                mRatingBar.setRating(game.getStar());

                Button btn = viewHolder.getView(R.id.view_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIHelper.playGame(SearchActivity.this, game.getId());
                    }
                });

            }
        };

        //设置适配器
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        //添加分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //设置软键盘弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //设置操作按钮
        this.searchBtn.setOnClickListener(this);
        searchBack.setOnClickListener(this);

        //设置框的样式与行为
        TextView searchText = (TextView)searchView.findViewById(R.id.search_src_text);
        // The SearchView's inner text field, icon and close button are reached by their ids so
        // they can be restyled.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchView.setQueryHint("请输入游戏名称");
        searchView.requestFocus();
        //隐藏系统提交输入按钮
        searchView.setSubmitButtonEnabled(false);
        //修改放大镜图标
        ImageView searchIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.mipmap.ic_search_small);
        searchView.setIconifiedByDefault(false);

        ImageView searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setImageResource(R.mipmap.ic_close);

        //搜索框关闭监听
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            // Returning true overrides SearchView's default close handling of clearing the text
            // and collapsing.
            @Override
            public boolean onClose() {

                return true;
            }
        });
        //搜索查询
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting from the keyboard does nothing here; searches run only from the
                // search button.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // When the text becomes empty, the old results are cleared at once without a
                // request. The empty label is left as it was.
                if(s.length() < 1){
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    @OnClick({})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // Only queries longer than one character are sent, e.g. "a" is ignored and "ab"
                // searches.
                String title = searchView.getQuery().toString();
                if(title.length() >1)
                    this.queryGame(title);
                break;
            case R.id.search_goback:
                finish();
                break;
            default:
                break;
        }

    }

    private void queryGame(String title) {
        RequestParams params = new RequestParams();
        params.put("name", title);
        ApiHttpClient.get("game/search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The reply is parsed as a ResultBean holding an array of Game; the TypeToken
                // keeps that generic type for Gson.
                Type type = new TypeToken<ResultBean<Game[]>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                ResultBean<Game[]> resultBean = gson.fromJson(new String(response), type);

                if (resultBean.isOk()) {
                    Game[] games = resultBean.getData();
                    // New results replace the earlier ones rather than adding to them.
                    list.clear();
                    for(int i=0;i<games.length;i++){
                        list.add(games[i]);
                    }
                    if(list.size() < 1){
                        mSearchEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }else{
                        mSearchEmpty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A reply that is not ok shows the server's error message and keeps the
                    // current results.
                    showToast(resultBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // A failed request only shows its status code in a toast.
                showToast("请求接口失败:" + statusCode);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the search screen at once.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
