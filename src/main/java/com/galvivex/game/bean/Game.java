/*
 * Read-only game record parsed from JSON; @SerializedName maps the snake_case keys short_title and
 * user_cnt onto the camelCase fields.
 */
package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

public class Game {
    private int id;
    private String name;
    @SerializedName("short_title")
    private String shortTitle;
    /**
     * The icon is kept as a raw string and is not checked here.
     */
    private String icon;
    /**
     * e.g. "1.2万人在玩"
     */
    @SerializedName("user_cnt")
    private String userCnt;
    /**
     * 0-5, for RatingBar.setRating
     */
    private float star;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserCnt() {
        return userCnt;
    }

    public float getStar() {
        return star;
    }
}
