/*
 * Binds ErrorActivity's message text and restart button by id and sends the button's debounced
 * clicks to onClick; unbind clears both fields.
 */
package com.galvivex.game.improve.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvivex.game.R;

public class ErrorActivity$$ViewBinder<T extends com.galvivex.game.improve.main.ErrorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks the view, and the quoted field name appears in
    // the error.
    view = finder.findRequiredView(source, R.id.error_message, "field 'mErrorMessage'");
    target.mErrorMessage = finder.castView(view, R.id.error_message, "field 'mErrorMessage'");
    view = finder.findRequiredView(source, R.id.restart_btn, "field 'mRestartBtn' and method 'onClick'");
    target.mRestartBtn = finder.castView(view, R.id.restart_btn, "field 'mRestartBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mErrorMessage = null;
    target.mRestartBtn = null;
  }
}
