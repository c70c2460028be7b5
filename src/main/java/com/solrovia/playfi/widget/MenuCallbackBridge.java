/*
 * Connects GenericListAdapter's popup-menu callbacks to AbstractListFragment's chains of hook
 * names. Each callback enters its chain at the first name, and by default each name passes the
 * call through every alias down to the last one.
 */
package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class MenuCallbackBridge implements GenericListAdapter.MenuListener {
    final AbstractListFragment owner;

    MenuCallbackBridge(final AbstractListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return owner.onMenuItemClick(menu, item, listItem, position);
    }

    @Override
    public void onMenuShown(final PopupMenu menu, final ListItem listItem, final int position) {
        owner.onMenuShown(menu, listItem, position);
    }

    @Override
    public void onPrepareMenu(final PopupMenu menu, final ListItem listItem, final int position) {
        // Preparing takes two passes. onPrepareMenu runs its chain down to prepareItemMenu, then
        // preparePopupMenu reaches updateMenuVisibility, so a screen's last changes see the menu
        // that the first pass built.
        owner.onPrepareMenu(menu, listItem, position);
        owner.preparePopupMenu(menu, listItem, position);
    }

    @Override
    public void onMenuDismissed(final PopupMenu menu, final ListItem listItem, final int position) {
        owner.onMenuDismissed(menu, listItem, position);
    }

    @Override
    public void onItemViewClick(final View view, final ListItem listItem, final int position) {
        owner.onItemViewClick(view, listItem, position);
    }
}
