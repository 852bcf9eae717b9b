/*
 * Bottom-bar button that inflates its own icon and title views. It carries the fragment class that
 * NavFragment creates for it, and the fragment instance once it exists. Both constructors only
 * inflate the child layout, so the three-argument init must be called afterwards to fill in the
 * icon, text and class.
 */
package com.galvivex.game.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivex.game.R;

/**
 * 底部导航按钮: 图标和文字, 选中状态由文字颜色显示
 */
public class NavigationButton extends FrameLayout {
    private Fragment mFragment = null;
    private Class<?> mClx;
    private ImageView mIconView;
    private TextView mTitleView;

    public NavigationButton(Context context) {
        super(context);
        init();
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot true places the inflated item directly inside this FrameLayout, so the
        // findViewById calls below find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_item, this, true);
        mIconView = (ImageView) findViewById(R.id.nav_iv_icon);
        mTitleView = (TextView) findViewById(R.id.nav_tv_title);
    }

    /**
     * resId and strId are resource ids; clx is later instantiated by name, so it must be a
     * Fragment subclass with a public no-argument constructor.
     */
    public void init(int resId, int strId, Class<?> clx) {
        mIconView.setImageResource(resId);
        mTitleView.setText(strId);
        mClx = clx;
    }

    public Class<?> getClx() {
        return mClx;
    }

    /**
     * 该按钮显示的 Fragment, 第一次选中前为 null
     */
    public Fragment getFragment() {
        return mFragment;
    }

    /**
     * Set by NavFragment right after it creates the fragment on first selection.
     */
    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }
}
