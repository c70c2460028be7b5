/*
 * Connects RecyclerView item touch gestures on a grid to an ImageUrlTracker. A move passes the f()
 * values of the source and target holders to onItemMoved and returns its answer. A swipe passes
 * the holder's f() value to onItemSwiped. When the base class clears the view, onInteractionEnded
 * follows. It returns false from b() where ListSwipeCallback returns true.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GridDragCallback extends ItemTouchHelper.Callback {
    private final ImageUrlTracker callback;

    public GridDragCallback(ImageUrlTracker callback) {
        this.callback = callback;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // super.clearView runs first, so the tracker is told only after the base class has
        // finished with the view.
        callback.onInteractionEnded();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return callback.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Passes all four directions as the first argument and 0 as the second, unlike
        // ListSwipeCallback, which limits the first to UP and DOWN.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored; only the holder's f() value reaches the tracker.
        callback.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
