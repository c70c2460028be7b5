/*
 * Forwards RecyclerView item touch events to an ImageUrlTracker in the same way as
 * GridDragCallback. Its movement flags differ: only UP and DOWN are passed as the first argument,
 * and START and END are passed as the second only when allowSwipe is true. Unlike the grid
 * variant, b() returns true.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ListSwipeCallback extends ItemTouchHelper.Callback {
    private final ImageUrlTracker callback;
    /**
     * Fixed at construction; when false, the second flag argument is always 0.
     */
    private final boolean allowSwipe;

    public ListSwipeCallback(ImageUrlTracker callback, boolean allowSwipe) {
        this.callback = callback;
        this.allowSwipe = allowSwipe;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        callback.onInteractionEnded();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return callback.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // For example, with allowSwipe true the call is d(UP | DOWN, START | END), and with false
        // it is d(UP | DOWN, 0).
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, allowSwipe
                ? ItemTouchHelper.START | ItemTouchHelper.END
                : 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // START and END swipes are handled alike, because the direction is never passed on.
        callback.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
