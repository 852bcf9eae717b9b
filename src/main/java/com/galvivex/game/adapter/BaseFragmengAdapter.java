/*
 * Feeds a ViewPager from two parallel lists, where page i shows fragments.get(i) under the title
 * titles.get(i). The page count comes from fragments alone, so titles must hold at least as many
 * entries or getPageTitle throws for the extra positions.
 */
package com.galvivex.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，标题与页面一一对应
 */
public class BaseFragmengAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    public BaseFragmengAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        // Both lists are kept by reference, so later changes the caller makes to them show up
        // here.
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
