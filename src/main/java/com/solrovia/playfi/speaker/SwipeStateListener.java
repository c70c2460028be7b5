package com.solrovia.playfi.speaker;

import com.daimajia.swipe.SwipeLayout;

/**
 * Every callback is empty, so attaching this listener changes nothing on any swipe event.
 */
class SwipeStateListener implements SwipeLayout.i_2 {

    final AbsModuleMetaDataController controller;

    SwipeStateListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    // Nothing to update on any of the swipe events

    @Override
    public void a(SwipeLayout swipeLayout) {
    }

    @Override
    public void b(SwipeLayout swipeLayout) {
    }

    @Override
    public void c(SwipeLayout swipeLayout) {
    }

    @Override
    public void d(SwipeLayout swipeLayout) {
    }

    @Override
    public void a(SwipeLayout swipeLayout, int offsetX, int offsetY) {
    }

    @Override
    public void a(SwipeLayout swipeLayout, float velocityX, float velocityY) {
    }
}
