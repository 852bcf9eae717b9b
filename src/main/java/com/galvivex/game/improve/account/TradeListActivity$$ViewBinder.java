/*
 * Binds TradeListActivity's list view and swipe-refresh layout from source by id; each lookup
 * fails if its id is missing, and unbind clears both fields again.
 */
package com.galvivex.game.improve.account;

import android.view.View;

import butterknife.ButterKnife;

import com.galvivex.game.R;

public class TradeListActivity$$ViewBinder<T extends com.galvivex.game.improve.account.TradeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trade_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.trade_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.mRefreshLayout = null;
  }
}
