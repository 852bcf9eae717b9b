/*
 * Butter Knife binder for GiftFragment. bind looks up the swipe-refresh layout and the gift list
 * by id, failing if either is missing, and casts them into the fragment's fields. unbind clears
 * both fields.
 */
package com.galvivex.game.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galvivex.game.R;

public class GiftFragment$$ViewBinder<T extends com.galvivex.game.fragment.GiftFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gift_list, "field 'listview'");
    target.listview = finder.castView(view, R.id.gift_list, "field 'listview'");
  }

  @Override
  public void unbind(T target) {
    // Drops the fragment's references to both views.
    target.mRefreshLayout = null;
    target.listview = null;
  }
}
