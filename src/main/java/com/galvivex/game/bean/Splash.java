/*
 * Plain holder for splash content: a list of banners and an int timeout, each with a getter and
 * setter.
 */
package com.galvivex.game.bean;

import java.util.ArrayList;

public class Splash {
    private ArrayList<BannerData> list;
    private int timeout;

    public ArrayList<BannerData> getList() {
        return list;
    }

    public void setList(ArrayList<BannerData> list) {
        this.list = list;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
