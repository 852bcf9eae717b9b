/*
 * Callback for a tab tapped again while already selected.
 */
package com.galvivex.game.fragment;

/**
 * tab被重复选中时的回调
 */
public interface OnTabReselectListener {
    void onTabReselect();
}
