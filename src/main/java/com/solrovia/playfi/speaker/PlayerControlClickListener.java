/*
 * Click handler that forwards every click to the header view's callbacks as a control click,
 * whichever view was clicked.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class PlayerControlClickListener implements View.OnClickListener {
    final ModuleHeaderView panel;

    PlayerControlClickListener(ModuleHeaderView moduleHeaderView) {
        this.panel = moduleHeaderView;
    }

    @Override
    public void onClick(View v) {
        panel.callbacks.onControlClicked();
    }
}
