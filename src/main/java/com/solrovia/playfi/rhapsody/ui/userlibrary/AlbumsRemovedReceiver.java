/*
 * Listens for the albums-removed action of the user library. On it, the receiver clears the album
 * fragment's stored result set, then asks the fragment to reload its list.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;

/**
 * A receiver that reloads the library albums list when an album was removed from the library.
 */
class AlbumsRemovedReceiver extends BroadcastReceiver {

    final AlbumLibraryFragment fragment;

    AlbumsRemovedReceiver(AlbumLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if ("com.solrovia.playfi.rhapsody.library_albums_removed".equals(intent.getAction())) {
            AppLog.log(fragment.logTag, "onLibraryAlbumsRemoved about to call reloadListView()");
            // Cleared first, so reloadListView finds no earlier result set.
            fragment.setResultSet((RhapsodyAlbumResultSet) null);
            fragment.reloadListView();
        }
    }
}
