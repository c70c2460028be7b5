/*
 * Receives the swipe, move and end-of-interaction events forwarded by GridDragCallback and
 * ListSwipeCallback.
 */
package com.solrovia.playfi.widget.adapter;

public interface ImageUrlTracker {
    void onItemSwiped(int position);

    boolean onItemMoved(int source, int target);

    void onInteractionEnded();
}
