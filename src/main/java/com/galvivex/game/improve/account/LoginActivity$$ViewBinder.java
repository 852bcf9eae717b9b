/*
 * Binds LoginActivity's @Bind fields to the views with matching ids and sends clicks on the login,
 * register, forgot and WeChat-login buttons to its onClick. bind looks up each view, casts it to
 * the field's type and stores it; unbind clears the same six fields.
 */
package com.galvivex.game.improve.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvivex.game.R;

public class LoginActivity$$ViewBinder<T extends com.galvivex.game.improve.account.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One listener is shared by all four buttons; DebouncingOnClickListener ignores further clicks
    // until the main thread has handled the current one, so a double tap does not log in twice.
    DebouncingOnClickListener onClick = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    // findRequiredView throws if the layout lacks the id, and the quoted text names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.username, "field 'mUsernameView'");
    target.mUsernameView = finder.castView(view, R.id.username, "field 'mUsernameView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    view.setOnClickListener(onClick);
    view = finder.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onClick'");
    target.registerBtn = finder.castView(view, R.id.register_btn, "field 'registerBtn'");
    view.setOnClickListener(onClick);
    view = finder.findRequiredView(source, R.id.forgot_btn, "field 'forgotBtn' and method 'onClick'");
    target.forgotBtn = finder.castView(view, R.id.forgot_btn, "field 'forgotBtn'");
    view.setOnClickListener(onClick);
    view = finder.findRequiredView(source, R.id.wx_login_btn, "field 'wxLoginBtn' and method 'onClick'");
    target.wxLoginBtn = finder.castView(view, R.id.wx_login_btn, "field 'wxLoginBtn'");
    view.setOnClickListener(onClick);
  }

  @Override
  public void unbind(T target) {
    // Clears each field bound above so the activity no longer refers to the views.
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.loginBtn = null;
    target.registerBtn = null;
    target.forgotBtn = null;
    target.wxLoginBtn = null;
  }
}
