/*
 * Binds the play screen's views for ButterKnife. bind finds four required views by layout id in
 * the given source, casts each one to its field type and assigns it to the matching field of the
 * target activity. unbind sets the same four fields back to null.
 */
package com.galvivex.game.improve.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvivex.game.R;
import com.tencent.smtt.sdk.WebView;

public class PlayGameActivity$$ViewBinder<T extends com.galvivex.game.improve.main.PlayGameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.<WebView>castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.gameLoading, "field 'mProgressLayout'");
    target.mProgressLayout = finder.<LinearLayout>castView(view, R.id.gameLoading, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.process_val, "field 'mProcessVal'");
    target.mProcessVal = finder.<TextView>castView(view, R.id.process_val, "field 'mProcessVal'");
    view = finder.findRequiredView(source, R.id.webtips, "field 'mWebViewTips'");
    target.mWebViewTips = finder.<TextView>castView(view, R.id.webtips, "field 'mWebViewTips'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
    target.mProgressLayout = null;
    target.mProcessVal = null;
    target.mWebViewTips = null;
  }
}
