/*
 * Marks the spinner of a row as touched by the user, so that the selection that follows is
 * reported (the selections that the spinner makes itself while it is laid out are not).
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;
import com.solrovia.playfi.widget.ListItem;

class SpinnerTouchListener implements View.OnTouchListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    SpinnerTouchListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.setTag(Boolean.TRUE);
        return false;
    }
}
