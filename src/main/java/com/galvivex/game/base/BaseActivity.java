/*
 * Base class for the app's activities: onCreate runs a fixed setup sequence, and subclasses
 * override only the hooks they need. It also offers a short toast and a lazily created loading
 * dialog, and it closes the activity when the action bar's home button is pressed.
 */
package com.galvivex.game.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.galvivex.game.GameApplication;
import com.galvivex.game.view.LoadingDialog;

/**
 * Activity 基类: 依次执行 onBeforeSetContentLayout、setContentView、绑定视图、initActionBar、init、initView、initData
 */
public class BaseActivity extends AppCompatActivity {

    protected GameApplication app;
    protected ActionBar actionBar;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the manifest's application class is GameApplication; with any other
        // class, onCreate throws ClassCastException.
        app = (GameApplication) getApplication();
        onBeforeSetContentLayout();
        // With 0, the subclass must set its content in onBeforeSetContentLayout, because
        // ButterKnife.bind runs next and finds only views already in the layout.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        ButterKnife.bind(this);
        actionBar = getSupportActionBar();
        // Null when the theme provides no action bar, in which case initActionBar is skipped.
        if (actionBar != null) {
            initActionBar(actionBar);
        }
        // init receives the saved state; initView and initData run after it, when the views are
        // already bound.
        init(savedInstanceState);
        initView();
        initData();
    }

    /**
     * 布局文件ID, 0 表示由子类自己设置
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void onBeforeSetContentLayout() {
    }

    protected void initActionBar(ActionBar actionBar) {
    }

    protected void init(Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示或隐藏加载框
     */
    public void showProgress(boolean show) {
        // Created on first use and then reused; calling showProgress(false) first creates the
        // dialog only to dismiss it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this).setMessage("加载中");
        }
        if (show) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up/home button closes this activity rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
