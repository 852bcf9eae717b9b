/*
 * Connects HomeFragment's eight view fields to views in its inflated layout and clears them again.
 * bind looks up each id in the source and casts the view to the field's type, and unbind nulls the
 * same fields. Each field name here must match a field in HomeFragment, which is in the same
 * package so these direct assignments compile.
 */
package com.galvivex.game.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galvivex.game.R;
import com.galvivex.game.view.PersonalScrollView;
import com.galvivex.game.view.PersonalViewPager;
import com.youth.banner.Banner;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. ButterKnife's findRequiredView throws when the id is absent and puts
   * the quoted field description in the message, so a layout missing any of these ids fails
   * binding instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.sv_container, "field 'sv_container'");
    target.sv_container = finder.castView(view, R.id.sv_container, "field 'sv_container'");
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.home_tab_layout, "field 'mLayoutTab'");
    target.mLayoutTab = finder.castView(view, R.id.home_tab_layout, "field 'mLayoutTab'");
    view = finder.findRequiredView(source, R.id.homeViewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.homeViewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.history_game_icon, "field 'mHistoryGameIcon'");
    target.mHistoryGameIcon = finder.castView(view, R.id.history_game_icon, "field 'mHistoryGameIcon'");
    view = finder.findRequiredView(source, R.id.history_game, "field 'mHistoryGame'");
    target.mHistoryGame = finder.castView(view, R.id.history_game, "field 'mHistoryGame'");
    view = finder.findRequiredView(source, R.id.history_game_layout, "field 'mHistoryGameLayout'");
    target.mHistoryGameLayout = finder.castView(view, R.id.history_game_layout, "field 'mHistoryGameLayout'");
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no references to views after they are
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.banner = null;
    target.sv_container = null;
    target.mRefreshLayout = null;
    target.mLayoutTab = null;
    target.viewPager = null;
    target.mHistoryGameIcon = null;
    target.mHistoryGame = null;
    target.mHistoryGameLayout = null;
  }
}
