package com.solrovia.playfi.juke.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.widget.ListItem;

/**
 * {@link BroadcastReceiver} that listens for track start and playlist update actions for a {@link PlaylistTracksFragment}.
 */
class TrackUpdateReceiver extends BroadcastReceiver {

    final PlaylistTracksFragment owner;

    /**
     * Constructor
     * @param owner The owner {@link PlaylistTracksFragment}.
     */
    TrackUpdateReceiver(PlaylistTracksFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.solrovia.playfi.juke.start_track")) {
            // try to play first track with track object
            if (this.owner.trackDataSet != null && this.owner.trackDataSet.getTracks() != null) {
                // Rows are scanned in list order. Rows that are null or hold non-Track data, such
                // as headers, are skipped, and the return ensures only the first Track row is
                // started. Nothing starts if the playlist or its tracks are null, or if no Track
                // row exists.
                for (int i = 0; i < this.owner.getItemCount(); i++) {
                    ListItem item = this.owner.getItemAt(i);

                    if (item != null) {
                        if (item.getData() instanceof Track) {
                            this.owner.startTrack(i, item);
                            return;
                        }
                    }
                }
            }
        } else if (action.equals("com.solrovia.playfi.juke.update_playlist_track_intent_action")) {
            // This is null when the extra is absent, and the check below then ignores the update.
            Playlist updatedPlaylist = (Playlist) intent.getSerializableExtra("com.solrovia.playfi.juke.extra.playlist_object");

            // Check the updated playlist matches the playlist
            // we're currently showing
            if (this.owner.playlistType == PlaylistType.CREATED_BY_ME && updatedPlaylist != null && org.apache.commons.lang3.StringUtils.isNotEmpty(this.owner.playlistId) && this.owner.playlistId.equals(updatedPlaylist.getID())) {
                // Reload the tracks when the player helper reports the
                // PlaylistTracksFragment context
                boolean currentNowPlayingFragmentContext = JukeSingleton.getInstance().getPlayerHelper().isNowPlayingContext("PlaylistTracksFragment");

                if (currentNowPlayingFragmentContext) {
                    // Clearing the playlist first makes the start_track branch above do nothing
                    // until tracks are loaded again.
                    this.owner.trackDataSet = null;
                    this.owner.loadTracks();
                }
            }
        }
    }
}
