package com.solrovia.playfi.speaker;

import android.view.View;

class BackClickListener extends butterknife.a.b_2 {

    final AbsModuleMetaDataController controller;

    BackClickListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // butterknife.a.b_2
    public void a(View view) {
        // Forwards every click to onBackClicked, whichever view was clicked.
        this.controller.callbacks.onBackClicked();
    }
}
