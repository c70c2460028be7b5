/*
 * Moves a queue item when a drag-and-drop in the queue list finishes, then rebuilds the list from
 * the controller's queue.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import com.solrovia.playfi.media.MediaController;
import com.dish.playfi.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;

/**
 * Listener that moves items in the queue when drops occur, then reloads the queue.
 */
class DropListener implements DragSortListView.DropListener {
    final NowPlayingQueueFragment owner;

    DropListener(NowPlayingQueueFragment owner) {

        this.owner = owner;
    }

    @Override
    public void drop(int from, int to) {
        AppLog.logVerbose(owner.logTag, "onDrop - from: " + from + ", to: " + to);

        // If the local media permission check fails, nothing moves and the list is not reloaded.
        if (!owner.getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        } else {
            MediaController.getInstance().moveItem(from, to);

            // Reloads so the list shows the controller's new order.
            owner.loadQueue();
        }
    }
}
