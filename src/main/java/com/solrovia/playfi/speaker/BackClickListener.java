/*
 * Forwards a click to the controller's callbacks as a back action; the ButterKnife
 * DebouncingOnClickListener base filters rapid repeat clicks before doClick is called.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class BackClickListener extends butterknife.internal.DebouncingOnClickListener {

    final AbsModuleMetaDataController controller;

    BackClickListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // butterknife.internal.DebouncingOnClickListener
    public void doClick(View view) {
        this.controller.callbacks.onBackClicked();
    }
}
