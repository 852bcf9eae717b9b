/*
 * Shows the four-button bottom bar and swaps one fragment per button in a host container.
 * onCreateView binds each NavigationButton to its icon, label and fragment class. setup must then
 * be called with the host's FragmentManager, container id and a listener, and it selects home.
 * doSelect keeps exactly one button selected and calls doTabChanged, which creates a tab's
 * fragment on first selection and afterwards only detaches and reattaches it, so each tab keeps
 * its instance while other tabs are shown. Pressing the current button again calls onReselect
 * instead.
 */
package com.galvivex.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvivex.game.R;

/**
 * 底部导航栏: 首页、游戏、礼包、我的
 */
public class NavFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept as a field because setup selects it first.
     */
    private NavigationButton mNavHome;
    /**
     * The selected button; it is null until setup runs and is compared by identity in doSelect.
     */
    private NavigationButton mCurrentNavButton;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    /**
     * doSelect never checks it for null, so setup must receive a non-null listener.
     */
    private OnNavigationReselectListener mOnNavigationReselectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nav, container, false);
        mNavHome = (NavigationButton) root.findViewById(R.id.nav_item_home);
        NavigationButton navGame = (NavigationButton) root.findViewById(R.id.nav_item_game);
        NavigationButton navGift = (NavigationButton) root.findViewById(R.id.nav_item_gift);
        NavigationButton navMe = (NavigationButton) root.findViewById(R.id.nav_item_me);

        mNavHome.init(R.mipmap.tab_icon_home, R.string.main_tab_name_home, HomeFragment.class);
        navGame.init(R.mipmap.tab_icon_game, R.string.main_tab_name_game, GameFragment.class);
        navGift.init(R.mipmap.tab_icon_gift, R.string.main_tab_name_gift, GiftFragment.class);
        navMe.init(R.mipmap.tab_icon_me, R.string.main_tab_name_me, UserFragment.class);

        mNavHome.setOnClickListener(this);
        navGame.setOnClickListener(this);
        navGift.setOnClickListener(this);
        navMe.setOnClickListener(this);
        return root;
    }

    /**
     * 设置容器与回调, 并显示首页
     */
    public void setup(Context context, FragmentManager fragmentManager, int contentId, OnNavigationReselectListener listener) {
        // Must run after onCreateView, because doSelect(mNavHome) needs the button created there.
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = contentId;
        mOnNavigationReselectListener = listener;
        doSelect(mNavHome);
    }

    @Override
    public void onClick(View v) {
        // Only NavigationButtons register this listener, so the cast holds.
        doSelect((NavigationButton) v);
    }

    private void doSelect(NavigationButton newNavButton) {
        NavigationButton oldNavButton = mCurrentNavButton;
        // On reselect there is no transaction and no state change, only the callback.
        if (oldNavButton == newNavButton) {
            mOnNavigationReselectListener.onReselect(newNavButton);
            return;
        }
        // Null only on the very first selection, which comes from setup.
        if (oldNavButton != null) {
            oldNavButton.setSelected(false);
        }
        newNavButton.setSelected(true);
        // Receives the old button before mCurrentNavButton is overwritten on the next line.
        doTabChanged(oldNavButton, newNavButton);
        mCurrentNavButton = newNavButton;
        // onSelect runs after the transaction is committed and the current button is updated.
        mOnNavigationReselectListener.onSelect(newNavButton);
    }

    /**
     * 切换 Fragment: 旧的 detach, 新的第一次创建, 之后 attach
     */
    private void doTabChanged(NavigationButton oldNavButton, NavigationButton newNavButton) {
        // Example: setup adds HomeFragment; tapping game detaches HomeFragment and adds
        // GameFragment; tapping home again detaches GameFragment and reattaches the same
        // HomeFragment instance.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // detach keeps the fragment in the manager but destroys its view hierarchy.
        if (oldNavButton != null && oldNavButton.getFragment() != null) {
            ft.detach(oldNavButton.getFragment());
        }
        if (newNavButton.getFragment() == null) {
            // Created by class name with no arguments, and tagged in the container with that same
            // name.
            Fragment fragment = Fragment.instantiate(mContext, newNavButton.getClx().getName(), null);
            ft.add(mContainerId, fragment, newNavButton.getClx().getName());
            // Cached on the button so that later selections reattach it instead of creating a new
            // one.
            newNavButton.setFragment(fragment);
        } else {
            ft.attach(newNavButton.getFragment());
        }
        // commit schedules the transaction on the main thread; it does not run before this method
        // returns.
        ft.commit();
    }

    /**
     * Implemented by the host that is passed to setup.
     */
    public interface OnNavigationReselectListener {
        void onReselect(NavigationButton navigationButton);

        void onSelect(NavigationButton navigationButton);
    }
}
