// Stand-in for com.youth.banner 1.4's OnBannerListener (not served by Maven Central).
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * @param position the index of the page tapped
     */
    void OnBannerClick(int position);
}
