/*
 * Swipe denier for the metadata controller's SwipeLayout that returns true for every motion event,
 * so every swipe gesture there is denied.
 */
package com.solrovia.playfi.speaker;

import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

class SpeakerSwipeFilter implements SwipeLayout.SwipeDenier {

    final AbsModuleMetaDataController controller;

    SpeakerSwipeFilter(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // com.daimajia.swipe.SwipeLayout.SwipeDenier
    public boolean shouldDenySwipe(MotionEvent motionEvent) {
        return true;
    }
}
