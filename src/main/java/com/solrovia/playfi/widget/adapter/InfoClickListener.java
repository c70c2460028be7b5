/*
 * A click on the menu icon of a row: rows with a menu show it as a popup, others tell the menu
 * listener that the view was clicked.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import com.solrovia.playfi.widget.ListItem;

class InfoClickListener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    InfoClickListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.adapterListener.isMenuEnabled(item, position)) {
            adapter.showPopupMenu(v, item, position);
        } else if (adapter.menuListener != null) {
            adapter.menuListener.onItemViewClicked(v, item, position);
        }
    }
}
