/*
 * Fixes the search menu resource and the search broadcast action for QQ Music screens built on
 * SearchMenuHost; both overrides are final.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.SearchMenuHost;

public abstract class BaseSearchFragment extends SearchMenuHost {
    /** {@inheritDoc} */
    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    /** {@inheritDoc} */
    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.qqmusic.search_fragment";
    }
}
