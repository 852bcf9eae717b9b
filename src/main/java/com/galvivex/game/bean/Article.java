/*
 * Read-only holder for an article's title, info, image and url; it has no setters or constructor,
 * so its fields can only be set by reflection.
 */
package com.galvivex.game.bean;

public class Article {
    private String title;
    private String info;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
