/*
 * Shows trades fetched from user/trades in a pull-to-refresh list. initView builds a SimpleAdapter
 * over the list field; it maps four keys to text views in each row and colours the status text by
 * a numeric status. initData fetches the trades, rebuilds list in place and then notifies the
 * adapter; a swipe calls initData again. The adapter and the request handler share this one list
 * object, so it must be cleared and refilled rather than replaced.
 */
package com.galvivex.game.improve.account;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.AccountBaseActivity;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.Trade;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeListActivity extends AccountBaseActivity {
    @Bind(R.id.trade_list)
    ListView listView;

    @Bind(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Holds the adapter's rows, one map per trade. SimpleAdapter keeps this instance, so assigning
     * a new list would not change what is displayed.
     */
    ArrayList<Map<String, Object>> list = new ArrayList<>();
    protected SimpleAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_list;
    }

    @Override
    protected void initView() {
        super.initView();
        //从list的每一项中取值的key
        String[] keyStr = new String[]{"trade_no", "status_text", "amount", "created_at"};
        //将上述的id资源文件映射给item各个小的控件
        int[] item = new int[]{R.id.trade_no, R.id.trade_status, R.id.amount, R.id.created_at};

        // keyStr[i] fills view item[i] in the row layout, so the two arrays must keep the same
        // length and order. trade_status stays in each map only for the colouring in getView.
        adapter = new SimpleAdapter(this, list, R.layout.trade_list_item, keyStr, item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tradeStatus = (TextView) view.findViewById(R.id.trade_status);
                // Each row map must hold a non-null Integer under trade_status, because unboxing
                // null throws.
                int status = (Integer) ((Map) getItem(position)).get("trade_status");

                // Status 12 uses the primary colour, 11 uses red and any other value uses the
                // overlay colour. The colour is set on every call because a recycled row view
                // would otherwise keep the previous row's colour.
                if (status == 12) {
                    tradeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (status == 11) {
                    tradeStatus.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    tradeStatus.setTextColor(getResources().getColor(R.color.black_overlay));
                }

                return view;
            }
        };
        listView.setAdapter(adapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reruns the same request as the first load.
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Turns the spinner on for loads that no swipe started; onFinish turns it off after either
        // success or failure.
        mRefreshLayout.setRefreshing(true);
        ApiHttpClient.get("user/trades", new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                mRefreshLayout.setRefreshing(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Type type = new TypeToken<ResultBean<Trade[]>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();

                ResultBean<Trade[]> resultBean = gsonBuilder.create().fromJson(new String(response), type);
                if (resultBean.isOk()) {
                    Trade[] trades = resultBean.getData();
                    // Old rows are cleared only after a good reply, so a server error or a failed
                    // request leaves the previous list on screen.
                    list.clear();
                    // An empty trades array leaves the list empty once notifyDataSetChanged runs.
                    for (int i = 0; i < trades.length; i++) {
                        Trade trade = trades[i];
                        Map<String, Object> map = new HashMap<>();
                        map.put("trade_no", trade.getTradeNo());
                        map.put("amount", trade.getAmount());
                        map.put("trade_status", trade.getTradeStatus());
                        map.put("status_text", trade.getStatusText());
                        map.put("created_at", trade.getCreatedAt());
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    showToast(resultBean.getErrmsg());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                showToast("请求接口失败:" + statusCode);
            }
        });
    }

    private List<Map<String, Object>> getData() {

        list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("trade_no", String.valueOf((int) (Math.random() * 10000 * 1000)));
            map.put("status", (int) (Math.random() * 20));
            map.put("trade_status", "已完成");
            map.put("amount", (int) (Math.random() * 1000));
            map.put("created_at", "2017-11-15 12:55:35");
            list.add(map);
        }
        return list;
    }
}
