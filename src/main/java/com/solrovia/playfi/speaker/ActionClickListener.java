/*
 * Click listener that calls the zone module's onDoneButtonClicked for any click on its view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final ZoneModule module;

    ActionClickListener(ZoneModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        module.onDoneButtonClicked();
    }
}
