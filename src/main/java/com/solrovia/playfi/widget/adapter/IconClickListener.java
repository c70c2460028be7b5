/*
 * A click on the icon of a row whose listener reports an icon action (hasIconClick).
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import com.solrovia.playfi.widget.ListItem;

class IconClickListener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    IconClickListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.adapterListener.onItemActionClicked(item, position);
    }
}
