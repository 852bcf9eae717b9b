/*
 * Read-only banner entry; params is an untyped map of extra values for the target, and each value
 * may be of any type.
 */
package com.galvivex.game.bean;

import java.util.Map;

/**
 * 广告：图片、跳转目标（http:// 或 https:// 地址，或 Activity 类名）及其参数
 */
public class BannerData {
    private String image;
    private String target;
    private Map<String, Object> params;

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
