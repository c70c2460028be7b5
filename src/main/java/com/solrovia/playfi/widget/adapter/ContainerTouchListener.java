/*
 * Takes the touches that reach the container of a row with its own buttons (counter box, button rows),
 * so that only the buttons act and the row itself is not clicked.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;

class ContainerTouchListener implements View.OnTouchListener {
    final GenericListAdapter adapter;

    ContainerTouchListener(GenericListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
