/*
 * Fixes this screen's menu resource to the generic search menu and its search action to the Tidal
 * search-fragment string. Both overrides are final.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.SearchMenuActivity;

public abstract class SearchBaseFragment extends SearchMenuActivity {

    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.tidal.search_fragment";
    }
}
