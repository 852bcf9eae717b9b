/*
 * Lets a user change their password. onClick checks the three fields; if they pass, updatePassword
 * posts MD5 hashes of the old and new values to user/update-password. A successful reply closes
 * the screen, and a rejection shows the server's message on the original-password field. Opening
 * the screen while not logged in also starts the login screen.
 */
package com.galvivex.game.improve.account;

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
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.helper.UIHelper;
import com.galvivex.game.util.Security;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public class UpdatePasswordActivity extends AccountBaseActivity implements View.OnClickListener {

    @Bind(R.id.origin_password)
    protected EditText mOriginPasswordView;
    @Bind(R.id.password)
    protected EditText mPasswordView;
    @Bind(R.id.password_repeat)
    protected EditText mPasswordRepeatView;
    @Bind(R.id.btn)
    protected Button btn;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    protected void initView(){
        super.initView();
        // This activity is not finished after the login screen is shown.
        if(!AccountHelper.isLogin()){
            UIHelper.showLoginActivity(this);
        }
    }


    @Override
    @OnClick({R.id.btn})
    public void onClick(View view) {
        // Reset errors.
        mOriginPasswordView.setError(null);
        mPasswordView.setError(null);
        mPasswordRepeatView.setError(null);
        // Store values at the time of the update attempt.
        String originPassword = mOriginPasswordView.getText().toString();
        String password = mPasswordView.getText().toString();
        String passwordRepeat = mPasswordRepeatView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid new password, if the user entered the original one.
        if (!TextUtils.isEmpty(originPassword) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // This check runs after the validity check, so a mismatch takes focus. For example, with
        // an invalid new password and a different repeat, both fields show errors and focus lands
        // on the repeat field.
        if(!password.equals(passwordRepeat)){
            mPasswordRepeatView.setError("两次密码输入不一致");
            focusView = mPasswordRepeatView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // show a progress spinner and send the password update request.
            showProgress(true);
            updatePassword(originPassword,password);
        }

    }

    /**
     * All three values go through Security.md5. repeat is built from password, which onClick has
     * already checked is equal to passwordRepeat.
     */
    private void updatePassword(String originPassword, String password) {
        RequestParams params  = new RequestParams();
        params.put("origin", Security.md5(originPassword));
        params.put("password",Security.md5(password));
        params.put("repeat",Security.md5(password));
        ApiHttpClient.post("user/update-password", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                // Hides the spinner that onClick showed, after either outcome.
                showProgress(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Type type = new TypeToken<ResultBean<User>>(){}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();

                ResultBean<User> resultBean = gsonBuilder.create().fromJson(new String(response), type);
                if(resultBean.isOk()){
                    showToast("密码修改成功");
                    finish();
                } else{
                    showToast(resultBean.getErrmsg());
                    mOriginPasswordView.setError(resultBean.getErrmsg());
                }
                // After a rejection, the error appears on the original-password field while focus
                // moves to the new-password field.
                mPasswordView.requestFocus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The HTTP status code is added to the message shown on the original-password
                // field.
                mOriginPasswordView.setError("接口请求错误:"+statusCode);
                mPasswordView.requestFocus();
            }
        });
    }

}
