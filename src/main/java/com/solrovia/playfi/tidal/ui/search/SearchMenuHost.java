/*
 * Fixes the menu resource to the generic search menu and the search action to the Tidal
 * search-fragment string. Both methods are final, so no subclass can change them.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.dish.playfi.R;

public abstract class SearchMenuHost extends com.solrovia.playfi.widget.SearchMenuHost {

    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.tidal.search_fragment";
    }
}
