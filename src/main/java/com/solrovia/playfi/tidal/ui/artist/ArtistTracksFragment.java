/*
 * Lists every track of one artist with the paging and track rows supplied by AbsTracksFragment.
 * onCreate reads the artist id, name and image url from the arguments, and getTaskArgument hands
 * the id to the loader. fetchTracks casts its filter to that long id to request each page.
 */
package com.solrovia.playfi.tidal.ui.artist;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;
import com.solrovia.playfi.widget.WidgetCallback;

/**
 * The {@link ArtistTracksFragment} represents a list of all
 * the tracks for a specific artist.  It essentially shares
 * the same functionality as the {@link AbsTracksFragment}
 */
public class ArtistTracksFragment extends AbsTracksFragment {

    /**
     * Stays 0 if the fragment has no arguments; it is the loader argument and, as a string, the
     * container id.
     */
    private long artistId;
    private String artistName;
    private String artistImageUrl;

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // Loading runs through the shared AsyncLoaderTask of AbsTracksFragment and not through a
        // task class of its own.
        return AbsTracksFragment.AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskArgument() {
        // Adds only the artist id to the base LoaderArgs; unlike ArtistContentsFragment, no paging
        // extras are set.
        final LoaderArgs args = (LoaderArgs) super.getTaskArgument();
        args.setArtistId(artistId);
        return args;
    }

    @Override
    public TrackResultSet fetchTracks(TidalManager manager, int offset, int limit, Object filter) throws TidalException {
        // The filter has to be the boxed long artist id, which the cast unboxes; offset and limit
        // are passed on in the order received.
        return manager.getArtistTracks((long)filter, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            artistId = args.getLong("com.solrovia.playfi.tidal.extra.artist_id");
            artistName = args.getString("com.solrovia.playfi.tidal.extra.artist_name");
            artistImageUrl = args.getString("com.solrovia.playfi.tidal.extra.artist_image_url");
        }
    }

    @Override
    protected String getContainerId() {
        // Artist id is of type long. Hence, returns id as String.
        return String.valueOf(artistId);
    }

    @Override
    protected String getContainerImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getContainerName() {
        return artistName;
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.ARTIST;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean usesSectionIndexer() {
        return true;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.artist_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.artist_tracks_success";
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
