/*
 * Shows a list of gift entries fetched from gift/user in a pull-to-refresh list, and lets each
 * entry's code be copied to the clipboard. initView builds a SimpleAdapter over the shared list of
 * maps and hooks the swipe gesture to initData. initData sends the request, turns each returned
 * UserGift into a map and tells the adapter to redraw. The list field is the data that the
 * adapter, the request callback and the copy buttons all read, so it is cleared and refilled in
 * place rather than replaced.
 */
package com.galvivex.game.improve.account;

import android.content.ClipboardManager;
import android.content.Context;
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
import com.galvivex.game.bean.UserGift;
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
 * 用户的礼包列表
 */
public class UserGiftActivity extends AccountBaseActivity {
    @Bind(R.id.gift_list)
    ListView listView;
    /**
     * Built in initView; the request callback in initData calls notifyDataSetChanged on it, so it
     * must exist by the time a response arrives.
     */
    protected SimpleAdapter adapter;
    /**
     * Rows shown by the adapter; onSuccess fills each map with the keys id, name, icon, content
     * and code.
     */
    ArrayList<Map<String, Object>> list = new ArrayList<>();
    @Bind(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.gift_tab_list;
    }

    @Override
    protected void initView() {
        // The from and to arrays pair by index, so "name" goes to R.id.name and "content" goes to
        // R.id.content.
        adapter = new SimpleAdapter(this,
                list,
                R.layout.user_gift_list_item,
                new String[]{"name", "game_image", "remain_cnt", "content"},
                new int[]{R.id.name, R.id.game_image, R.id.remain_cnt, R.id.content}
        ) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView fills the text fields from the row map first; the icon and button
                // are then adjusted on the returned view, which may be a recycled one.
                View view = super.getView(position, convertView, parent);
                final Button useBtn = (Button) view.findViewById(R.id.view_btn);
                final ImageView mGiftIcon = (ImageView) view.findViewById(R.id.game_image);
                final Map<String, Object> item = (Map<String, Object>) getItem(position);
                String iconImage = (String) item.get("icon");
                // An empty or missing icon URL skips the image load.
                if (!TextUtils.isEmpty(iconImage)) {
                    Picasso.with(getApplicationContext()).load(iconImage).into(mGiftIcon);
                }
                // The text and listener are set on every call because a recycled row view still
                // carries the previous row's settings.
                useBtn.setText("复 制");
                useBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the code from the row at the captured position when the button is
                        // clicked, and copies it with surrounding spaces trimmed.
                        final String code = (String) list.get(position).get("code");
                        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(code.trim());
                        showToast("复制成功，请在游戏中粘贴使用");
                    }
                });
                return view;
            }
        };

        listView.setAdapter(adapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh reruns the same request as the first load.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The spinner is shown before the request is sent; onFinish hides it after either success
        // or failure.
        mRefreshLayout.setRefreshing(true);
        ApiHttpClient.get("gift/user", new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                mRefreshLayout.setRefreshing(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The anonymous TypeToken subclass keeps the generic type ResultBean<UserGift[]>,
                // so Gson can build the nested array.
                Type type = new TypeToken<ResultBean<UserGift[]>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                ResultBean<UserGift[]> resultBean = gsonBuilder.create().fromJson(new String(response), type);
                // Only an ok result replaces the rows; otherwise the old rows stay and the
                // server's errmsg is shown.
                if (resultBean.isOk()) {
                    UserGift[] gifts = resultBean.getData();
                    // Clearing first keeps repeated refreshes from appending duplicates: fetching
                    // 3 gifts twice still leaves 3 rows.
                    list.clear();
                    for (int i = 0; i < gifts.length; i++) {
                        UserGift userGift = gifts[i];
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", userGift.getZid());
                        map.put("name", userGift.getGift().getTitle());
                        map.put("icon", userGift.getGift().getIcon());
                        map.put("content", userGift.getGift().getBody());
                        map.put("code", userGift.getCode());
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(resultBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The HTTP status code is appended to the message, and the existing rows are kept.
                showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
