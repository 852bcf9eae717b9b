/*
 * Displays a crash message passed in the "message" extra and lets the user restart the app from
 * SplashActivity in a fresh task.
 */
package com.galvivex.game.improve.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvivex.game.R;
import com.galvivex.game.SplashActivity;
import com.galvivex.game.base.BaseActivity;

/**
 * 崩溃信息页(独立进程 ":error"), 可重新启动应用
 */
public class ErrorActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.error_message)
    protected TextView mErrorMessage;
    @Bind(R.id.restart_btn)
    protected Button mRestartBtn;

    public static void show(Context context, String message) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra("message", message);
        // NEW_TASK allows show to be called from a non-activity context, and CLEAR_TASK removes
        // the activities left in the task so that only this page remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error;
    }

    @Override
    protected void initView() {
        // A missing extra gives null, which the TextView shows as empty text.
        mErrorMessage.setText(getIntent().getStringExtra("message"));
    }

    @Override
    @OnClick({R.id.restart_btn})
    public void onClick(View v) {
        Intent intent = new Intent(this, SplashActivity.class);
        // Uses the same flags, so the restart clears this page's task and starts again from the
        // splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
