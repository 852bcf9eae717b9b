/*
 * Connects the user screen's layout views to their UserFragment fields and later releases them.
 * bind looks up each required view by id, casts it and stores it on the target, and unbind clears
 * the same four fields.
 */
package com.galvivex.game.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvivex.game.R;

public class UserFragment$$ViewBinder<T extends UserFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The description string passed with each id appears in the error raised when a required view
     * is missing or of the wrong type, so a layout without one of these ids fails here rather than
     * later.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn'");
        target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar' and method 'onClick'");
        target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
        // The avatar alone also gets a click listener, which forwards debounced clicks to the
        // target's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.logout_btn, "field 'logoutBtn'");
        target.logoutBtn = finder.castView(view, R.id.logout_btn, "field 'logoutBtn'");
        view = finder.findRequiredView(source, R.id.username, "field 'username'");
        target.username = finder.castView(view, R.id.username, "field 'username'");
    }

    /**
     * Nulling the fields releases the view references the target holds; a later bind assigns them
     * again.
     */
    @Override public void unbind(T target) {
        target.loginBtn = null;
        target.mUserAvatar = null;
        target.logoutBtn = null;
        target.username = null;
    }
}
