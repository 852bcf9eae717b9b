/*
 * Connects ForgotPasswordActivity's view fields to its layout. bind looks up each required view by
 * id in source, casts it to the field's type and assigns it, and unbind clears the same five
 * fields. The SMS and reset buttons also get click listeners that forward to the activity's
 * onClick, which switches on the view id.
 */
package com.galvivex.game.improve.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvivex.game.R;

public class ForgotPasswordActivity$$ViewBinder<T extends ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.username, "field 'mUsernameView'");
    target.mUsernameView = finder.castView(view, R.id.username, "field 'mUsernameView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.smsCode, "field 'mSmsCodeView'");
    target.mSmsCodeView = finder.castView(view, R.id.smsCode, "field 'mSmsCodeView'");
    view = finder.findRequiredView(source, R.id.smsBtn, "field 'smsBtn' and method 'onClick'");
    target.smsBtn = finder.castView(view, R.id.smsBtn, "field 'smsBtn'");
    // DebouncingOnClickListener ignores a click that comes right after another, so one tap cannot
    // send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_btn, "field 'forgot_btn' and method 'onClick'");
    target.forgot_btn = finder.castView(view, R.id.forgot_btn, "field 'forgot_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.mSmsCodeView = null;
    target.smsBtn = null;
    target.forgot_btn = null;
  }
}
