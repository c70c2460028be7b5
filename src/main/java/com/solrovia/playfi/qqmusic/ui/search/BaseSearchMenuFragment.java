/*
 * Supplies the QQ Music search broadcast action, which is final, and a default search menu that
 * subclasses may replace, for screens built on SearchMenuActivity.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.SearchMenuActivity;

public abstract class BaseSearchMenuFragment extends SearchMenuActivity {
    /** {@inheritDoc} */
    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    /** {@inheritDoc} */
    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.qqmusic.search_fragment";
    }
}
