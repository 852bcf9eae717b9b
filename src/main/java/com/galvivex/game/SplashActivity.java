/*
 * Launch screen. If a splash config is cached it shows a promotional banner with a skip countdown;
 * otherwise it shows a version line and moves to MainActivity after a short delay. One Runnable on
 * mHandler performs that move and then fetches the next splash config, caching it with its own
 * timeout so that a later launch shows it. The skip button, the countdown's finish and onResume
 * all remove that Runnable before reposting it, so only one copy is pending at a time. onPause
 * removes it and stops the timer, so leaving the screen holds navigation until the screen resumes.
 */
package com.galvivex.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.BaseActivity;
import com.galvivex.game.bean.BannerData;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.Splash;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.helper.PicassoImageLoader;
import com.galvivex.game.helper.UIHelper;
import com.galvivex.game.improve.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the splash JSON under the key "splash"; a missing or expired entry leads to the plain
     * layout.
     */
    protected ACache mCache;
    private TextView mCountDownTextView;
    private CountDownTimer mCountDownTimer;
    private Handler mHandler = new Handler();

    /**
     * The response is stored only when the parsed ResultBean reports ok, so a failure or a not-ok
     * result leaves the previous cache entry in place.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] response) {
            Type type = new TypeToken<ResultBean<Splash>>() {
            }.getType();
            GsonBuilder gsonBuilder = new GsonBuilder();

            ResultBean<Splash> resultBean = gsonBuilder.create().fromJson(new String(response), type);
            if (resultBean.isOk()) {

                Splash splash = resultBean.getData();
                Gson gson = new Gson();
                // The entry expires after the timeout that the server sent with the splash data.
                mCache.put("splash", gson.toJson(splash), splash.getTimeout());
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
        }
    };

    private Runnable mainAcivityRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // The fetch starts after finish(); its callback only writes the cache, so the new
            // splash is shown on a later launch.
            ApiHttpClient.get("apk/splash-v2", responseHandler);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();

        mCache = ACache.get(this);

        Gson gson = new Gson();
        // getAsString gives null when the entry is absent or expired, and Gson turns a null string
        // into a null Splash, which selects the plain layout below.
        String str = mCache.getAsString("splash");

        Splash splash = gson.fromJson(str, Splash.class);
        if (splash == null) {
            setContentView(R.layout.activity_splash_main);
            TextView mTextView = (TextView) findViewById(R.id.version);
            mTextView.setText("v" + GameApplication.getVersionName() + " © gamesite.example");
            goMainActivity();
        } else {
            setContentView(R.layout.activity_splash);
            showSplash(splash);
        }
    }

    /**
     * The countdown is 6 seconds for zero or one image and 10 seconds for two or more. For
     * example, three images give a 10000 ms timer that ticks every second.
     */
    public void showSplash(final Splash splash) {
        int times = 6;
        final ArrayList<String> pictures = new ArrayList<String>();
        Banner bannerView = (Banner) findViewById(R.id.splash_banner);

        bannerView.setImageLoader(new PicassoImageLoader());

        bannerView.isAutoPlay(false);

        bannerView.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);

        //设置点击事件
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                // position indexes the splash list directly, which works because pictures is built
                // from that list in the same order.
                BannerData data = splash.getList().get(position);
                String next = data.getTarget();
                Map<String, Object> params = data.getParams();

                // http(s) targets open as URLs. Targets containing "Activity" are used as class
                // names, and those also containing "account" require login; any other target
                // returns to the main screen.
                if (next.startsWith("http://") || next.startsWith("https://")) {
                    UIHelper.redirectUrl(SplashActivity.this, next);
                    finish();
                } else if (next.contains("Activity")) {
                    try {

                        //登录验证
                        if (next.contains("account")) {
                            if (!AccountHelper.isLogin()) {
                                showToast("请登录后操作");
                                return;
                            }
                        }

                        Intent intent = new Intent();
                        intent.setClassName(SplashActivity.this, next);
                        if (params != null) {
                            for (String key : params.keySet()) {
                                // Every param value must be a String; any other type throws, and
                                // the catch falls back to goMainActivity.
                                intent.putExtra(key, (String) params.get(key));
                            }
                        }
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        goMainActivity();
                    }
                } else {
                    goMainActivity();
                }

            }
        });//设置图片集合

        if (splash.getList().size() > 0) {
            for (int i = 0; i < splash.getList().size(); i++) {
                BannerData data = splash.getList().get(i);
                pictures.add(data.getImage());
            }
        }

        // With fewer than two images the indicator is hidden and the countdown stays at 6 seconds.
        if (pictures.size() < 2) {
            bannerView.setBannerStyle(BannerConfig.NOT_INDICATOR);
        } else {
            times = 10;
        }

        bannerView.update(pictures);


        mCountDownTextView = (TextView) findViewById(R.id.start_skip_count_down);
        mCountDownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMainActivity();
            }
        });
        mCountDownTextView.setText(times + "s跳过");
        // The timer runs for times * 1000 ms with one tick per second.
        mCountDownTimer = new MyCountDownTimer(times * 1000, 1000);
        mCountDownTimer.start();
    }

    private class MyCountDownTimer extends CountDownTimer {
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            goMainActivity();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds left, so 9400 ms shows 9.
            mCountDownTextView.setText((millisUntilFinished / 1000) + "s 跳过");
        }

    }


    /**
     * Cancels the countdown and re-posts the move to MainActivity 800 ms later. Repeated calls,
     * such as a skip tap followed by the timer finishing, restart the delay instead of queueing
     * two transitions.
     */
    private void goMainActivity() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        mHandler.removeCallbacks(mainAcivityRunnable);
        mHandler.postDelayed(mainAcivityRunnable, 800);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so it cannot tick or navigate after the activity is destroyed.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash cannot be dismissed with back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With a banner, CountDownTimer.start restarts the full countdown on every resume. Without
        // one, this 1000 ms post replaces the 800 ms one made in onCreate, since onResume follows
        // onCreate.
        if (mCountDownTimer != null)
            mCountDownTimer.start();
        else {
            mHandler.removeCallbacks(mainAcivityRunnable);
            mHandler.postDelayed(mainAcivityRunnable, 1000);
        }
    }

    @Override
    protected void onPause() {

        // Removing the pending move and stopping the timer keeps navigation from firing while the
        // screen is in the background.
        mHandler.removeCallbacks(mainAcivityRunnable);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onPause();
    }

}
