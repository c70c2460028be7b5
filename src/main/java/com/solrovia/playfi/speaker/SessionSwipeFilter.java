/*
 * Swipe denier that returns true for every motion event, so the session module's SwipeLayout
 * denies each swipe.
 */
package com.solrovia.playfi.speaker;

import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

class SessionSwipeFilter implements SwipeLayout.SwipeDenier {

    final SessionModule module;

    SessionSwipeFilter(SessionModule sessionModule) {
        this.module = sessionModule;
    }

    @Override  // com.daimajia.swipe.SwipeLayout.SwipeDenier
    public boolean shouldDenySwipe(MotionEvent motionEvent) {
        return true;
    }
}
