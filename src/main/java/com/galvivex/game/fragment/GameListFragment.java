/*
 * Reuses the list behaviour of HomeGameOpendFragment for a single game category. init reads the
 * GameCategory from the "apiParams" argument and adds its id to apiParams as category_id, and
 * getApiUrl points the request at game/list.
 */
package com.galvivex.game.fragment;

import com.galvivex.game.R;
import com.galvivex.game.bean.GameCategory;
import com.galvivex.game.fragment.home.HomeGameOpendFragment;

/**
 * 游戏标签下一个分类的游戏列表, 分类由参数 "apiParams" 传入
 */
public class GameListFragment extends HomeGameOpendFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.main_tab_name_game);
    }

    @Override
    protected void init() {
        // Requires arguments that hold a GameCategory under "apiParams"; without them,
        // getArguments or category is null and init throws.
        GameCategory category = (GameCategory) getArguments().getSerializable("apiParams");
        apiParams.put("category_id", category.getId());
    }

    @Override
    protected String getApiUrl() {
        return "game/list";
    }
}
