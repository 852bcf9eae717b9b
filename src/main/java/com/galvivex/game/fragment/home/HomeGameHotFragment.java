/*
 * Shows a paged list of hot games from "home/hot-games", one page per request. initData and
 * refreshData fetch page 1 and replace the list, while loadMore advances page and appends the next
 * page. The fields page, isLoading and hasMoreGame are shared between these entry points and the
 * response callbacks. isLoading blocks overlapping loadMore calls until onFinish, hasMoreGame
 * stops paging after an empty page, and page is rolled back when a load fails. initView must run
 * first because the callbacks use mAdapter.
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

public class HomeGameHotFragment extends BaseFragment{
	@Bind(R.id.game_list) RecyclerView mRecyclerView;
	
	protected RequestParams apiParams = new RequestParams();
	
	protected List<Object> list = new ArrayList<Object>();
	
	protected RecyclerViewAdapter mAdapter;
	
	/**
	 * The last page asked for, starting at 1. loadMore raises it before its request, and onFailure
	 * lowers it again.
	 */
	protected int page = 1;
	
	/**
	 * Set by loadMore and cleared in onFinish, which runs after both success and failure;
	 * refreshData neither checks nor sets it.
	 */
	protected boolean isLoading = false;
	/**
	 * Cleared when a page comes back empty; only refreshData sets it back to true.
	 */
	protected boolean hasMoreGame = true;
	
	public int getLayoutId() {
		return R.layout.home_game_tab_list;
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
				final Game game = (Game)data;
				viewHolder.setText(R.id.game_name, game.getName());
				viewHolder.setText(R.id.game_short_desc, game.getShortTitle());
				viewHolder.setText(R.id.game_user, game.getUserCnt());
				viewHolder.setImage(R.id.game_image, game.getIcon());
				Button btn = viewHolder.getView(R.id.view_btn);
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
        
        loadData(page, false);
    }
	
	//刷新
	public void refreshData() {
		page = 1;
		hasMoreGame = true;
		loadData(page, false);
	}
	
	//加载更多游戏
	public void loadMore() {
		// A second call while a page is still loading is ignored, so page can't be advanced twice
		// before a response arrives.
		if (isLoading)
			return;
		
		if (!hasMoreGame) {
			showToast("没有更多游戏了");
		}
		else {
			// Example: after page 1 is shown, page becomes 2 and the request asks for
			// home/hot-games?page=2.
			page++;
			isLoading = true;
			
			loadData(page, true);
		}
	}
	
	//加载游戏列表
	public void loadData(final int pageNum, final boolean loadMore) {
		// The page number goes into the path's query string, and apiParams is still passed along
		// with it.
		ApiHttpClient.get("home/hot-games?page=" + pageNum, apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                
                isLoading = false;
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	// A load-more page that a refresh overtook is dropped.
            	if (loadMore && pageNum != page) {
            		// Example: page 3 is loading when refreshData resets page to 1. The page-3
            		// reply then has pageNum 3 against page 1 and is ignored.
            		return;
            	}
            	Type type = new TypeToken<ResultBean<Game[]>>(){}.getType();
            	GsonBuilder gsonBuilder = new GsonBuilder();
            	ResultBean<Game[]> resultBean = gsonBuilder.create().fromJson(new String(response), type);
            	if (resultBean.isOk()) {
	            	Game[] games = resultBean.getData();
	            	
	            	// An empty page marks the end of the list; a refresh's empty first page also
	            	// empties it.
	            	if (games.length < 1) {
	            		hasMoreGame = false;
	            		if (!loadMore) {
	            			list.clear();
	            			mAdapter.notifyDataSetChanged();
	            		}
	            		
	            		showToast(resultBean.getErrmsg());
	            	}
	            	else {
		            	if (!loadMore) {
		            		// A refresh replaces the list, while a load-more keeps it, so a second
		            		// page of 10 games after a first page of 10 leaves 20 rows.
		            		list.clear();
		            	}
		            	
		            	for (int i = 0; i < games.length; i++) {
		            		list.add(games[i]);
		        		}
		            	
		            	mAdapter.notifyDataSetChanged();
	            	}
            	}
            	else {
            		showToast(resultBean.getErrmsg());
            	}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	// Undoes the loadMore increment so the same page is asked for next time; page
            	// never goes below 1, and a page that a refresh overtook leaves it.
            	if (pageNum == page && page > 1) {
            		// Example: a failed page-2 load-more returns page to 1, so the next loadMore
            		// asks for page 2 again; a failed refresh leaves page at 1.
            		page--;
            	}
            	showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
