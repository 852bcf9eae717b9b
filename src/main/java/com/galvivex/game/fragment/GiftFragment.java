/*
 * Shows the gift list. initData loads gift, turns each Gift into a map keyed for SimpleAdapter,
 * and refreshes the ListView, and pull-to-refresh reruns the same load. Each row's button claims
 * its gift through getCode, which requires a login and posts the gift id to gift/exchange. A
 * progress indicator shows until that request ends. The spinner and progress states are cleared in
 * onFinish, so they end on success and failure alike.
 */
package com.galvivex.game.fragment;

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
import com.galvivex.game.base.BaseFragment;
import com.galvivex.game.bean.Gift;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.helper.AccountHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftFragment extends BaseFragment {
    @Bind(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.gift_list)
    ListView listview;

    /**
     * Rows as maps. The keys id and icon are read in getView, and the rest are bound through
     * SimpleAdapter's from/to arrays.
     */
    protected ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    protected SimpleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.gift_tab_list;
    }

    @Override
    protected String getTitle() {
        return this.getString(R.string.main_tab_name_gift);
    }

    @Override
    protected void initView(View view) {
        //生成适配器的Item和动态数组对应的元素
        adapter = new SimpleAdapter(
                getActivity(),
                list,
                R.layout.gift_list_item,
                new String[]{"name", "game_image", "remain_cnt", "content"},
                new int[]{R.id.name, R.id.game_image, R.id.remain_cnt, R.id.content}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView does the from/to binding and reuses convertView. The extra work
                // below runs on every bind.
                View view = super.getView(position, convertView, parent);
                Button useBtn = (Button) view.findViewById(R.id.view_btn);
                ImageView mGiftIcon = (ImageView) view.findViewById(R.id.game_image);
                // An empty or null URL cancels a recycled row's pending load of the previous
                // row's icon.
                String iconImage = (String) ((Map<String, Object>) getItem(position)).get("icon");
                if (!TextUtils.isEmpty(iconImage)) {
                    Picasso.with(getContext())
                            .load(iconImage)
                            .into(mGiftIcon);
                } else {
                    Picasso.with(getContext()).cancelRequest(mGiftIcon);
                }
                useBtn.setText("领取");
                useBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is captured per bind, so the click claims the row shown at bind
                        // time. The stored id must be an Integer for the cast, and a null id
                        // throws on unboxing.
                        int giftId = (Integer) list.get(position).get("id");
                        getCode(giftId);
                    }
                });
                return view;
            }
        };
        //添加并且显示
        listview.setAdapter(adapter);

        // 添加下拉刷新
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reruns the full load, so a pull replaces the list rather than appending to it.
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Set before the request so the spinner also shows on the first load, not only after a
        // pull. onFinish turns it off.
        mRefreshLayout.setRefreshing(true);
        ApiHttpClient.get("gift", new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                mRefreshLayout.setRefreshing(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //解析json
                Type type = new TypeToken<ResultBean<Gift[]>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                ResultBean<Gift[]> dataResult = gsonBuilder.create().fromJson(new String(responseBody), type);
                if (dataResult != null && dataResult.isOk()) {
                    Gift[] datas = dataResult.getData();
                    // The list is cleared only after a successful parse, so a failed or error
                    // response leaves the old rows on screen.
                    list.clear();
                    for (int i = 0; datas != null && i < datas.length; i++) {
                        Gift data = datas[i];
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", data.getId());
                        map.put("name", data.getTitle());
                        map.put("remain_cnt", data.getRemainCnt());
                        map.put("icon", data.getIcon());
                        map.put("content", data.getBody());
                        list.add(map);
                    }
                    // SimpleAdapter holds this same list object, so notifying it is enough to
                    // redraw the rows.
                    adapter.notifyDataSetChanged();
                } else if (dataResult != null) {
                    GiftFragment.this.showToast(dataResult.getErrmsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                GiftFragment.this.showToast("请求接口失败:" + statusCode);
            }
        });
    }

    /**
     * 领取礼包
     */
    protected void getCode(int giftId) {
        // Checked before any request: a guest only gets a toast, and no progress indicator is
        // shown.
        if (!AccountHelper.isLogin()) {
            showToast("请登录后领取！");
        } else {
            showProgress(true);
            RequestParams params = new RequestParams();
            params.put("id", giftId);
            ApiHttpClient.post("gift/exchange", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the indicator shown before the post
                    // is closed either way.
                    showProgress(false);
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    //解析json
                    Type type = new TypeToken<ResultBean>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    ResultBean resultBean = gsonBuilder.create().fromJson(new String(responseBody), type);
                    if (resultBean != null && resultBean.isOk()) {
                        GiftFragment.this.showToast("领取成功，请" + "在我的礼包中查看。");
                    } else if (resultBean != null) {
                        GiftFragment.this.showToast(resultBean.getErrmsg());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    GiftFragment.this.showToast("请求接口失败:" + statusCode);
                }
            });
        }
    }
}
