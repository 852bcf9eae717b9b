/*
 * Resets a password by phone in two steps. The SMS button checks the phone number, posts to
 * reset-password/send-sms and, on success, stays disabled through a 120-second countdown. The
 * reset button checks password, phone and code, then posts the phone, an MD5 of the password and
 * the code to reset-password/phone. Both requests also send the current time in milliseconds, and
 * each response is parsed as ResultBean<User> and judged by isOk. A successful reset closes the
 * screen; failures show as toasts and field errors, and the countdown timer is cancelled in
 * onDestroy.
 */
package com.galvivex.game.improve.account;

import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvivex.game.R;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.AccountBaseActivity;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.User;
import com.galvivex.game.util.Security;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

/**
 *
 * 找回密码界面
 */
public class ForgotPasswordActivity extends AccountBaseActivity implements View.OnClickListener {

    // UI references.
    @Bind(R.id.username)
    protected EditText mUsernameView;
    @Bind(R.id.password)
    protected EditText mPasswordView;
    @Bind(R.id.smsCode)
    protected EditText mSmsCodeView;
    @Bind(R.id.smsBtn)
    protected Button smsBtn;
    @Bind(R.id.forgot_btn)
    protected Button forgot_btn;

    private CountDownTimer mCountDownTimer;


    @Override
    protected void initView() {
        super.initView();
        //后退按钮
        ActionBar actionBar = getSupportActionBar();
        // Only runs when the theme provides an action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    @OnClick({R.id.smsBtn, R.id.forgot_btn})
    public void onClick(View v) {
        // Both buttons reach here through the binder's debouncing listeners; any other id just
        // shows a toast.
        switch (v.getId()){
            case R.id.forgot_btn:resetPassword();break;
            case R.id.smsBtn:sendSms();break;
            default:app.showToast("unkonwn");break;
        }
    }

    /**
     * 发送短信验证码请求
     */
    private void sendSms(){
        String phone=mUsernameView.getText().toString();
        if(!isPhoneValid(phone)){
            mUsernameView.requestFocus();
            mUsernameView.setError("手机号码格式错误");
        }else{
            //禁用按钮，防止重复发送
            smsBtn.setEnabled(false);
            // The button stays disabled until the request fails, the server reports an error, or
            // the countdown ends. Channel and advertiser ids from app are sent along with the
            // phone.
            RequestParams smsParams = new RequestParams();
            smsParams.put("phone",mUsernameView.getText().toString());
            smsParams.put("cid",app.getChannelId());
            smsParams.put("aid",app.getAdvId());
            smsParams.put("time",System.currentTimeMillis());
            ApiHttpClient.post("reset-password/send-sms", smsParams, new AsyncHttpResponseHandler() {


                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Type type = new TypeToken<ResultBean<User>>() {}.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    ResultBean<User> result = gsonBuilder.create().fromJson(new String(responseBody),type);
                    // On success the button stays disabled while a 120000 ms timer ticks every
                    // 1000 ms; on error it is enabled again at once. In both cases focus moves to
                    // the code field.
                    if(result.isOk()){
                        //成功
                        app.showToast("请注意查收短信验证码");
                        //倒计时
                        mCountDownTimer=  new MyCountDownTimer(120000, 1000);
                        mCountDownTimer.start();
                    }else{
                        //提示错误
                        app.showToast(result.getErrmsg());
                        mUsernameView.setError(result.getErrmsg());
                        smsBtn.setEnabled(true);
                    }
                    mSmsCodeView.requestFocus();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On a network or HTTP failure, the status code is shown on the code field and
                    // the button is enabled again so the user can retry.
                    mSmsCodeView.setError("发送短信验证码失败:"+statusCode);
                    mSmsCodeView.requestFocus();
                    smsBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Checks the password first, then the phone, then the SMS code, and the code is checked only
     * when the phone is present and valid. When several checks fail, focus goes to the last
     * failing field in that order; for example, a bad password and an empty phone focus the phone
     * field.
     */
    private void resetPassword() {
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the reset attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String smsCode=mSmsCodeView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password; an empty one is not valid.
        if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        } else if (!isPhoneValid(username)) {
            mUsernameView.setError(getString(R.string.error_invalid_username));
            focusView = mUsernameView;
            cancel = true;
        }else if(!isSmsCodeValid(smsCode)){
            mSmsCodeView.setError(getString(R.string.error_invalid_smscode));
            focusView = mSmsCodeView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the reset and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the password reset request.
            showProgress(true);
            // showProgress(true) is undone in the request's onFinish, which runs after both
            // success and failure.
            requestApi(username, password,smsCode);
        }
    }

    private void requestApi(String userphone ,String password,String smsCode){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("phone",userphone);
        // The password is sent as its MD5 hash from Security.
        mRequestParams.put("password", Security.md5(password));
        mRequestParams.put("code",smsCode);
        mRequestParams.put("time",System.currentTimeMillis());
        ApiHttpClient.post("reset-password/phone", mRequestParams, new AsyncHttpResponseHandler() {



            @Override
            public void onFinish() {
                super.onFinish();
                showProgress(false);

            }



            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Type type = new TypeToken<ResultBean<User>>() {}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                ResultBean<User> result = gsonBuilder.create().fromJson(new String(responseBody),type);
                // On success the screen closes after a toast. On error the server's errmsg goes to
                // a toast and onto the code field.
                if(result.isOk()){
                    //成功
                    app.showToast("密码修改成功，请登录");
                    finish();
                }else{
                    //提示错误
                    app.showToast(result.getErrmsg());
                    mSmsCodeView.setError(result.getErrmsg());
                }
                mSmsCodeView.requestFocus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A request failure puts the status code on the phone field but moves focus to the
                // password field.
                mUsernameView.setError("请求接口失败:"+statusCode);
                mPasswordView.requestFocus();
            }


        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the activity is gone; the timer is
        // null if no code was ever sent successfully.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can update smsBtn directly.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture 总计时长 单位 毫秒
         * @param countDownInterval 间隔时间 单位 毫秒
         */
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            smsBtn.setText("获取验证码");
            smsBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example, 119400 ms gives 119400/1000 = 119, shown as
            // "119秒".
            smsBtn.setText(millisUntilFinished/1000+"秒");
        }
    }

}
