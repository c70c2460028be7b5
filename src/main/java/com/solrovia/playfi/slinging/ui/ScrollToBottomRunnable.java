/*
 * Scrolls the transfer fragment's content to the bottom when a scrollHelper exists. It then always
 * sends the scroll-to-bottom intent through the fragment's broadcaster and calls onScrollComplete.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.Intent;

class ScrollToBottomRunnable implements Runnable {
    final SlingTransferFragment owner;

    ScrollToBottomRunnable(SlingTransferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A null helper skips only the scroll; the broadcast and onScrollComplete still run.
        if (owner.scrollHelper != null) {
            owner.scrollHelper.scrollToBottom();
        }

        Intent intent = new Intent("com.solrovia.playfi.sling_succes_scroll_to_bottom");
        owner.getLocalBroadcaster().sendBroadcast(intent);

        owner.onScrollComplete();
    }
}
