/*
 * Runs the sign-up screen, with fields for a phone-number username, a password and an SMS code.
 * Typing in the username field shows the SMS-code row only while isPhoneValid accepts the text.
 * sendSms posts that text to request a code and starts a two-minute countdown on smsBtn. register
 * validates the form and then hands it to userRegister, which posts it. A successful registration
 * logs the user in through AccountHelper, sends a local broadcast and closes the screen. The
 * countdown timer is the state that sendSms, the timer class and onDestroy share.
 */
package com.galvivex.game.improve.account;

import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvivex.game.R;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.AccountBaseActivity;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.User;
import com.galvivex.game.helper.AccountHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public class RegisterActivity extends AccountBaseActivity implements View.OnClickListener {

    @Bind(R.id.username)
    protected EditText mUsernameView;
    @Bind(R.id.password)
    protected EditText mPasswordView;
    @Bind(R.id.smsCode)
    protected EditText mSmsCodeView;
    @Bind(R.id.smsBtn)
    protected Button smsBtn;
    @Bind(R.id.smsCodeLayout)
    protected LinearLayout smsCodeLayout;
    @Bind(R.id.register_btn)
    protected Button registerBtn;
    @Bind(R.id.login_btn)
    protected Button loginBtn;

    /**
     * Set only after a successful SMS request, so it is null until then; onDestroy checks for that
     * before cancelling.
     */
    private CountDownTimer mCountDownTimer;


    @Override
    protected void initView(){
        super.initView();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when a bar exists.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mUsernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Runs on every edit. When the row hides, the code field is cleared, so a code
                // typed for an earlier number is not submitted with a new one.
                if (isPhoneValid(charSequence)) {
                    smsCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    smsCodeLayout.setVisibility(View.GONE);
                    mSmsCodeView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    protected int getLayoutId(){
        return R.layout.activity_register;
    }

    @Override
    @OnClick({R.id.smsBtn,R.id.register_btn,R.id.login_btn})
    public void onClick(View v) {
        int id = v.getId();
        // The ButterKnife bindings and the View.OnClickListener interface both lead here, so the
        // action is chosen by view id; login_btn only finishes this activity.
        switch (id) {
            case R.id.register_btn:
                register();
                break;
            case R.id.smsBtn:
                sendSms();
                break;
            case R.id.login_btn:
                finish();
                break;
            default:
                app.showToast("unkonwn");
        }

    }

    private void sendSms() {
        // The button is disabled before the request so the code cannot be requested twice. It is
        // re-enabled on a rejection or a failure, or by the countdown's onFinish after a success.
        smsBtn.setEnabled(false);
        RequestParams smsParams = new RequestParams();
        smsParams.put("phone", mUsernameView.getText().toString());
        smsParams.put("cid", app.getChannelId());
        smsParams.put("aid", app.getAdvId());
        smsParams.put("time", System.currentTimeMillis());

        ApiHttpClient.post("register/sms", smsParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Type type = new TypeToken<ResultBean<User>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The body is decoded as a ResultBean<User> using the platform default charset;
                // only isOk and getErrmsg are used here.
                ResultBean<User> resultBean = gsonBuilder.create().fromJson(new String(response), type);
                if (resultBean.isOk()) {
                    app.showToast("请注意查收短信验证码");
                    //开始计时
                    mCountDownTimer = new MyCountDownTimer(2 * 60 * 1000, 1000);
                    mCountDownTimer.start();

                } else {
                    app.showToast(resultBean.getErrmsg());
                    mUsernameView.setError(resultBean.getErrmsg());
                    smsBtn.setEnabled(true);
                }
                // Focus moves to the code field both when the request succeeds and when the server
                // rejects it.
                mSmsCodeView.requestFocus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // No countdown was started, so smsBtn must be re-enabled here; the HTTP status is
                // shown on the code field.
                mSmsCodeView.setError("发送短信验证码失败:" + statusCode);
                mSmsCodeView.requestFocus();
                smsBtn.setEnabled(true);
            }
        });
    }


    /**
     * Checks the password first and then the username, and sends nothing if either fails; the SMS
     * code is passed on as typed, even when empty. The username check runs second, so its field
     * wins focusView. For example, with an empty username and an invalid password, both fields
     * show errors and focus goes to the username.
     */
    private void register() {
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the registration attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String code = mSmsCodeView.getText().toString();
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
        } else if (!isUsernameValid(username)) {
            mUsernameView.setError(getString(R.string.error_invalid_username));
            focusView = mUsernameView;
            cancel = true;
        }

        // focusView is non-null here because every branch that sets cancel also sets focusView.
        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // show a progress spinner and send the registration request.
            showProgress(true);
            userRegister(username, password, code);
        }

    }

    private void userRegister(String username, String password, String code) {

        RequestParams registerParams = new RequestParams();
        registerParams.put("username", username);
        registerParams.put("password", password);
        registerParams.put("smsCode", code);
        registerParams.put("cid", app.getChannelId());
        registerParams.put("aid", app.getAdvId());
        registerParams.put("time", System.currentTimeMillis());

        ApiHttpClient.post("register/index", registerParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The handler runs onFinish after both success and failure, so the spinner that
                // register turned on is hidden either way.
                showProgress(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Type type = new TypeToken<ResultBean<User>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                ResultBean<User> resultBean = gsonBuilder.create().fromJson(new String(response), type);
                if (resultBean.isOk()) {
                    User user = resultBean.getData();
                    // AccountHelper.login receives the response headers as well as the user. Only
                    // when it returns true does the screen show a toast, broadcast through
                    // sendLocalReceiver and finish. The return then skips the focus change below.
                    if (AccountHelper.login(user, headers)) {
                        app.showToast("注册成功");
                        sendLocalReceiver();
                        finish();
                        return;
                    } else {
                        mUsernameView.setError("app登录失败，请重新登录");
                    }
                } else {
                    app.showToast(resultBean.getErrmsg());
                    mUsernameView.setError(resultBean.getErrmsg());
                }
                mPasswordView.requestFocus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                mUsernameView.setError("请求注册接口失败:" + statusCode);
                mPasswordView.requestFocus();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from writing to smsBtn after the activity is destroyed.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Drives smsBtn's label while the user waits to resend; as an inner class it reaches smsBtn
     * directly.
     */
    private class MyCountDownTimer extends CountDownTimer {
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59500 ms left shows 59.
            smsBtn.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            smsBtn.setText("获取验证码");
            // Restores the label and re-enables the button, ending the wait that sendSms began by
            // disabling it.
            smsBtn.setEnabled(true);
        }
    }

}
