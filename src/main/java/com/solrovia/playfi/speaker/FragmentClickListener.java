/*
 * Forwards every click on the view it is attached to to the held ZoneModule's
 * onSwitchButtonClicked, without reading the view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {
    final ZoneModule fragment;

    FragmentClickListener(ZoneModule fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSwitchButtonClicked();
    }
}
