package com.galvivex.game.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放在 ScrollView 里的 ViewPager：高度取当前页内容的高度，切换页面后 resetHeight 重新测量
 */
public class PersonalViewPager extends ViewPager {

    // 决定高度的页面，-1 时用 getCurrentItem()
    private int heightPosition = -1;

    public PersonalViewPager(Context context) {
        super(context);
    }

    public PersonalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按新选中的页面重新计算高度
     */
    public void resetHeight(int position) {
        heightPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int position = heightPosition >= 0 ? heightPosition : getCurrentItem();
        int childWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        View page = findPageView(position, childWidth);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isDecor(child)) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // 找不到当前页时退回最高的那页
        int height = page != null ? page.getMeasuredHeight() : tallest;
        if (getChildCount() > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 当前页的 View：FragmentPagerAdapter 时取该页 Fragment 的 View，
     * 否则按布局位置（第 n 页的 left = n * (宽 + 页间距)）找
     */
    private View findPageView(int position, int childWidth) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        if (adapter instanceof FragmentPagerAdapter) {
            try {
                Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(position);
                View view = fragment == null ? null : fragment.getView();
                if (view != null && view.getParent() == this) {
                    return view;
                }
            } catch (Exception ignored) {
            }
        }
        if (childWidth <= 0) {
            return null;
        }
        int expectedLeft = getPaddingLeft() + position * (childWidth + getPageMargin());
        View found = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 只看已经布局过的子 View
            if (isDecor(child) || child.getWidth() <= 0) {
                continue;
            }
            if (child.getLeft() == expectedLeft) {
                if (found != null) {
                    return null;
                }
                found = child;
            }
        }
        return found;
    }

    private static boolean isDecor(View child) {
        return child.getLayoutParams() instanceof ViewPager.LayoutParams
                && ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor;
    }
}
