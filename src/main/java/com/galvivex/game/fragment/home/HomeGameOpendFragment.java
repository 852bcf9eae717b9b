/*
 * Shows a list of games fetched once from the path that getApiUrl returns, parsed into
 * ResultBean<Game[]>. initView builds the list and an inline adapter. Each row shows a game's
 * name, short title, user count and icon, with a button that starts that game by id. initData
 * sends the single request: success replaces the list contents and redraws, while a non-ok result
 * or a failed request only shows a toast. initView must have run before the response arrives,
 * since the handler uses mAdapter.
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
import com.galvivex.game.bean.Game;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.helper.UIHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeGameOpendFragment extends BaseFragment{
	@Bind(R.id.game_list) RecyclerView mRecyclerView;
	
	protected RequestParams apiParams = new RequestParams();
	
	protected List<Object> list = new ArrayList<Object>();
	
	protected RecyclerViewAdapter mAdapter;
	
	public int getLayoutId() {
		return R.layout.home_game_tab_list;
	}

	/**
	 * The request path for initData. A subclass can override it to reuse this list and adapter for
	 * another endpoint, because initData reads it instead of a fixed string.
	 */
	protected String getApiUrl() {
		return "home/opend-games";
	}
	
	@Override
	protected void initView(View view) {
		// use a linear layout manager
	    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
	    mRecyclerView.setLayoutManager(mLayoutManager);
	    
	    mRecyclerView.setHasFixedSize(true);
	    
		mAdapter = new RecyclerViewAdapter(list) {
			@Override
            public int getLayoutId(int viewType) {
                return R.layout.game_list_item;
            }

			@Override
			protected void convert(ViewHolder viewHolder, Object data, int position) {
				// Rows are cast to Game, and onSuccess only ever adds Game objects to the list.
				final Game game = (Game)data;
				viewHolder.setText(R.id.game_name, game.getName());
				viewHolder.setText(R.id.game_short_desc, game.getShortTitle());
				viewHolder.setText(R.id.game_user, game.getUserCnt());
				viewHolder.setImage(R.id.game_image, game.getIcon());
				Button btn = viewHolder.getView(R.id.view_btn);
				// The listener captures this row's game and is set again each time convert runs
				// for the holder.
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						UIHelper.playGame(getActivity(), game.getId());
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
        
        ApiHttpClient.get(getApiUrl(), apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Type type = new TypeToken<ResultBean<Game[]>>(){}.getType();
            	GsonBuilder gsonBuilder = new GsonBuilder();
            	// The body is decoded with the platform default charset, and the anonymous
            	// TypeToken keeps the generic Game[] type for Gson.
            	ResultBean<Game[]> resultBean = gsonBuilder.create().fromJson(new String(response), type);
            	if (resultBean.isOk()) {
	            	Game[] games = resultBean.getData();
	            	
	            	// Clearing before adding makes each response a full replacement; an empty data
	            	// array leaves an empty list.
	            	list.clear();
	            	for (int i = 0; i < games.length; i++) {
	            		list.add(games[i]);
	        		}

	            	mAdapter.notifyDataSetChanged();
            	}
            	else {
            		showToast(resultBean.getErrmsg());
            	}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
