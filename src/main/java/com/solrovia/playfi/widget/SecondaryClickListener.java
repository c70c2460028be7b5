/*
 * Click listener that hands each click, with its view, to the fragment's onSecondaryClick.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {

    final ToolbarFragment fragment;

    SecondaryClickListener(ToolbarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSecondaryClick(v);
    }
}
