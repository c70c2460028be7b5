/*
 * The popup menu of a row was closed; the adapter forgets it after the listener has heard of it.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.appcompat.widget.PopupMenu;
import com.solrovia.playfi.widget.ListItem;

class MenuDismissListener implements PopupMenu.OnDismissListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    MenuDismissListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        adapter.menuListener.onMenuDismissed(menu, item, position);
        adapter.popupMenu = null;
    }
}
