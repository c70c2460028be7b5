/*
 * Click listener that hands each click, with its view, to the fragment's onPrimaryClick.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {

    final ToolbarFragment fragment;

    PrimaryClickListener(ToolbarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPrimaryClick(v);
    }
}
