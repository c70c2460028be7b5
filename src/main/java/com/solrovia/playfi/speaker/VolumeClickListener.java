/*
 * Forwards a click, via the ViewClickHandler base, to the controller's onForwardClicked callback,
 * passing the controller's forward button instead of the clicked view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.ViewClickHandler;

class VolumeClickListener extends ViewClickHandler {

    final AbsModuleMetaDataController controller;

    VolumeClickListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // com.solrovia.playfi.views.ViewClickHandler
    public void handleClick(View view) {
        this.controller.callbacks.onForwardClicked(this.controller.forwardButton);
    }
}
