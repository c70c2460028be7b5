/*
 * Broadcast receiver bound to one PlaylistContentsFragment. When an update-playlist-tracks
 * broadcast arrives and the cache manager marks that fragment's playlist id as needing a refresh,
 * it reloads the fragment's tracks.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;

/**
 * Listens for updates to a playlist and triggers an update of the views.
 */
class PlaylistContentsReceiver extends BroadcastReceiver {

    final PlaylistContentsFragment fragment;

	
	PlaylistContentsReceiver(PlaylistContentsFragment fragment) {
		super();
        this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this action triggers any work; any other action is ignored.
		if (intent.getAction().equals("com.solrovia.playfi.deezer.update_playlist_tracks")) {

            // Same cache key and steps as the fragment's onDataChanged: clear the adapter's track
            // set, then reload.
            if (DeezerSingleton.getInstance().getCacheManager().needsRefresh("PlaylistContentsFragment", String.valueOf(fragment.playlistId))) {
                ((DataAdapter) fragment.viewModel).trackDataSet = null;
                fragment.reloadData();
            }
		}
	}
}
