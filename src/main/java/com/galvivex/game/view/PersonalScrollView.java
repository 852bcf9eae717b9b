/*
 * A ScrollView that calls its listener whenever a scroll change leaves the first child's bottom in
 * view, which the home screen uses to load more games.
 */
package com.galvivex.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听者（加载更多）
 */
public class PersonalScrollView extends ScrollView {

    private OnScrollBottomListener onScrollBottomListener;

    public PersonalScrollView(Context context) {
        super(context);
    }

    public PersonalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.onScrollBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollBottomListener == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // The visible bottom edge reaching the child's measured height means the end is shown, for
        // example height 800 scrolled to 1200 with a 2000-tall child; it fires again on every
        // further scroll event there.
        if (getScrollY() + getHeight() >= child.getMeasuredHeight()) {
            onScrollBottomListener.onScrollBottom();
        }
    }

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }
}
