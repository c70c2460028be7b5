/*
 * Fixes two settings for every Rhapsody subclass of SearchMenuFragment: the generic search menu
 * and the Rhapsody search action. Both methods are final, so subclasses cannot override them.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.SearchMenuFragment;

/**
 * Provides customizations for {@link SearchMenuFragment} specific to the Rhapsody service.
 */
public abstract class ListFragmentBase extends SearchMenuFragment {

    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.rhapsody.search_fragment";
    }

    @Override
    protected void onListReset() {
        resetHeaderFlags();
    }

    /** Forgets which group headers the rows hold, before the list is built again from its first page. */
    protected void resetHeaderFlags() {
    }

    @Override
    protected void onContextMenuOpened(PopupMenu menu, ListItem listItem, int position) {
        onItemAction(menu, listItem, position);
    }

    /** Called as a row's item menu opens. */
    protected void onItemAction(PopupMenu menu, ListItem listItem, int position) {
    }
}
