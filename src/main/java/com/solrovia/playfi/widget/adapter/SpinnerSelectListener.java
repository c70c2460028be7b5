/*
 * A selection in the spinner of a row: the item keeps it; a new one picked by the user is reported.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import android.widget.AdapterView;
import com.solrovia.playfi.widget.ListItem;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    SpinnerSelectListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int spinnerPosition, long id) {
        boolean touched = Boolean.TRUE.equals(parent.getTag());
        parent.setTag(null);
        if (touched && spinnerPosition != item.getSpinnerSelection()) {
            item.setSpinnerSelection(spinnerPosition);
            adapter.adapterListener.onSpinnerItemSelected(item, position, spinnerPosition, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
