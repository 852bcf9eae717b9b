package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The cookie is set and cached by the app, never sent by the server.
 */
public class User {
    @SerializedName("user_id")
    private long userId;
    @SerializedName("user_name")
    private String userName;
    /**
     * This stays null after parsing unless the answer has a cookie key. setCookie fills it in
     * afterwards.
     */
    private String cookie;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
