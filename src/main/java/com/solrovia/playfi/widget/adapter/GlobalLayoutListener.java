/*
 * Once the spinner of a row is laid out, its drop-down takes the spinner's width.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.ViewTreeObserver;
import android.widget.Spinner;
import com.solrovia.playfi.widget.ListItem;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GenericListAdapter adapter;
    final Spinner spinner;
    final ListItem item;
    final int position;

    GlobalLayoutListener(GenericListAdapter adapter, Spinner spinner, ListItem item, int position) {
        this.adapter = adapter;
        this.spinner = spinner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before anything else, so it runs once per registration and later
        // layouts never change the drop-down width.
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // At width 0 the spinner is not measured yet, so the drop-down keeps its default width and
        // is not tried again, since the listener is already gone.
        if (spinner.getWidth() > 0) {
            spinner.setDropDownWidth(spinner.getWidth());
        }
    }
}
