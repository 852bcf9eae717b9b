/*
 * Builds the game tab screen. initData fetches game/category, and each returned category becomes
 * one tab title plus one GameListFragment that receives the category as its apiParams argument.
 * Both lists are cleared and refilled on each successful response, and then a new adapter is set
 * on the ViewPager, which the TabLayout follows. Server errors show errmsg in a toast, and HTTP
 * failures show the status code.
 */
package com.galvivex.game.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.adapter.BaseFragmengAdapter;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.BaseFragment;
import com.galvivex.game.bean.GameCategory;
import com.galvivex.game.bean.ResultBean;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 动态Tab
 */
public class GameFragment extends BaseFragment  {
    @Bind(R.id.tab_layout)
    TabLayout mLayoutTab;
    @Bind(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Kept index-aligned with fragmentList: entry i of each comes from category i.
     */
    protected ArrayList<String> titleList = new ArrayList<>();
    protected ArrayList<Fragment> fragmentList = new ArrayList<>();
    protected BaseFragmengAdapter adapter;

    @Override
    protected String getTitle() {
        return this.getString(R.string.main_tab_name_game);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dynamic_tab;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mLayoutTab.setTabMode(TabLayout.MODE_FIXED);
        // The true flag makes the tabs refresh when the pager's adapter or its data changes. This
        // is how tabs appear after the request completes.
        mLayoutTab.setupWithViewPager(viewPager, true);
        mLayoutTab.setTabsFromPagerAdapter(adapter);
        mLayoutTab.setSaveEnabled(true);
    }

    @Override
    protected void initData() {
        ApiHttpClient.get("game/category", new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //解析json
                Type type = new TypeToken<ResultBean<GameCategory[]>>(){}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Gson returns null for an empty body, and then nothing changes; an OK result
                // without data gives no tabs.
                ResultBean<GameCategory[]> resultBean = gsonBuilder.create().fromJson(new String(responseBody), type);
                if (resultBean != null && resultBean.isOk()) {
                    // 遍历结果集
                    GameCategory[] category = resultBean.getData();
                    titleList.clear();
                    fragmentList.clear();
                    // A null data array skips the loop, so the pager gets an adapter with no
                    // pages.
                    for(int i = 0; category != null && i < category.length; i++) {
                        titleList.add(category[i].getTitle());
                        // 不同的标签切换相应的fragment
                        GameListFragment fragment = new GameListFragment();
                        Bundle bundle = new Bundle();
                        // GameCategory must be Serializable to be stored this way. "apiParams" is
                        // the key under which each tab fragment receives its category.
                        bundle.putSerializable("apiParams", category[i]);
                        fragment.setArguments(bundle);
                        fragmentList.add(fragment);
                    }
                    // The child fragment manager is used because the pages are nested inside this
                    // fragment.
                    adapter = new BaseFragmengAdapter(getChildFragmentManager(), titleList, fragmentList);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (resultBean != null) {
                    GameFragment.this.showToast(resultBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the status code is shown; the body and the error are dropped.
                GameFragment.this.showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
