/*
 * Hosts the main screen. A NavFragment switches tab fragments inside main_container and reports
 * choices back through onSelect and onReselect. onSelect records the chosen button id and asks for
 * a menu rebuild, and onCreateOptionsMenu uses that id to pick the home menu, the game menu or no
 * items. The action bar starts hidden with a custom title view and is shown by setActionBarTitle.
 * The back key is intercepted so that two presses within two seconds end the process.
 */
package com.galvivex.game.improve.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galvivex.game.R;
import com.galvivex.game.base.BaseActivity;
import com.galvivex.game.fragment.NavFragment;
import com.galvivex.game.fragment.NavigationButton;
import com.galvivex.game.fragment.OnTabReselectListener;
import com.galvivex.game.view.ShareDialog;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements NavFragment.OnNavigationReselectListener {

    /**
     * Found in the layout by R.id.fag_nav in initView.
     */
    protected NavFragment mNavBar;

    //分享对话框
    protected ShareDialog shareDialog;
    /**
     * Set once in initView: 0 when the screen is wider than it is tall, and 1 otherwise.
     */
    protected int orientation;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    protected long exitTime;

    protected View mActionBar;
    protected TextView mActionBarTitle;

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setLogo(R.drawable.logo);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The custom view is inflated without a parent; the ActionBar.LayoutParams passed to
        // setCustomView centre it at wrap-content width and full height.
        mActionBar = getLayoutInflater().inflate(
                R.layout.action_bar_home, null);

        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setCustomView(mActionBar,
                new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mActionBarTitle = (TextView) mActionBar.findViewById(R.id.actionbar_textview);
        // Stays hidden until a tab calls setActionBarTitle.
        actionBar.hide();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 显示 ActionBar 并设置标题(各标签页创建视图时调用)
     */
    public void setActionBarTitle(String title) {
        // mActionBarTitle is assigned in initActionBar, so this must not be called before that has
        // run.
        actionBar.show();
        mActionBarTitle.setText(title);
    }

    @Override
    protected void initView() {
        super.initView();
        Display display = getWindowManager().getDefaultDisplay();
        // Example: a 1080 x 1920 display has width < height, so orientation becomes 1.
        int width = display.getWidth();
        int height = display.getHeight();
        if (width > height) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        FragmentManager fm = getSupportFragmentManager();
        mNavBar = (NavFragment) fm.findFragmentById(R.id.fag_nav);
        // Passes this activity as the listener, so tab changes arrive at onSelect and onReselect.
        mNavBar.setup(this, fm, R.id.main_container, this);

        shareDialog = new ShareDialog(this);
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {
        // Only a fragment that implements OnTabReselectListener gets onTabReselect; a null
        // fragment or any other type is ignored.
        Fragment fragment = navigationButton.getFragment();
        if (fragment != null) {
            if (fragment instanceof OnTabReselectListener) {
                OnTabReselectListener listener = (OnTabReselectListener) fragment;
                listener.onTabReselect();
            }
        }
    }

    /**
     * Id of the selected navigation button, which onCreateOptionsMenu switches on; before any
     * selection it is 0, which matches no case, so the default branch runs.
     */
    protected int currentNavBtn;

    //当导航按钮被选中时
    @Override
    public void onSelect(NavigationButton navigationButton) {
        // Asks for onCreateOptionsMenu to be called again, so the menu matches the newly selected
        // tab.
        supportInvalidateOptionsMenu();
        currentNavBtn = navigationButton.getId();
    }

    /**
     * 退出方法
     */
    private void showExitDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage("确认退出188wan游戏?");
        // "继续" only dismisses the dialog, while "退出" finishes the activity and ends the process.
        normalDialog.setPositiveButton("继续",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);

                    }
                });
        normalDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press stores its time, and a second press within 2000 ms exits. For
            // example, presses at t and t+1500 exit, while presses at t and t+2500 show the hint
            // again and restart the window. The exitTime != 0 test stops the very first press from
            // exiting.
            if ((exitTime != 0) && ((System.currentTimeMillis() - exitTime) <= 2000)) {
                finish();
                System.exit(0);
            } else {
                showToast("再按一次退出188wan游戏");
                exitTime = System.currentTimeMillis();
            }
            // Returning true consumes the back key, so the default back handling does not run for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Buttons other than home and game fall to the default branch, which inflates no menu
        // items.
        switch (currentNavBtn) {
            case R.id.nav_item_home:
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                getMenuInflater().inflate(R.menu.home_menu, menu);
                MenuItem searchBtn = menu.findItem(R.id.search);
                searchBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent mIntent = new Intent(MainActivity.this, SearchActivity.class);
                        startActivity(mIntent);
                        return true;
                    }
                });
                MenuItem mShareView = menu.findItem(R.id.share);
                mShareView.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        shareDialog.show();
                        return true;
                    }
                });

                break;
            case R.id.nav_item_game:
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                getMenuInflater().inflate(R.menu.game_menu, menu);
                // The game tab shows only the search item, which opens SearchActivity just as it
                // does on the home tab.
                MenuItem searchView = menu.findItem(R.id.search);
                searchView.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent mIntent = new Intent(MainActivity.this, SearchActivity.class);
                        startActivity(mIntent);
                        return true;
                    }
                });
                break;
            default:
                actionBar.setDisplayUseLogoEnabled(false);
                break;
        }
        return true;
    }


}
