/*
 * Binds the search screen's views for ButterKnife. bind finds five required views by layout id in
 * the given source: the result list, the search box, the search button, the back icon and the
 * empty-result label. It casts each one to its field type and assigns it to the matching field of
 * the target activity. unbind sets all five fields back to null.
 */
package com.galvivex.game.improve.main;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvivex.game.R;

public class SearchActivity$$ViewBinder<T extends com.galvivex.game.improve.main.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.game_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.view_searcher, "field 'searchView'");
    target.searchView = finder.<SearchView>castView(view, R.id.view_searcher, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
    target.searchBtn = finder.<TextView>castView(view, R.id.search_btn, "field 'searchBtn'");
    view = finder.findRequiredView(source, R.id.search_goback, "field 'searchBack'");
    target.searchBack = finder.<ImageView>castView(view, R.id.search_goback, "field 'searchBack'");
    view = finder.findRequiredView(source, R.id.search_empty, "field 'mSearchEmpty'");
    target.mSearchEmpty = finder.<TextView>castView(view, R.id.search_empty, "field 'mSearchEmpty'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views bound above.
    target.mRecyclerView = null;
    target.searchView = null;
    target.searchBtn = null;
    target.searchBack = null;
    target.mSearchEmpty = null;
  }
}
