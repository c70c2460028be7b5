/*
 * A field-only holder for the result sets of an artist screen: albums, playlists, genres, artists
 * and tracks. It also holds a SectionResults filter and a list of pending intents. There are no
 * methods, so callers read and write these public fields directly.
 */
package com.solrovia.playfi.tidal.results;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.SectionResults;

import java.util.ArrayList;

public class ArtistViewModel extends ViewModel {

    public AlbumResultSet albumResults;
    public PlaylistResultSet playlistResults;
    public GenreResultSet genreResults;
    public ArtistResultSet artistResults;
    public TrackResultSet trackResults;
    public SectionResults filter;
    public ArrayList<Intent> pendingIntents;

}
