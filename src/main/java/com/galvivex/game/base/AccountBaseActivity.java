/*
 * Base for account screens. On init it registers a local broadcast receiver, so any such screen
 * closes when the finish-all action is sent and hides its progress on the cancel action.
 * sendLocalReceiver broadcasts finish-all, which closes every registered account screen at once,
 * including the sender. It also provides regex and length checks for phone numbers, SMS codes,
 * user names and passwords, and it unregisters the receiver in onDestroy.
 */
package com.galvivex.game.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountBaseActivity extends BaseActivity {

    public static final String ACTION_ACCOUNT_FINISH_ALL = "com.galvivex.game.main";
    public static final String ACTION_ACCOUNT_CANCLE = "com.galvivex.game.cancle";
    protected LocalBroadcastManager mManager;
    private BroadcastReceiver mReceiver;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        registerLocalReceiver();
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        // 拦截ActionBar
        actionBar.show();
        // 显示向上返回按钮
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 发送本地广播,关闭所有Activity
     */
    protected boolean sendLocalReceiver() {
        boolean isOk = false;
        if (mManager != null) {
            Intent data = new Intent();
            data.setAction(ACTION_ACCOUNT_FINISH_ALL);
            // sendBroadcast returns false when no receiver matched. isOk also stays false if
            // mManager was never set, that is, before init ran.
            isOk = mManager.sendBroadcast(data);
        }
        return isOk;
    }

    /**
     * 注册接收器
     */
    private void registerLocalReceiver() {
        if (mManager == null) {
            mManager = LocalBroadcastManager.getInstance(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ACCOUNT_FINISH_ALL);
        filter.addAction(ACTION_ACCOUNT_CANCLE);
        // The receiver is created once per activity and reused if registration runs again.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ACTION_ACCOUNT_FINISH_ALL.equals(action)) {
                        AccountBaseActivity.this.finish();
                    } else if (ACTION_ACCOUNT_CANCLE.equals(action)) {
                        AccountBaseActivity.this.showProgress(false);
                    }
                }
            };
        }
        mManager.registerReceiver(mReceiver, filter);
    }

    /**
     * 验证手机格式
     */
    protected boolean isPhoneValid(CharSequence phone) {
        // 11 digits starting with 1 and a second digit 3-8.
        String regExp = "^1[345678]\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 验证验证码
     */
    protected boolean isSmsCodeValid(String code){
        // Exactly six digits: "012345" passes, while "12345" and "1234567" fail.
        String regExp = "^\\d{6}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * 验证用户名
     */
    protected boolean isUsernameValid(String username) {
        // \w covers letters, digits and underscore, 6 to 21 of them: "user_01" passes, and "user"
        // (4 characters) fails.
        String regExp = "^\\w{6,21}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(username);
        return m.matches();
    }

    /**
     * 验证密码长度
     */
    protected boolean isPasswordValid(String password) {
        // Accepts 6 to 16 characters. password must not be null.
        return password.length() > 5 && password.length() < 17;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so that a destroy before registration does not call unregister with nulls.
        if (mManager != null && mReceiver != null) {
            mManager.unregisterReceiver(mReceiver);
        }
    }
}
