/*
 * Looks up GameListActivity's list view and swipe-refresh layout by id in source, casts them and
 * assigns the fields; unbind sets both to null again.
 */
package com.galvivex.game.improve.account;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galvivex.game.R;

public class GameListActivity$$ViewBinder<T extends GameListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted description if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.game_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.game_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.layout_swipe_refresh, "field 'mRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.mRefreshLayout = null;
  }
}
