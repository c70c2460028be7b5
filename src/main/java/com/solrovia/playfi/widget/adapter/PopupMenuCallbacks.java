/*
 * Implements MenuListener with no behaviour. Button clicks, menu display and dismissal are
 * ignored, and no menu item selection is handled. DialogSpinnerAdapter's four-argument constructor
 * passes a new instance.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem;

class PopupMenuCallbacks implements GenericListAdapter.MenuListener {
    @Override
    public void onMenuButtonClicked(View contextMenuButton, ListItem item, int position) {
        //no-op
    }

    @Override
    public boolean onMenuItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem item, int position) {
        // Returns false for every menu item, so no selection is claimed as handled.
        return false;
    }

    @Override
    public void onMenuDismissed(PopupMenu popupMenu, ListItem item, int position) {
        //no-op
    }

    @Override
    public void onMenuShown(PopupMenu popupMenu, ListItem item, int position) {
        //no-op
    }
}
