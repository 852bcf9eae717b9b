/*
 * Shows a vertical, divided list of articles fetched once from the "article" endpoint. initView
 * builds the RecyclerView and an inline adapter over the shared list. initData sends the request,
 * and its success handler parses the JSON body into ResultBean<Article[]>, replaces the list
 * contents and tells the adapter to redraw. A non-ok result or a failed request only shows a toast
 * and leaves the list as it was. The handler uses mAdapter, so initView must have run before a
 * response arrives.
 */
package com.galvivex.game.fragment.home;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.adapter.RecyclerViewAdapter;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.BaseFragment;
import com.galvivex.game.bean.Article;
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

public class HomeArticleFragment extends BaseFragment{
	@Bind(R.id.game_list) RecyclerView mRecyclerView;
	
	protected RequestParams apiParams = new RequestParams();
	
	/**
	 * Items for the adapter, handed to it once in initView; this class only changes its contents
	 * in place before calling notifyDataSetChanged.
	 */
	protected List<Object> list = new ArrayList<Object>();
	
	protected RecyclerViewAdapter mAdapter;
	
	public int getLayoutId() {
		return R.layout.home_article_tab_list;
	}
	
	@Override
	protected void initView(View view) {
		// use a linear layout manager
	    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
	    mRecyclerView.setLayoutManager(mLayoutManager);
	    
	    // Tells RecyclerView that item changes don't resize the view itself, so it can skip
	    // relaying out its own bounds.
	    mRecyclerView.setHasFixedSize(true);
	    mRecyclerView.setNestedScrollingEnabled(false);
	    
		mAdapter = new RecyclerViewAdapter(list) {
			@Override
            public int getLayoutId(int viewType) {
                return R.layout.article_list_item;
            }

			@Override
			protected void convert(ViewHolder viewHolder, Object data, int position) {
				// Each item is cast to Article, which holds because onSuccess adds nothing else to
				// the list.
				final Article article = (Article)data;
				viewHolder.setText(R.id.title, article.getTitle());
				viewHolder.setText(R.id.info, article.getInfo());
				viewHolder.setImage(R.id.image, article.getImage());
				ImageView btn = viewHolder.getView(R.id.view_btn);
				// The listener captures this row's article and is set again each time convert runs
				// for the holder.
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						UIHelper.redirectUrl(getActivity(), article.getUrl());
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
        
        ApiHttpClient.get("article", apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Type type = new TypeToken<ResultBean<Article[]>>(){}.getType();
            	GsonBuilder gsonBuilder = new GsonBuilder();
            	// The response bytes are decoded with the platform default charset. The anonymous
            	// TypeToken keeps the generic Article[] type, which a plain class literal would
            	// lose.
            	ResultBean<Article[]> resultBean = gsonBuilder.create().fromJson(new String(response), type);
            	if (resultBean.isOk()) {
	            	Article[] artciles = resultBean.getData();
	            	
	            	// Clearing first makes each successful response replace the previous contents
	            	// instead of adding to them.
	            	list.clear();
	            	for (int i = 0; i < artciles.length; i++) {
	            		list.add(artciles[i]);
	        		}

	            	mAdapter.notifyDataSetChanged();
            	}
            	else {
            		showToast(resultBean.getErrmsg());
            	}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	// A failed request leaves the shown rows and appends the HTTP status code to the
            	// toast text.
            	showToast("请求接口失败:" + statusCode);
            }
        });
    }
}
