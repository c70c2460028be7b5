/*
 * Forwards a click, via the ViewClickHandler base, to the controller's onPreviousClicked callback,
 * passing the controller's previous button instead of the clicked view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.ViewClickHandler;

class SourceClickListener extends ViewClickHandler {

    final AbsModuleMetaDataController controller;

    SourceClickListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // com.solrovia.playfi.views.ViewClickHandler
    public void handleClick(View view) {
        this.controller.callbacks.onPreviousClicked(this.controller.previousButton);
    }
}
