/*
 * Turns the positive answer of a remove-confirmation dialog into a RemoveTrackTask run on the
 * given item. The task is stored in the fragment's removeTask field, replacing any earlier one.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

/**
 * The answer to "remove this track / playlist?": OK removes it in the background.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final GooglePlayPlaylistTracksListFragment fragment;
    private final Object item;

    DeleteConfirmListener(GooglePlayPlaylistTracksListFragment fragment, Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts the task; any other answer just lets the dialog close.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.removeTask = fragment.new RemoveTrackTask();
            fragment.removeTask.execute(item);
        }
    }
}
