package com.solrovia.playfi.speaker;

import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

class SpeakerSwipeFilter implements SwipeLayout.g_2 {

    final AbsModuleMetaDataController controller;

    SpeakerSwipeFilter(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    @Override  // com.daimajia.swipe.SwipeLayout.g_2
    public boolean a(MotionEvent motionEvent) {
        // Returns true for every motion event, never looking at the event.
        return true;
    }
}
