/*
 * Builds the home screen: a clickable image carousel, a horizontal strip of recently played games,
 * and four tabbed child pages inside a pull-to-refresh scroll container. initView must run first,
 * because it wires every widget, creates the tab pages and stores the refresh listener. initData
 * then fetches the home endpoint and refills the shared lists list, images and bannerDatas, which
 * the history adapter and the carousel read. Pull-to-refresh and tab reselection both reload the
 * home data and the first tab's page. When the scroll container reaches its bottom, the first
 * tab's page loads more, but only while that tab is selected.
 */
package com.galvivex.game.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.adapter.BaseFragmengAdapter;
import com.galvivex.game.adapter.RecyclerViewAdapter;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.BaseFragment;
import com.galvivex.game.bean.BannerData;
import com.galvivex.game.bean.Game;
import com.galvivex.game.bean.HomeData;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.fragment.home.HomeArticleFragment;
import com.galvivex.game.fragment.home.HomeGameHotFragment;
import com.galvivex.game.fragment.home.HomeGameOpendFragment;
import com.galvivex.game.fragment.home.HomeServerFragment;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.helper.PicassoImageLoader;
import com.galvivex.game.helper.UIHelper;
import com.galvivex.game.view.PersonalScrollView;
import com.galvivex.game.view.PersonalViewPager;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements OnTabReselectListener {

    @Bind(R.id.banner)
    Banner banner;
    @Bind(R.id.sv_container)
    PersonalScrollView sv_container;
    @Bind(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.home_tab_layout)
    TabLayout mLayoutTab;
    @Bind(R.id.homeViewPager)
    PersonalViewPager viewPager;

    @Bind(R.id.history_game_icon)
    ImageView mHistoryGameIcon;

    @Bind(R.id.history_game)
    RecyclerView mHistoryGame;

    @Bind(R.id.history_game_layout)
    LinearLayout mHistoryGameLayout;

    protected BaseFragmengAdapter adapter;
    protected RecyclerViewAdapter mAdapter;

    /**
     * These are parallel lists: titleList entry i is the title for fragmentList page i. Index 0
     * must stay HomeGameHotFragment, because refresh and load-more cast it.
     */
    protected ArrayList<String> titleList = new ArrayList<String>();
    protected ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * Backing data for the history adapter. It holds the items that convert casts to Game, and
     * initData clears and refills it in place.
     */
    protected List<Object> list = new ArrayList<Object>();


    /**
     * bannerDatas and images are filled in the same order, so a carousel position selects both the
     * image shown and its click target.
     */
    protected ArrayList<BannerData> bannerDatas = new ArrayList<>();//广告数据
    protected ArrayList<String> images = new ArrayList<>();//轮播图

    /**
     * Stored so onTabReselect can rerun the pull-to-refresh work. It stays null until initView has
     * run.
     */
    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        //广告
        banner.setImageLoader(new PicassoImageLoader());

        //点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                String target = bannerDatas.get(position).getTarget();

                Map<String, Object> params = bannerDatas.get(position).getParams();

                if (!TextUtils.isEmpty(target)) {
                    if (target.startsWith("http://") || target.startsWith("https://")) {
                        UIHelper.redirectUrl(getActivity(), target);
                    } else {
                        if (target.contains("Activity")) {//activity跳转
                            try {
                                if (target.contains("account") && !AccountHelper.isLogin()) {//未登录则提示
                                    showToast("请登录后操作");
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClassName(getContext(), target);
                                    if (params != null) {
                                        for (String key : params.keySet()) {
                                            // Each param value is cast to String. A non-string
                                            // value throws ClassCastException before startActivity
                                            // runs, so that activity is not launched.
                                            intent.putExtra(key, (String) params.get(key));
                                        }
                                    }
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                // Any failure is only printed, such as a non-string param or a
                                // class name with no matching activity.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
        banner.requestFocus();
        //start轮播
        banner.start();

        //历史游戏
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mHistoryGame.setLayoutManager(mLayoutManager);
        mHistoryGame.setHasFixedSize(true);

        // 设置适配器
        mAdapter = new RecyclerViewAdapter(list) {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.hisotry_game_item;
            }

            @Override
            protected void convert(ViewHolder viewHolder, final Object data, int position) {
                // Each item in list is cast to Game, and its button launches that game by id.
                final Game game = (Game) data;
                viewHolder.setText(R.id.game_name, game.getName());
                viewHolder.setImage(R.id.game_image, game.getIcon());

                Button btn = viewHolder.getView(R.id.view_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIHelper.playGame(getActivity(), game.getId());
                    }
                });

            }
        };
        mHistoryGame.setAdapter(mAdapter);
        mHistoryGame.setNestedScrollingEnabled(false);

        // 横向滚动时显示或隐藏历史游戏图标
        mHistoryGame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cancels any running fade or slide, so a new animation starts from the icon's
                // current state.
                mHistoryGameIcon.clearAnimation();
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int isShow = mHistoryGameIcon.getVisibility();
                // The icon appears when scrolling back toward the start within 160 px and hides
                // when scrolling forward past 160 px. With dx=-20 at offset 100 and the icon gone,
                // it fades in; with dx=15 at offset 200 and the icon visible, it slides out.
                // Checking visibility keeps an animation from restarting on every scroll event.
                if (dx < 0 && horizontalOffset <= 160 && isShow == View.GONE) {
                    Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    mHistoryGameIcon.startAnimation(in);
                    mHistoryGameIcon.setVisibility(View.VISIBLE);

                } else if (dx > 0 && horizontalOffset > 160 && isShow == View.VISIBLE) {
                    Animation out = AnimationUtils.makeOutAnimation(getContext(), false);
                    mHistoryGameIcon.startAnimation(out);
                    mHistoryGameIcon.setVisibility(View.GONE);

                }

            }
        });
        // This horizontal manager replaces the one set above, so the history strip scrolls
        // sideways, which the dx checks in the scroll listener depend on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
