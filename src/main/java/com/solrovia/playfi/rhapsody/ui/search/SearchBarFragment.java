/*
 * Fixes two settings for every Rhapsody subclass of SearchMenuActivity: the generic search menu
 * and the Rhapsody search action. Both methods are final, so subclasses cannot override them.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.SearchMenuActivity;

/**
 * Provides customizations for {@link SearchMenuActivity} specific to the Rhapsody service.
 */
public abstract class SearchBarFragment extends SearchMenuActivity {

    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.rhapsody.search_fragment";
    }
}
