/*
 * Keeps an AlbumContentsFragment in step with local broadcasts. In a My Music album, a
 * favorite-track update either asks for the album view to be closed or removes that track and
 * rebuilds the rows. A start-track broadcast plays the first row holding a Track, and any other
 * action clears the data set and reloads.
 */
package com.solrovia.playfi.juke.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TrackEventReceiver extends BroadcastReceiver {

    final AlbumContentsFragment owner;

    TrackEventReceiver(AlbumContentsFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        String action = pIntent.getAction();
        switch (action) {
            case "com.solrovia.playfi.update_favorite_tracks":
                if (owner.isMyMusic) {// in My Music, a track of this album was removed from the favorites
                    // With a single track left, removing it would empty the album, so the same
                    // intent is rebroadcast under the pop action instead.
                    if (owner.trackDataSet != null && owner.trackDataSet.getTracks() != null && owner.trackDataSet.getTracks().length == 1) {
                        /* The album holds only this track, so the album contents are closed. */
                        pIntent.setAction("com.solrovia.playfi.pop_album_content");
                        owner.getLocalBroadcastManager().sendBroadcast(pIntent);
                    } else { // Remove the specified track from the dataset
                        if (owner.trackDataSet != null) {
                            final Track[] tracks = Arrays.copyOf(owner.trackDataSet.getTracks(), owner.trackDataSet.getTracks().length);
                            final List<Track> resetTracks = new ArrayList<>();
                            for (Track track : tracks) {
                                // Keeps every track whose ID differs from the extra, including
                                // tracks with no ID, and drops every track that matches it.
                                if ((track.getId() == null) || !track.getId().equals(pIntent.getStringExtra("com.solrovia.playfi.juke.extra.track_id"))) {
                                    resetTracks.add(track);
                                }
                            }
                            owner.trackDataSet.setTracks(resetTracks.toArray(new Track[resetTracks.size()]));

                            // Rows are rebuilt from the whole trimmed data set and replace the
                            // current rows.
                            final List<ListItem> items = new ArrayList<>(owner.getItemsFor(owner.trackDataSet));
                            owner.updateItems(items);
                        }
                    }
                }
                break;
            case "com.solrovia.playfi.juke.start_track":
                if (owner.trackDataSet != null && owner.trackDataSet.getTracks() != null) {
                    // Rows other than tracks may come first, so the loop finds the first row whose
                    // data is a Track and starts it at that position.
                    final int listSize = owner.getItemCount(); // get the entire list size
                    // start the first track in the list
                    for (int i = 0; i < listSize; i++) {
                        final ListItem item = owner.getItemAt(i);
                        if (item != null && item.getData() instanceof Track) {
                            owner.startTrack(i, item);
                            return;
                        }
                    }
                }
                break;
            default:// reload
                // Clearing the data set before reloading makes the list fetch from the start.
                owner.trackDataSet = null;
                owner.reload();
        }
    }
}
