/*
 * Forwards a click, via the ViewClickHandler base, to the controller's onPlayPauseClicked
 * callback, passing the controller's play/pause button instead of the clicked view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.ViewClickHandler;

class PresetClickListener extends ViewClickHandler {

    final AbsModuleMetaDataController controller;

    PresetClickListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // com.solrovia.playfi.views.ViewClickHandler
    public void handleClick(View view) {
        this.controller.callbacks.onPlayPauseClicked(this.controller.playPauseButton);
    }
}
