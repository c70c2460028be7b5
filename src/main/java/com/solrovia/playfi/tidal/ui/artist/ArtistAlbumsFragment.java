/*
 * Lists one artist's albums of a single kind, using the paging and display supplied by
 * AbsAlbumsFragment. onCreate reads the artist id, name and AlbumFilter from the arguments, and
 * fetchAlbums uses those values for every page. The argument keys match the extras put into the
 * album, EP and compilation see-all intents built by ArtistContentsFragment.
 */
package com.solrovia.playfi.tidal.ui.artist;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumFilter;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

/**
 * The {@link ArtistAlbumsFragment} represents a list of albums
 * for a given artist, narrowed down by an {@link AlbumFilter}.
 */
public class ArtistAlbumsFragment extends AbsAlbumsFragment {
    private long artistId;
    private String artistName;
    private AlbumFilter albumFilter;

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected AlbumResultSet fetchAlbums(int limit, int offset) throws TidalException {
        return tidalManager.getArtistAlbums(artistId, albumFilter, limit, offset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are used without a null check, so this fragment has to be created with
        // them; a missing filter extra leaves albumFilter null.
        final Bundle args = getArguments();
        artistId = args.getLong("com.solrovia.playfi.tidal.extra.artist_id");
        artistName = args.getString("com.solrovia.playfi.tidal.extra.artist_name");
        albumFilter = (AlbumFilter) args.getSerializable("com.solrovia.playfi.tidal.extra.artist_filter_url");
    }

    @Override
    protected boolean usesSectionIndexer() {
        return true;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.artist_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.artist_albums_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalArtistsTracksFragment";
    }

    @Override
    protected boolean prepareAdapter() {
        return true;
    }

}
