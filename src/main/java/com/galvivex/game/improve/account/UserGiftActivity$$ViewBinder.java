/*
 * Wires UserGiftActivity's two annotated view fields to views in its inflated layout, and sets
 * them back to null on unbind.
 */
package com.galvivex.game.improve.account;

import android.view.View;

import butterknife.ButterKnife;

import com.galvivex.game.R;

public class UserGiftActivity$$ViewBinder<T extends com.galvivex.game.improve.account.UserGiftActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so both
    // views must exist in the layout.
    view = finder.findRequiredView(source, R.id.gift_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.gift_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.mRefreshLayout = null;
  }
}
