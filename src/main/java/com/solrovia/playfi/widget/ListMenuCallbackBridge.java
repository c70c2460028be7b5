/*
 * Maps ItemListAdapter popup-menu callbacks onto RecyclerListFragment hooks. Item clicks go to
 * onItemMenuClicked, dismissal to onItemMenuDismissed, and creation to onPrepareItemMenu, while
 * opening a row's menu goes to onItemViewClick with the clicked view.
 */
package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.ItemListAdapter;

class ListMenuCallbackBridge implements ItemListAdapter.ContextMenuListener {
    final RecyclerListFragment owner;

    ListMenuCallbackBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClicked(final PopupMenu menu, final MenuItem item, final ListItem2 listItem, final int position) {
        return owner.onItemMenuClicked(menu, item, listItem, position);
    }

    @Override
    public void onMenuDismissed(final PopupMenu menu, final ListItem2 listItem, final int position) {
        owner.onItemMenuDismissed(menu, listItem, position);
    }

    @Override
    public void onMenuCreated(PopupMenu menu, ListItem2 listItem, int position) {
        // Creation is routed to the prepare hook, so the fragment fills the menu at the moment it
        // is built.
        owner.onPrepareItemMenu(menu, listItem, position);
    }

    @Override
    public void onItemMenuOpen(View view, ListItem2 listItem, int position) {
        owner.onItemViewClick(view, listItem, position);
    }
}
