/*
 * Implements all six SwipeLayout.SwipeListener callbacks with empty bodies, so registering it
 * changes nothing about how a swipe behaves.
 */
package com.solrovia.playfi.speaker;

import com.daimajia.swipe.SwipeLayout;

class SwipeStateListener implements SwipeLayout.SwipeListener {

    final AbsModuleMetaDataController controller;

    SwipeStateListener(AbsModuleMetaDataController absModuleMetaDataController) {
        this.controller = absModuleMetaDataController;
    }

    // Nothing to update on any of the swipe events

    @Override
    public void onClose(SwipeLayout swipeLayout) {
    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {
    }

    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {
    }

    /**
     * The offsets arrive on every drag step and are ignored, like the release velocities below.
     */
    @Override
    public void onUpdate(SwipeLayout swipeLayout, int offsetX, int offsetY) {
    }

    @Override
    public void onHandRelease(SwipeLayout swipeLayout, float velocityX, float velocityY) {
    }
}
