/*
 * Groups app-wide constants: request codes for account screens, result codes for success or
 * cancel, and the app ids used for WeChat and QQ.
 */
package com.galvivex.game.auth;

public abstract class AppConst {
    /**
     * 请求码
     */
    public interface REQUEST_CODE {
        int LOGIN = 1;
        int REGISTER = 2;
        int LOGOUT = 3;
        int SWITCH_USER = 4;
    }

    /**
     * 返回码
     */
    public interface RESULT_CODE {
        int SUCCESS = 1000;
        int CANCLE = 1001;
    }

    /**
     * 微信 App id
     */
    public interface WEIXIN {
        String APP_ID = "YOUR_WEIXIN_APP_ID";
    }

    /**
     * QQ App id
     */
    public interface QQ {
        String APP_ID = "YOUR_QQ_APP_ID";
    }
}
