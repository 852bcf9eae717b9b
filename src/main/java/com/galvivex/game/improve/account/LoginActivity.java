/*
 * Signs a user in with a username and password or through WeChat, and links to registration and
 * password recovery. login checks the fields; userLogin then posts to login/index through
 * ApiHttpClient and passes the parsed user and the response headers to AccountHelper.login. A
 * loading dialog stays up while a request runs, and finish reports RESULT_OK to the caller
 * whenever an account is logged in by then.
 */
package com.galvivex.game.improve.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvivex.game.GameApplication;
import com.galvivex.game.R;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.base.AccountBaseActivity;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.User;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.util.Security;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

/**
 * 登录界面: 账号密码登录、微信登录, 以及注册和找回密码入口
 */
public class LoginActivity extends AccountBaseActivity implements View.OnClickListener {

    /**
     * Filled by ButterKnife.bind during BaseActivity.onCreate.
     */
    @Bind(R.id.username)
    protected EditText mUsernameView;
    @Bind(R.id.password)
    protected EditText mPasswordView;
    @Bind(R.id.login_btn)
    protected Button loginBtn;
    @Bind(R.id.register_btn)
    protected Button registerBtn;
    @Bind(R.id.forgot_btn)
    protected Button forgotBtn;
    @Bind(R.id.wx_login_btn)
    protected Button wxLoginBtn;

    public static void show(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * For callers that need the result; requestCode comes back in onActivityResult, with RESULT_OK
     * when logged in.
     */
    public static void show(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, LoginActivity.class), requestCode);
    }

    /**
     * Starting from the fragment sends the result to that fragment's onActivityResult.
     */
    public static void show(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    @OnClick({R.id.login_btn, R.id.register_btn, R.id.forgot_btn, R.id.wx_login_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.register_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forgot_btn:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.wx_login_btn:
                wxLogin();
                break;
            default:
                app.showToast("unkonwn");
        }
    }

    /**
     * 微信授权登录, 结果由 WXEntryActivity 处理并广播
     */
    private void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests access to profile information, and state is returned with the
        // authorization response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // sendReq returns false when WeChat cannot take the request; the dialog is shown only when
        // the request went out.
        if (GameApplication.mWxApi.sendReq(req)) {
            showProgress(true);
        } else {
            showToast("请先安装微信");
        }
    }

    private void login() {
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Checked after the password, so when both fields fail, the username field gets focus.
        // Example: an empty username with an invalid password sets both errors and leaves
        // focusView as mUsernameView.
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        }

        // focusView is non-null here, because cancel is only set together with it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            userLogin(username, password);
        }
    }

    private void userLogin(String username, String password) {
        RequestParams loginParams = new RequestParams();
        loginParams.put("username", username);
        // The server receives only the result of Security.md5, never the plain text.
        loginParams.put("password", Security.md5(password));
        loginParams.put("cid", app.getChannelId());
        loginParams.put("aid", app.getAdvId());
        // Milliseconds since the epoch at the time of the request.
        loginParams.put("time", System.currentTimeMillis());

        ApiHttpClient.post("login/index", loginParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                showProgress(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // TypeToken keeps the generic type, so Gson fills data as a User.
                Type type = new TypeToken<ResultBean<User>>() {
                }.getType();
                // The body is decoded with the platform's default charset.
                ResultBean<User> resultBean = new GsonBuilder().create().fromJson(new String(response), type);
                if (resultBean.isOk()) {
                    // Returns early so the focus request below is skipped; finish then sets
                    // RESULT_OK.
                    if (AccountHelper.login(resultBean.getData(), headers)) {
                        app.showToast("登录成功");
                        finish();
                        return;
                    }
                    // Reached when the server accepted the login but AccountHelper.login returned
                    // false.
                    mUsernameView.setError("app登录失败，请重新登录");
                } else {
                    // The server's errmsg is shown both as a toast and on the password field.
                    app.showToast(resultBean.getErrmsg());
                    mPasswordView.setError(resultBean.getErrmsg());
                }
                mPasswordView.requestFocus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // Covers HTTP errors and network failures; the status code is shown on the
                // username field.
                mUsernameView.setError("请求登录接口失败:" + statusCode);
                mPasswordView.requestFocus();
            }
        });
    }

    /**
     * 关闭时已登录(本页登录, 或注册、微信登录后的广播), 则返回 RESULT_OK
     */
    @Override
    public void finish() {
        // Checked on every close, including the back key; without a login no result is set, so the
        // caller receives RESULT_CANCELED.
        if (AccountHelper.isLogin()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
