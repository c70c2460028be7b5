/*
 * Tells DiffUtil how to compare network rows. Both identity and contents compare only the title
 * text, so two rows with the same title count as one unchanged item. A change outside the title is
 * not seen as a change.
 */
package com.solrovia.playfi.setup.caprica.view;

import com.solrovia.playfi.widget.ListItem2;

class SelectNetworkDiffCallback extends androidx.recyclerview.widget.DiffUtil.ItemCallback<ListItem2> {
    final SelectNetworkFragment fragment;

    SelectNetworkDiffCallback(SelectNetworkFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean areItemsTheSame(ListItem2 oldItem, ListItem2 newItem) {
        return oldItem.getTitle().toString().contentEquals(newItem.getTitle().toString());
    }

    @Override
    public boolean areContentsTheSame(ListItem2 oldItem, ListItem2 newItem) {
        return oldItem.getTitle().toString().contentEquals(newItem.getTitle().toString());
    }
}
