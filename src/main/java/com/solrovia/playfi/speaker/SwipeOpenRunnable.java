/*
 * Runnable that closes the stored swipe layout, passing true to close so that the layout animates
 * shut.
 */
package com.solrovia.playfi.speaker;

import com.daimajia.swipe.SwipeLayout;

class SwipeOpenRunnable implements Runnable {

    final SessionModule sessionModule;

    final SwipeLayout swipeLayout;

    SwipeOpenRunnable(SessionModule sessionModule,
                      SwipeLayout swipeLayout) {
        this.sessionModule = sessionModule;
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void run() {
        swipeLayout.close(true);
    }

}
