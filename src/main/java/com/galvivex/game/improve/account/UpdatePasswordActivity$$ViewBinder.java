/*
 * Binds UpdatePasswordActivity's three password fields and its submit button from source by id.
 * Clicks on the button reach target.onClick through a debouncing listener, so a quick double tap
 * submits once. unbind nulls the same four fields but leaves the click listener on the view.
 */
package com.galvivex.game.improve.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvivex.game.R;

public class UpdatePasswordActivity$$ViewBinder<T extends com.galvivex.game.improve.account.UpdatePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.origin_password, "field 'mOriginPasswordView'");
    target.mOriginPasswordView = finder.castView(view, R.id.origin_password, "field 'mOriginPasswordView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.password_repeat, "field 'mPasswordRepeatView'");
    target.mPasswordRepeatView = finder.castView(view, R.id.password_repeat, "field 'mPasswordRepeatView'");
    // The description names both the field and the method, so if the btn id is missing the error
    // reports both bindings.
    view = finder.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = finder.castView(view, R.id.btn, "field 'btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mOriginPasswordView = null;
    target.mPasswordView = null;
    target.mPasswordRepeatView = null;
    target.btn = null;
  }
}
