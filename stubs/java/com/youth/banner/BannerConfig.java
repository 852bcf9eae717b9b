// Stand-in for com.youth.banner 1.4's BannerConfig (not served by Maven Central): the indicator
// styles the app uses.
package com.youth.banner;

public class BannerConfig {
    // 不显示指示器
    public static final int NOT_INDICATOR = 0;
    // 圆点指示器
    public static final int CIRCLE_INDICATOR = 1;
}
