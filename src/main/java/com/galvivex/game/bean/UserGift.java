/*
 * Ties a claimed code to its Gift, along with the int zid as given.
 */
package com.galvivex.game.bean;

/**
 * 用户领到的礼包码
 */
public class UserGift {
    private int zid;
    private Gift gift;
    private String code;

    public int getZid() {
        return zid;
    }

    public Gift getGift() {
        return gift;
    }

    public String getCode() {
        return code;
    }
}
