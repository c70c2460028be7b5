/*
 * The minus button of a counter box row: a press that ends on the enabled button changes the counter.
 * The touch is not consumed, so the button still shows its pressed state.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.solrovia.playfi.widget.ListItem;

class DecTouchListener implements View.OnTouchListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;
    final TextView counterView;

    DecTouchListener(GenericListAdapter adapter, ListItem item, int position, TextView counterView) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.counterView = counterView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.isEnabled() && v.isPressed()) {
            adapter.adapterListener.onCounterDecrease(item, position);
        }
        return false;
    }
}
