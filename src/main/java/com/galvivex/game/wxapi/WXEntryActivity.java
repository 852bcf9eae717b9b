/*
 * Receives WeChat SDK callbacks and finishes a login. A successful auth response's code is
 * exchanged over HTTP for a ticket. That ticket, with the channel and ad ids, is then sent to
 * login/app, and the returned User and headers go to AccountHelper.login. On success it broadcasts
 * the "main" action locally and finishes. Failures and user cancels of a login go through cancle,
 * which broadcasts the "cancle" action. Both broadcasts carry the extras of the activity's current
 * intent. The loading dialog is shown when the code exchange starts and hidden when that first
 * request finishes.
 */
package com.galvivex.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galvivex.game.GameApplication;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.User;
import com.galvivex.game.bean.UserTicket;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.view.LoadingDialog;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Compared against resp.getType() in onResp to tell login results from share results.
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享

	private GameApplication app;

	private IWXAPI mWxApi;

	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (GameApplication) getApplication();

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// 处理微信传入的回调
		mWxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls, whose extras go into the
		// broadcasts, refer to the newest callback.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored and the activity is not finished.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// A successful response of any type other than login or share matches no inner case, so
		// nothing runs and the activity stays open.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				// 拿到了微信返回的code，去请求openid
				String code = ((SendAuth.Resp) resp).code;
				getOpenid(code);
				break;

			case RETURN_MSG_TYPE_SHARE:
				finish();
				break;
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
		// A cancelled or refused share just closes; a cancelled or refused login also tells
		// listeners through the cancel broadcast.
		case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
			if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
				finish();
			} else {
				cancle();
			}
			break;

		default:
			// Other error codes show the code and close without sending the cancel broadcast.
			app.showToast("微信状态码:" + resp.errCode);
			finish();
			break;
		}
	}

	/**
	 * Creates one dialog lazily and reuses it, so repeated calls show and hide the same instance.
	 */
	protected LoadingDialog showWaitDialog(boolean show) {
		if (mDialog == null) {
			mDialog = new LoadingDialog(this).setMessage("加载中");
		}

		if (show) {
			mDialog.show();
		} else {
			mDialog.cancel();
		}

		return mDialog;
	}

	protected void getOpenid(String code) {
		this.showWaitDialog(true);
		RequestParams params = new RequestParams();
		params.put("appid", "YOUR_WX_APP_ID");
		params.put("code", code);
		params.put("time", System.currentTimeMillis());

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("https://www.gamesite.example/auth/app-weixin/openid", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// A TypeToken keeps the generic ResultBean<UserTicket> type, which Gson
						// would otherwise lose to erasure.
						Type type = new TypeToken<ResultBean<UserTicket>>() {
						}.getType();
						ResultBean<UserTicket> resultBean = new GsonBuilder()
								.create().fromJson(new String(response), type);

						// A response that parses but is not ok shows the server's errmsg and ends
						// the login as cancelled.
						if (!resultBean.isOk()) {
							app.showToast(resultBean.getErrmsg());
							cancle();
						} else {
							UserTicket userTicket = resultBean.getData();
							RequestParams params = new RequestParams();
							params.put("appid", "YOUR_WX_APP_ID");
							params.put("cid", app.getChannelId());
							params.put("aid",  app.getAdvId());
							params.put("ticket", userTicket.getTicket());
							params.put("time", System.currentTimeMillis());

							AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] response) {
									Type type = new TypeToken<ResultBean<User>>() {
									}.getType();
									ResultBean<User> resultBean = new GsonBuilder()
											.create().fromJson(new String(response), type);

									if (!resultBean.isOk()) {
										app.showToast(resultBean.getErrmsg());
										cancle();
									} else {
										User user = resultBean.getData();
										// AccountHelper.login decides success from the user and
										// the response headers; a false result is reported as a
										// login failure.
										if (AccountHelper.login(user, headers)) {
											// 发送广播通知刷新当前页
											try {
												// The result is set before finish so the calling
												// activity receives RESULT_OK.
												setResult(RESULT_OK);

												Intent intent = new Intent();
												intent.setAction("com.galvivex.game.main");
												// Copies the extras of the current intent into the
												// broadcast so receivers get the same data that
												// arrived with the callback.
												intent.putExtras(getIntent());
												LocalBroadcastManager
														.getInstance(WXEntryActivity.this).sendBroadcast(intent);
												finish();
											} catch (Exception e) {
												app.showToast("发送广播异常 "
														+ e.getMessage());
												cancle();
											}
										} else {
											app.showToast("登录失败，请重新登录");
											cancle();
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] errorResponse,
										Throwable e) {
									app.showToast("验证ticket信息失败:"
											+ statusCode);
									cancle();
								}
							};

							// The second request goes through ApiHttpClient with a relative path,
							// unlike the first, which uses its own AsyncHttpClient and a full
							// address.
							ApiHttpClient.get("login/app", params, handler);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						app.showToast("请求微信Openid接口失败：" + statusCode);

						cancle();
					}

					@Override
					public void onFinish() {
						// Runs after either onSuccess or onFailure of the openid request, so the
						// dialog hides when that request ends.
						showWaitDialog(false);

						super.onFinish();
					}
				});
	}

	/**
	 * Broadcasts the cancel action with the current intent's extras and then closes; every failed
	 * or cancelled login path in this activity ends here.
	 */
	protected void cancle() {
		Intent intent = new Intent();
		intent.setAction("com.galvivex.game.cancle");
		intent.putExtras(getIntent());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		finish();
	}
}
