/*
 * Connects the fragment's mRecyclerView field to the view with id game_list when bound, and sets
 * the field back to null on unbind so the fragment no longer holds that view.
 */
package com.galvivex.game.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.galvivex.game.R;

public class HomeArticleFragment$$ViewBinder<T extends HomeArticleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error quoting this description string if source has no game_list
    // view.
    view = finder.findRequiredView(source, R.id.game_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.game_list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
