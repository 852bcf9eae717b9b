/*
 * Keeps the signed-in user as a process-wide singleton, stored as JSON under the "user" key of an
 * ACache store and also held in memory. init must run first with the Application; it builds the
 * instance and loads any saved user. getUser reloads from the cache when memory is empty and never
 * returns null, so isLogin, getCookie and getUserId can read fields directly. login takes the
 * session cookie from the response headers and saves the user, and updateUserCache rewrites the
 * record. logout clears memory, the cache and the HTTP client's cookies, then waits until the
 * cache is empty.
 */
package com.galvivex.game.helper;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.bean.User;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import org.afinal.simplecache.ACache;

public final class AccountHelper {

    private Application application;
    /**
     * Static so the static methods can read and write the store; it is set by the private
     * constructor.
     */
    private static ACache mCache;
    private User user;
    private static AccountHelper instances;


    private AccountHelper(Application application){
        this.application=application;
        //初始化缓存
        mCache=ACache.get(application);
    }

    /**
     * 初始化 AccountHelper
     * @param application app全局对象
     */
    public static synchronized void init(Application application){
        if(instances==null) {
            //初始化实例
            instances = new AccountHelper(application);
            //初始化 user对象
            Gson gson = new Gson();
            String json = mCache.getAsString("user");
            instances.user = gson.fromJson(json, User.class);
        }
    }

    /**
     * 判断用户是否登录
     */
    public static boolean isLogin(){
        // Needs both a positive id and a non-empty cookie; the default User that getUser falls
        // back to fails this check.
        return getUserId()>0 && !TextUtils.isEmpty(getCookie());
    }

    /**
     * 获取当前用户的Cookie
     */
    public static String getCookie(){
        String cookie=getUser().getCookie();
        return cookie==null?"":cookie;
    }

    /**
     * 获取当前用户ID
     */
    public static long getUserId(){
        return getUser().getUserId();
    }

    /**
     * 获取当前缓存的用户信息
     */
    public static synchronized User getUser(){
       // Before init, each call returns a fresh empty User that is not stored, so changes made to
       // it are lost.
       if(instances==null){
           Log.i("httpclient","AccountHelper instances is null, you need call init() method.");
           return new User();
       }else {
           // Reloads from the cache when memory is empty, e.g. after clearUserCache. If nothing is
           // saved, Gson gives null and an empty User is kept instead.
           if(instances.user==null){
               Gson gson = new Gson();
               String json = mCache.getAsString("user");
               instances.user = gson.fromJson(json, User.class);
           }
           if(instances.user==null){
               instances.user=new User();
           }
           return instances.user;
       }

    }

    /**
     * 更新用户信息
     */
    public static boolean updateUserCache(User user){
        if(user==null){
            return false;
        }
        // A user object with no cookie, such as a profile refresh, takes the current session
        // cookie, so saving it keeps the user logged in. The stored object itself is left as it
        // is.
        if(TextUtils.isEmpty(user.getCookie())){
            if(instances.user!=user){
                user.setCookie(instances.user.getCookie());
            }
        }

        instances.user=user;
        Gson gson = new Gson();
        String json=gson.toJson(user);
        mCache.put("user",json);

        return  true;
    }

    /**
     * 清除用户信息缓存
     */
    private static void clearUserCache(){
        instances.user=null;
        mCache.remove("user");
        ApiHttpClient.cleanCookie();
    }

    /**
     * 登录操作，用户信息存储
     * @param user 当前用户
     * @param headers 登录操作响应的头
     * @return 保存的结果
     */
    public static boolean login(User user,Header[] headers){
        String cookie= ApiHttpClient.getCookie(headers);
        // Cookies that are empty or shorter than 6 characters are rejected before anything is
        // saved.
        if(TextUtils.isEmpty(cookie) || cookie.length()<6){
            return false;
        }
        user.setCookie(cookie);
        int i=10;
        boolean result=false;
        // Makes up to 11 save attempts: i is checked from 10 down to 0, with a 100 ms sleep
        // between attempts, about one second in all.
        while (!(result = updateUserCache(user))){
            //一秒钟
            if((i--)<=0){
             break;
            }
            //休息100毫秒
            SystemClock.sleep(100);
        }
        return  result;
    }

    /**
     * 登出操作
     * @param view 调用异步时的UI线程
     * @param runnable 异步操作的后续Task
     */
    public static void logout(final View  view, final Runnable runnable){
        clearUserCache();
        // Runs on the view's UI thread. Every 200 ms it rereads the cached record, and runnable
        // runs only once the record is absent or has a user id of 0 or less; otherwise the same
        // task is posted again.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes any pending copy of this task before deciding whether to post it again.
                view.removeCallbacks(this);
                Gson gson = new Gson();
                String json = mCache.getAsString("user");
                User user = gson.fromJson(json, User.class);
                if(user==null || user.getUserId()<=0){
                    runnable.run();
                }else{
                    view.postDelayed(this,200);
                }
            }
        },200);
    }
}
