/*
 * Base fragment that inflates its layout once, binds Butter Knife fields, and then calls init,
 * initView and initData in that order. Later onCreateView calls return the same cached view.
 * Subclasses supply the layout id and the title, and the title is pushed to MainActivity's action
 * bar on every view creation.
 */
package com.galvivex.game.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galvivex.game.improve.main.MainActivity;

public class BaseFragment extends Fragment {
    protected LayoutInflater mInflater;
    protected View view;
    //定义状态
    public final static int STATE_NONE = 0;
    public final static int STATE_REFRESH = 1;
    public final static int STATE_LOADMORE = 2;
    public final static int STATE_NOMORE = 3;
    public final static int STATE_PRESSNONE = 4;
    /**
     * Static, so one load state is shared by every fragment in the process rather than kept per
     * instance.
     */
    public static int mState = STATE_NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setActionBarTitle(getTitle());
        if (view == null) {
            mInflater = inflater;
            view = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, view);
            init();
            initView(view);
            initData();
        }
        //缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个view已经存在的错误
        ViewGroup parent = (ViewGroup)view.getParent();
        if(parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化变量
     */
    protected void init() {

    }

    /**
     * 初始化view
     */
    protected void initView(View view) {

    }

    /**
     * 初始化数据
     */
    protected void initData() {
        mState = STATE_LOADMORE;
    }

    /**
     * 布局文件ID
     */
    protected int getLayoutId() {
        // 0 is not a layout id, and inflate is called with this value, so subclasses must override
        // it.
        return 0;
    }

    protected String getTitle() {
        return null;
    }

    public void showToast(String text){
        ((BaseActivity)getActivity()).showToast(text);
    }

    /**
     * 显示加载框
     */
    protected void showProgress(boolean show) {
        ((BaseActivity)getActivity()).showProgress(show);
    }
}
