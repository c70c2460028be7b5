/*
 * Applies each new list of network rows delivered by LiveData. It first calls setEnabled(false) on
 * the fragment's view model, then hands the list to the fragment adapter's submitList.
 */
package com.solrovia.playfi.setup.caprica.view;

import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

class SelectNetworkListObserver implements androidx.lifecycle.Observer<List<ListItem2>> {
    final SelectNetworkFragment fragment;

    SelectNetworkListObserver(SelectNetworkFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(List<ListItem2> items) {
        fragment.viewModel.setEnabled(false);
        fragment.adapter.submitList(items);
    }
}