// 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHistoryGame.setLayoutManager(layoutManager);


        // 将指定的ViewPager设到自己关联
        mLayoutTab.setupWithViewPager(viewPager, true);
        // 为选项卡每个页面填充标题
        mLayoutTab.setTabsFromPagerAdapter(adapter);
        mLayoutTab.setSaveEnabled(true);
        titleList.add("热门");
        titleList.add("新游");
        titleList.add("活动");
        titleList.add("新服");

        // The page order must match titleList, since the adapter pairs them by index.
        fragmentList.add(new HomeGameHotFragment());
        fragmentList.add(new HomeGameOpendFragment());
        fragmentList.add(new HomeArticleFragment());
        fragmentList.add(new HomeServerFragment());

        //创建一个适配器
        adapter = new BaseFragmengAdapter(getChildFragmentManager(), titleList, fragmentList);

        // 给ViewPager设置适配器
        viewPager.setAdapter(adapter);

        //预加载的页面数
        viewPager.setOffscreenPageLimit(4);
        //设置tab模式
        mLayoutTab.setTabMode(TabLayout.MODE_FIXED);

        // tab颜色
        mLayoutTab.setBackgroundColor(getResources().getColor(R.color.white));
        mLayoutTab.setDrawingCacheBackgroundColor(getResources().getColor(R.color.version_color));

        // 阻止ViewPager的子视图获取焦点
        viewPager.setDescendantFocusability(ViewPager.FOCUS_BLOCK_DESCENDANTS);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 设置刷新时动画的颜色，可以设置4个
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the banner and history first, then asks the first tab's page to refresh.
                // The cast assumes index 0 still holds HomeGameHotFragment, and any failure there
                // is only printed.
                initData();
                try {
                    ((HomeGameHotFragment) fragmentList.get(0)).refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        sv_container.setOnScrollBottomListener(new PersonalScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                // Load-more goes only to the first tab's page. Other tabs get nothing when the
                // container reaches bottom.
                if (mLayoutTab.getSelectedTabPosition() == 0) {
                    ((HomeGameHotFragment) fragmentList.get(0)).loadMore();
                }

            }
        });


    }

    /**
     * 重复点击首页标签时, 与下拉刷新一样刷新
     */
    @Override
    public void onTabReselect() {
        // Requires initView to have run, because mRefreshListener is assigned there.
        mRefreshListener.onRefresh();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The spinner is shown before the request and cleared in onFinish, which the handler calls
        // after both success and failure.
        mRefreshLayout.setRefreshing(true);
        ApiHttpClient.get("home", new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                mRefreshLayout.setRefreshing(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // TypeToken keeps the generic argument HomeData, which a plain class literal would
                // lose to erasure, so Gson builds the data field as HomeData.
                Type type = new TypeToken<ResultBean<HomeData>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                ResultBean<HomeData> resultBean = gsonBuilder.create().fromJson(new String(response), type);
                if (resultBean.isOk()) {
                    HomeData homeData = resultBean.getData();
                    // 更新视图
                    list.clear();
                    images.clear();
                    bannerDatas.clear();

                    // With no history games the whole section is hidden. Otherwise each game is
                    // appended in the order the server sent it.
                    if (homeData.getHistoryGames().length > 0) {
                        mHistoryGameLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < homeData.getHistoryGames().length; i++) {
                            list.add(homeData.getHistoryGames()[i]);
                        }
                    } else {
                        mHistoryGameLayout.setVisibility(View.GONE);
                    }

                    // Both lists receive one entry per index, which keeps carousel position i tied
                    // to bannerDatas entry i for click handling.
                    for (int i = 0; i < homeData.getBanner().length; i++) {
                        bannerDatas.add(homeData.getBanner()[i]);
                        images.add(homeData.getBanner()[i].getImage());
                    }
                    // The carousel and the history list are redrawn only after all three lists are
                    // refilled.
                    banner.update(images);
                    mAdapter.notifyDataSetChanged();

                } else {
                    // On a server-reported error the errmsg is shown, and the lists keep their
                    // previous contents.
                    showToast(resultBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a transport failure the HTTP status code is shown, and onFinish still clears
                // the spinner.
                showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
