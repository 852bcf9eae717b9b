/*
 * Runs one game page full screen in an X5 WebView. The game id is read and checked before the
 * layout is set. initView then either asks the user to log in or sets up the WebView, copies the
 * saved account cookie into it and loads the page for that id. The page calls back through a
 * JavaScript bridge for login, customer service, exit and load progress. A custom WebViewClient
 * routes every navigation and copies cookies back to the cached user. Login results come back
 * through onActivityResult, which reruns initView when needed.
 */
package com.galvivex.game.improve.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.galvivex.game.GameApplication;
import com.galvivex.game.R;
import com.galvivex.game.auth.AppConst;
import com.galvivex.game.base.BaseActivity;
import com.galvivex.game.bean.User;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.helper.UIHelper;
import com.galvivex.game.improve.account.LoginActivity;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class PlayGameActivity extends BaseActivity {
    @Bind(R.id.webView)
    protected WebView webView;
    @Bind(R.id.gameLoading)
    protected LinearLayout mProgressLayout;
    @Bind(R.id.process_val)
    protected TextView mProcessVal;
    @Bind(R.id.webtips)
    TextView mWebViewTips;
    /**
     * Id of the user the page was loaded for; onActivityResult compares it with the current
     * account to tell whether a login changed users.
     */
    protected long uid;
    /**
     * Game id from the intent. It must be at least 1 or the activity finishes, and it forms the
     * last path segment of the loaded page.
     */
    protected int gameId;
    /**
     * 设置内容布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_game;
    }

    @Override
    protected void onBeforeSetContentLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        // The id may arrive as an int extra or as a string extra. The int is tried first, and a
        // value below 1 falls back to parsing the string, e.g. a string extra "12" gives 12.
        try{
            gameId = getIntent().getIntExtra("gameId", 0);
            if (gameId < 1){
                gameId = Integer.valueOf(getIntent().getStringExtra("gameId"));
            }
        }catch (Exception e){
            // A missing or non-numeric string makes Integer.valueOf throw. finish only marks the
            // activity to close, so the check below still runs with gameId left at 0.
            finish();
        }
        // Zero, a negative id or a failed parse all end here with a toast and finish.
        if(gameId < 1){
            showToast("游戏编号错误");
            finish();
        }
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initView() {
        super.initView();
        // Without a login nothing is set up. The LOGIN branch of onActivityResult calls initView
        // again once the login succeeds.
        if(!AccountHelper.isLogin()){//如果未登录，则直接弹出登录窗
            UIHelper.showLoginActivity(PlayGameActivity.this, AppConst.REQUEST_CODE.LOGIN);
        }else{
            uid = AccountHelper.getUserId();
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // The page address is the game host's play path followed by the id, e.g. id 12 loads
            // play/12.
            String gameUrl = "http://h5.games.example/play/"+gameId;
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setJavaScriptEnabled(true);//启用js
            webSetting.setDefaultTextEncodingName("UTF-8");
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            //获取APP客户端版本号
            String appVersion = GameApplication.getVersionName();
            //获取自带的UA信息
            String userAgent = webSetting.getUserAgentString();
            //设置UA信息
            webSetting.setUserAgentString(userAgent+"; WanApp/"+appVersion+" PackageName/"+app.getPackageName());
            webSetting.setDomStorageEnabled(true);
            //设置启用保留cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            //追加cookie信息
            String cookie = AccountHelper.getCookie();
            // The saved cookie is a ';'-separated list. Each piece is split at its first '=' only,
            // so "a=1; b=x=y" sets "a=1" and " b=x=y" on the game host. Pieces without '=' are
            // skipped.
            if (!TextUtils.isEmpty(cookie)){
                String[] cas = cookie.split(";");
                for (int i = 0; i < cas.length; i++) {
                    String[] mycookie = cas[i].split("=", 2);
                    if(mycookie.length > 1) {
                        String cookieStr = mycookie[0] + "=" + mycookie[1];
                        cookieManager.setCookie("http://h5.games.example", cookieStr);
                    }
                }
            }
            // Cookies are persisted before the load. API 21 and up flush the CookieManager; older
            // versions use CookieSyncManager, which must be created before getInstance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }else{
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().sync();//把cookie记录到数据库中
            }

            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Page scripts reach the WebAppInterface methods under the name wanApp.
            webView.addJavascriptInterface(new WebAppInterface(this), "wanApp"); //js脚本接口
            webView.setWebViewClient(new WanWebViewClient());
            // This client only passes progress to the default handling; the loading overlay is
            // hidden by the page's process call instead.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.loadUrl(gameUrl);
            // When the X5 extension is present, the tip shows the X5 core version for 3.5 seconds;
            // otherwise it is hidden at once.
            if (webView.getX5WebViewExtension() != null) {
                mWebViewTips.setText("已启用X5内核，版本"+QbSdk.getTbsVersion(getApplicationContext()));
                mWebViewTips.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewTips.setVisibility(View.GONE);
                    }
                }, 3500);
            } else {
                mWebViewTips.setVisibility(View.GONE);
            }
        }
    }
    private class WebAppInterface {
        private Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public boolean deninalChangeUser(){
            return  true;
        }
        /**
         * 登录
         */
        @JavascriptInterface
        public  void login(){
            try {
                // Opens the login screen 200 ms after the call. The result returns as SWITCH_USER,
                // so the game reloads only if a different user signs in.
                Handler mHandler = new Handler();
                //延迟200ms执行登录代码
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(PlayGameActivity.this, LoginActivity.class), AppConst.REQUEST_CODE.SWITCH_USER);
                    }
                },200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         *  在线客服
         */
        @JavascriptInterface
        public  void service(String url){
            try{
                // Opens the given url in WapActivity under a fixed customer-service title; a
                // failure is only printed.
                Intent intent = new Intent(PlayGameActivity.this, WapActivity.class);
                intent.putExtra("title", "在线客服");
                intent.putExtra("url", url);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * 回到首页
         */
        @JavascriptInterface
        public  void home(){
            try {
                showExitDialog();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * 设置游戏加载进度
         */
        @JavascriptInterface
        public void process(final int val){
            // Any value of 1 or more hides the loading overlay, whatever the number; zero and
            // negatives are ignored.
            if(val < 1){
                return;
            }
            // The change is posted with runOnUiThread because views may only be changed on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mProgressLayout.getVisibility()==View.VISIBLE) {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Decides every navigation: payment and custom-scheme links go to other apps, dialer links are
     * dropped, and all other urls load in this WebView with extra headers.
     */
    private class WanWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果是微信或支付宝支付
            boolean isWeiChat = url.startsWith("weixin://wap/pay");
            // WeChat and Alipay payment links go to the system via ACTION_VIEW. If starting one
            // throws, the toast names the app for the scheme that failed.
            if (isWeiChat || url.startsWith("alipays://platform")) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }catch (Exception e){
                    if (isWeiChat){
                        app.showToast("未安装微信，请选用其他支付方式或下载微信后重试");
                    }else {
                        app.showToast("未安装支付宝，请在页面中根据操作完成支付");
                    }
                }
            } else if (url.startsWith("wan188://")) {//如果是以wan188://开头，则在app外部打开
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }else if(url.contains("tel:")){//如果是拨号

            } else{
                //打开网页，引用页
                Map<String, String> extraHeaders = new HashMap<>();
                // The current page is sent as Referer; when the view has no url yet, no Referer is
                // sent.
                if (view.getUrl() != null){
                    extraHeaders.put("Referer", view.getUrl());
                }
                // The device token header is added only for pages on the game host. If reading it
                // throws, the header is left out.
                if (url.startsWith("http://h5.games.example")){
                    try {
                        extraHeaders.put("DEVICE_TOKEN", GameApplication.getDeviceToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                view.loadUrl(url, extraHeaders);
            }
            // Returning true for every url means the WebView never follows a link by itself. Only
            // the loadUrl in the last branch loads a page, so dialer links load nothing.
            return true;
        }

        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels the load rather than proceeding.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //同步cookie
            String cookie = CookieManager.getInstance().getCookie("http://h5.portal.example");
            // After each page, the cookie stored for the portal host is written into the cached
            // user. A missing cookie or no cached user leaves the cache unchanged.
            if (!TextUtils.isEmpty(cookie)){
                User user = AccountHelper.getUser();
                if(user != null){
                    user.setCookie(cookie);
                    AccountHelper.updateUserCache(user);
                }
            }

        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every load error shows the same network toast.
            showToast("加载网页失败，请检查网络环境并重新进入游戏！");
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            //进入游戏页时清除之前的所有历史记录
            if(url.startsWith("http://h5.games.example/play/")){
                // Entering a play page clears the earlier history, so pages before it drop out of
                // the back list.
                PlayGameActivity.this.webView.clearHistory();
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compared before uid is updated, so isSameUser still holds the answer from before the
        // login for the branches below.
        boolean isSameUser = (AccountHelper.getUserId() == uid);
        if (!isSameUser) {
            uid = AccountHelper.getUserId();
        }
        if (requestCode == AppConst.REQUEST_CODE.LOGIN) {
            // A successful login reruns initView, which now takes the logged-in branch and loads
            // the game.
            if (resultCode == RESULT_OK) {
                initView();
            } else {
                // A cancelled login leaves nothing to play. If this activity is its task's root,
                // the main screen is started first, with no transition, so closing does not leave
                // the app.
                if(isTaskRoot()) {
                    //启动主Activity
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    this.finish();
                }else {
                    this.finish();
                }
            }
        }else if(requestCode == AppConst.REQUEST_CODE.SWITCH_USER){
            // After the page's own login call the game reloads only for a different user; signing
            // in again as the same user keeps the running page.
            if(!isSameUser){
                initView();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The screen is kept on only while the activity is in the foreground.
        webView.onPause();
        webView.setKeepScreenOn(false);
    }

    @Override
    public void onResume(){
        super.onResume();
        webView.onResume();
        webView.setKeepScreenOn(true);
    }

    @Override
    public void onStop(){
        super.onStop();
        // The WebView is destroyed only when the activity is finishing, not on an ordinary stop.
        // The field is then nulled so the destroyed view is not reused.
        if(webView != null && isFinishing()){
            try {
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private void showExitDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(PlayGameActivity.this);
        normalDialog.setMessage("确认退出游戏?");
        // The continue button's handler is empty, so the dialog just closes.
        normalDialog.setPositiveButton("继续游戏",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same exit rule as a cancelled login: start the main screen first when
                        // this is the task's root, then finish.
                        if(isTaskRoot()) {
                            //启动主Activity
                            Intent intent = new Intent(PlayGameActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            PlayGameActivity.this.finish();
                        }else {
                            PlayGameActivity.this.finish();
                        }
                    }
                });
        // 显示
        normalDialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the game directly; it always opens the exit prompt and consumes the
        // key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
