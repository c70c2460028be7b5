package com.solrovia.playfi.speaker;

import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

class SessionSwipeFilter implements SwipeLayout.g_2 {

    final SessionModule module;

    SessionSwipeFilter(SessionModule sessionModule) {
        this.module = sessionModule;
    }

    @Override  // com.daimajia.swipe.SwipeLayout.g_2
    public boolean a(MotionEvent motionEvent) {
        // Returns true for every motion event without inspecting it.
        return true;
    }
}
