/*
 * Pins this list fragment's menu to the generic search menu and its search action to the Tidal
 * search-fragment string. Subclasses cannot override either one.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.SearchMenuFragment;

public abstract class BaseGenreListFragment extends SearchMenuFragment {

    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.tidal.search_fragment";
    }
}
