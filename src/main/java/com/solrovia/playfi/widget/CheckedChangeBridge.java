/*
 * Forwards each check-state change that an ItemListAdapter reports to the owning
 * RecyclerListFragment's onSwitchChanged, passing the toggled button, its row item and the new
 * state unchanged.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;

import com.solrovia.playfi.widget.adapter.ItemListAdapter;

class CheckedChangeBridge implements ItemListAdapter.OnItemCheckedListener {
    final RecyclerListFragment owner;

    CheckedChangeBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemChecked(final CompoundButton checkboxView, final ListItem2 listItem, final boolean newCheckState) {
        owner.onSwitchChanged(checkboxView, listItem, newCheckState);
    }
}
