/*
 * An entry picked in the popup menu of a row.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;
import com.solrovia.playfi.widget.ListItem;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    MenuItemListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The menu is read from adapter.popupMenu at click time rather than kept here, and
        // MenuDismissListener nulls that field on dismiss. The returned boolean tells PopupMenu
        // whether the click was handled.
        return adapter.menuListener.onMenuItemSelected(adapter.popupMenu, menuItem, item, position);
    }
}
