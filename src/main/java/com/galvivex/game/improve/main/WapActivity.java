/*
 * Shows a web page in a com.tencent.smtt WebView inside the app, with an up button in the action
 * bar that BaseActivity handles by finishing.
 */
package com.galvivex.game.improve.main;

import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import butterknife.Bind;

import com.galvivex.game.R;
import com.galvivex.game.base.BaseActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页: 加载 "url", 标题为 "title", 页内链接在本页打开
 */
public class WapActivity extends BaseActivity {
    @Bind(R.id.webView)
    protected WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wap;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        // Without the extra, the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        // JavaScript and DOM storage are enabled for pages that rely on scripts and local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in the same view and returning true keeps link navigation inside
                // this activity.
                view.loadUrl(url);
                return true;
            }
        });
        // The "url" extra is loaded as given, with no check for null or scheme.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 先在网页历史中后退, 没有历史时关闭
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity still exists, to release the
        // WebView's resources.
        webView.destroy();
        super.onDestroy();
    }
}
