/*
 * Lists game servers fetched once from the "server" endpoint. Each response is parsed into
 * ResultBean<Server[]>. On success the shared list is cleared and filled with the servers before
 * the adapter is told to redraw; on a non-ok result or a failed request only a toast appears. Each
 * row combines the server's own name with the name, short title and icon of its game, and its
 * button starts that game by id. mAdapter is created in initView, which must have run before the
 * response arrives.
 */
package com.galvivex.game.fragment.home;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.adapter.RecyclerViewAdapter;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.BaseFragment;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.Server;
import com.galvivex.game.helper.UIHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeServerFragment extends BaseFragment{
	@Bind(R.id.game_list) RecyclerView mRecyclerView;
	
	protected RequestParams apiParams = new RequestParams();
	
	protected List<Object> list = new ArrayList<Object>();
	
	protected RecyclerViewAdapter mAdapter;
	
	public int getLayoutId() {
		return R.layout.home_server_tab_list;
	}
	
	@Override
	protected void initView(View view) {
		// use a linear layout manager
	    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
	    mRecyclerView.setLayoutManager(mLayoutManager);
	    
	    mRecyclerView.setHasFixedSize(true);
	    mRecyclerView.setNestedScrollingEnabled(false);
	    
		mAdapter = new RecyclerViewAdapter(list) {
			@Override
            public int getLayoutId(int viewType) {
                return R.layout.server_list_item;
            }

			@Override
			protected void convert(ViewHolder viewHolder, Object data, int position) {
				// Rows read nested game data through server.getGame() several times, so each
				// Server here needs a game attached.
				final Server server = (Server)data;
				viewHolder.setText(R.id.server_name, server.getName());
				viewHolder.setText(R.id.game_name, server.getGame().getName());
				viewHolder.setText(R.id.game_short_desc, server.getGame().getShortTitle());
				viewHolder.setImage(R.id.game_image, server.getGame().getIcon());
				Button btn = viewHolder.getView(R.id.view_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The click reads server.getGame() when tapped, not when the row is bound,
						// through the captured server.
						UIHelper.playGame(getActivity(), server.getGame().getId());
					}
				});
			}
		};
	    mRecyclerView.setAdapter(mAdapter);
	    mRecyclerView.setNestedScrollingEnabled(false);
	    
	    mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
	}
	
	@Override
    protected void initData() {
        super.initData();
        
        ApiHttpClient.get("server", apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Type type = new TypeToken<ResultBean<Server[]>>(){}.getType();
            	GsonBuilder gsonBuilder = new GsonBuilder();
            	// The TypeToken keeps the Server[] element type for Gson; the body bytes are
            	// decoded with the platform default charset.
            	ResultBean<Server[]> resultBean = gsonBuilder.create().fromJson(new String(response), type);
            	
            	if (resultBean.isOk()) {
	            	Server[] servers = resultBean.getData();
	            	
	            	// Each successful response replaces the list: if two servers come back,
	            	// exactly two rows remain, whatever was shown before.
	            	list.clear();
	            	for (int i = 0; i < servers.length; i++) {
	            		list.add(servers[i]);
	        		}

	            	mAdapter.notifyDataSetChanged();
            	}
            	else {
            		showToast(resultBean.getErrmsg());
            	}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	// A failed request leaves the current rows and shows a toast with the HTTP status
            	// code appended.
            	showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
