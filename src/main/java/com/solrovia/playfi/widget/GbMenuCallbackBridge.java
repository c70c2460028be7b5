/*
 * Adapts GenericListAdapter's menu callbacks to a SectionListBase. Menu item clicks go to
 * onMenuItemClicked, both preparing and showing a menu go to onMenuPrepared, and a row view click
 * goes to onItemTextClick.
 */
package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class GbMenuCallbackBridge implements GenericListAdapter.MenuListener {
    final SectionListBase owner;

    GbMenuCallbackBridge(final SectionListBase owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(final PopupMenu menu, final MenuItem item, final ListItem listItem, int position) {
        return owner.onMenuItemClicked(menu, item, listItem, position);
    }

    @Override
    public void onMenuShown(final PopupMenu menu, final ListItem listItem, int position) {
        owner.onMenuPrepared(menu, listItem, position);
    }

    @Override
    public void onPrepareMenu(final PopupMenu menu, final ListItem listItem, int position) {
        owner.onMenuPrepared(menu, listItem, position);
    }

    @Override
    public void onItemViewClick(final View view, final ListItem listItem, int position) {
        // The clicked view is dropped, and null is passed in place of the third argument.
        owner.onItemTextClick(listItem, position, null);
    }
}
