/*
 * Sends GET and POST requests to the platform API through one lazily created, shared
 * AsyncHttpClient. Before each request, prepare copies the current account cookie from
 * AccountHelper into the shared client's Cookie header, or removes the header when there is none.
 * getAbsoluteApiUrl then puts the base address in front of the path. init must run once at startup
 * so appContext is set before any request, and getCookie builds the cookie string from a login
 * response's headers.
 */
package com.galvivex.game.api;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvivex.game.helper.AccountHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * 平台接口的 http 客户端：绝对地址 = 基础地址 + 接口路径，每个请求带上当前用户的 Cookie
 */
public class ApiHttpClient {

    public static final String API_URL = "https://www.gamesite.example/api/";

    /**
     * There is one client for the whole app, so headers set on it apply to every later request.
     */
    private static AsyncHttpClient client;
    /**
     * Application context passed with each request; it is null until init has run.
     */
    private static Context appContext;

    /**
     * 初始化，只创建一次客户端
     */
    public static synchronized void init(Application application) {
        appContext = application.getApplicationContext();
        getHttpClient();
    }

    /**
     * Synchronized so that concurrent first callers cannot create two clients.
     */
    public static synchronized AsyncHttpClient getHttpClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public static void get(String partUrl, AsyncHttpResponseHandler handler) {
        get(partUrl, null, handler);
    }

    /**
     * params may be null, as the two-argument get passes.
     */
    public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        AsyncHttpClient c = prepare();
        String url = getAbsoluteApiUrl(partUrl);
        Log.i("httpclient", "GET " + url);
        c.get(appContext, url, params, handler);
    }

    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        AsyncHttpClient c = prepare();
        String url = getAbsoluteApiUrl(partUrl);
        Log.i("httpclient", "POST " + url);
        c.post(appContext, url, params, handler);
    }

    /**
     * 把登录响应里每个 Set-Cookie 的 name=value 部分用 ";" 连起来，没有则返回 ""
     */
    public static String getCookie(Header[] headers) {
        if (headers == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Example: the headers "Set-Cookie: a=1; Path=/" and "set-cookie: b=2" give "a=1;b=2",
        // since names are compared ignoring case and other headers are skipped.
        for (Header header : headers) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
                continue;
            }
            String value = header.getValue();
            // Only the part before the first ';' is the name=value pair, so attributes such as
            // Path are dropped.
            int end = value.indexOf(';');
            String pair = (end >= 0 ? value.substring(0, end) : value).trim();
            // A header whose value is empty or starts with ';' yields nothing and adds no stray
            // separator.
            if (pair.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * 去掉请求头里的 Cookie（登出时）
     */
    public static void cleanCookie() {
        // Only changes the shared client; prepare adds the header again on the next request if
        // AccountHelper still returns a cookie.
        getHttpClient().removeHeader("Cookie");
    }

    // 每次请求前同步当前用户的 Cookie
    private static AsyncHttpClient prepare() {
        AsyncHttpClient c = getHttpClient();
        String cookie = AccountHelper.getCookie();
        // The header is removed rather than left as it was, so a previous user's cookie does not
        // go out after logout.
        if (TextUtils.isEmpty(cookie)) {
            c.removeHeader("Cookie");
        } else {
            c.addHeader("Cookie", cookie);
        }
        return c;
    }

    // 基础地址每次都读取，测试和启动命令可通过系统属性 api.url 指向本地服务
    private static String getAbsoluteApiUrl(String partUrl) {
        // Example: with no api.url property, "login/index" becomes API_URL followed by
        // "login/index"; the two are joined as they are, with no slash added or removed.
        return System.getProperty("api.url", API_URL) + partUrl;
    }
}
