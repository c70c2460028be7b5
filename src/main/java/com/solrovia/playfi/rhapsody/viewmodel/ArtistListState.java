/*
 * Keeps a queue of intents and one fetched result set per kind of music content, with no logic of
 * its own. Every field is public and starts null, so callers assign them and readers must check
 * them before use.
 */
package com.solrovia.playfi.rhapsody.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenreResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

import java.util.ArrayList;

// State held in a ViewModel so it outlives configuration changes.
public class ArtistListState extends ViewModel {
    // Intents waiting to be handled.
    public ArrayList<Intent> pendingIntents;
    /**
     * The artist set and each set below are assigned separately, so any mix of them can be null at
     * the same time.
     */
    public RhapsodyArtistResultSet artistResults;
    public RhapsodyAlbumResultSet albumResults;
    public RhapsodyAlbumResultSet featuredAlbumResults;
    public RhapsodyGenreResultSet genreResults;
    public RhapsodyPostsResultSet postsResults;
    public RhapsodyTrackResultSet trackResults;
    public RhapsodyPlaylistResultSet playlistResults;
    public RhapsodyStationResultSet stationResults;
}
