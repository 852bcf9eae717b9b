/*
 * Read-only gift-pack record parsed from JSON; remain_cnt maps to remainCnt, a plain int that
 * stays 0 when the key is absent.
 */
package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

public class Gift {
    private int id;
    private String title;
    private String icon;
    private String body;
    @SerializedName("remain_cnt")
    private int remainCnt;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getBody() {
        return body;
    }

    public int getRemainCnt() {
        return remainCnt;
    }
}
