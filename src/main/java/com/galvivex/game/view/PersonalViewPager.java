/*
 * A ViewPager meant to sit inside a ScrollView, whose height follows the current page. onMeasure
 * measures that page's fragment view with unlimited height and fixes its own height to the result.
 * resetHeight stores the new page index and requests a layout; without that call the previous
 * page's height stays.
 */
package com.galvivex.game.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放在 ScrollView 里的 ViewPager：高度取当前页内容的高度，切换页面后 resetHeight 重新测量
 */
public class PersonalViewPager extends ViewPager {

    private int position = 0;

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
        this.position = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = getPageView();
        if (page != null) {
            // UNSPECIFIED lets the page report its full content height rather than the pager's
            // size.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 当前页 Fragment 的 View，还没加进来时为 null
    private View getPageView() {
        // Only a FragmentPagerAdapter is handled; other adapters or an out-of-range position fall
        // back to the normal measure.
        if (!(getAdapter() instanceof FragmentPagerAdapter) || position >= getAdapter().getCount()) {
            return null;
        }
        View view = ((FragmentPagerAdapter) getAdapter()).getItem(position).getView();
        // Only a view already attached to this pager counts.
        return view != null && view.getParent() == this ? view : null;
    }
}
