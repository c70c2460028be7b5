package com.solrovia.playfi.mediabrowser.ui.fragments;

import com.dish.playfi.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Song;

import java.util.ArrayList;

/**
 * Persists a drag-and-drop reorder to the media library, then rebuilds the list from the
 * playlist's in-memory tracks.
 */
class PlaylistDropListener implements DragSortListView.DropListener {

    /**
     * A reference to the {@link PlaylistEditFragment} instance that owns this {@code PlaylistDropListener} instance.
     */
    final PlaylistEditFragment fragment;


    PlaylistDropListener(PlaylistEditFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void drop(int from, int to) {

        // Check local media permissions before persisting the playlist reorder
        if ( !fragment.getPermissionChecker().check(R.string.Runtime_Permission_Local_Media_Requirement) ) {
            // Permissions not granted.  Return now and allow user to choose to request permissions.
            return;
        }

        ArrayList<Song> items = fragment.getItems();

        // from and to must both be valid indexes into getItems(), or get() throws
        // IndexOutOfBoundsException.
        String title = items.get(from).getSongName();

        AppLog.debug(fragment.TAG, "PlaylistEditFragment - drop - " + title + " - from: " + from + " - play_order: "
                + items.get(from).getPlayOrder() + ", to: " + to + " - play_order: "
                + items.get(to).getPlayOrder());
        boolean reorderSuccess = fragment.libraryManager.reorderPlaylist(fragment.playlist, from, to);
        AppLog.error("temp3", "Did reorder succeed? " + reorderSuccess);

        // The list is rebuilt whether or not the reorder succeeded.
        fragment.reloadPlaylist();
    }
}
