/*
 * A click on the delete button of a row; rows that the listener keeps are left alone.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import com.solrovia.playfi.widget.ListItem;

class DeleteClickListener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    DeleteClickListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.adapterListener.isItemDeletable(item, position)) {
            adapter.adapterListener.onItemDismissed(item, position);
        }
    }
}
