/*
 * Connects RegisterActivity's view fields to the views in its layout and sends clicks back to the
 * activity. bind looks up each id in source through the finder, casts the view to the field's type
 * and stores it on target. Each of the three buttons also gets a listener that forwards to
 * target.onClick, which picks an action by view id. unbind clears the same seven fields, so it is
 * meant to follow bind on the same target.
 */
package com.galvivex.game.improve.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvivex.game.R;

public class RegisterActivity$$ViewBinder<T extends com.galvivex.game.improve.account.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception that names the description string when the id is absent
    // from source, so every id bound here must exist in the layout.
    view = finder.findRequiredView(source, R.id.username, "field 'mUsernameView'");
    target.mUsernameView = finder.castView(view, R.id.username, "field 'mUsernameView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.smsCode, "field 'mSmsCodeView'");
    target.mSmsCodeView = finder.castView(view, R.id.smsCode, "field 'mSmsCodeView'");
    view = finder.findRequiredView(source, R.id.smsBtn, "field 'smsBtn' and method 'onClick'");
    target.smsBtn = finder.castView(view, R.id.smsBtn, "field 'smsBtn'");
    // DebouncingOnClickListener ignores a second click that arrives before it re-enables itself on
    // the next main-loop pass, so a double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.smsCodeLayout, "field 'smsCodeLayout'");
    target.smsCodeLayout = finder.castView(view, R.id.smsCodeLayout, "field 'smsCodeLayout'");
    view = finder.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onClick'");
    target.registerBtn = finder.castView(view, R.id.register_btn, "field 'registerBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.mSmsCodeView = null;
    target.smsBtn = null;
    target.smsCodeLayout = null;
    target.registerBtn = null;
    target.loginBtn = null;
  }
}
