/*
 * Binds WapActivity's webView field to R.id.webView, cast to the com.tencent.smtt WebView type,
 * and clears it on unbind.
 */
package com.galvivex.game.improve.main;

import android.view.View;

import butterknife.ButterKnife;

import com.galvivex.game.R;
import com.tencent.smtt.sdk.WebView;

public class WapActivity$$ViewBinder<T extends com.galvivex.game.improve.main.WapActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.<WebView>castView(view, R.id.webView, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
  }
}
