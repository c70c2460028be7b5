/*
 * Shows Deezer tracks that match a search query by configuring AbstractTrackListFragment rather
 * than loading the tracks itself. onCreate reads the query from the arguments bundle, and
 * createTrackOptions copies it into the TrackListOptions that the base class builds. The list
 * type, the playback content type and the data loader are all set to their search values. The
 * other overrides name the broadcast actions, the container id and name, the no-match text and the
 * menu id.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.deezer.ui.browse.AbstractTrackListFragment;
import com.solrovia.playfi.deezer.ui.browse.TrackListOptions;
import com.solrovia.playfi.sdk.player.ContentType;

/**
 * <p>
 * SearchTracksResultsFragment is a fragment that provides a list of TrackSearchResults from Deezer that match the
 * specified search query.
 * </p>
 */
public class SearchTracksResultsFragment extends AbstractTrackListFragment {
    /**
     * Stays null when no arguments bundle or query is supplied, and it is then passed into the
     * options as null.
     */
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the user's search query from the fragment's arguments bundle.
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    @Override
    protected Object createTrackOptions() {
        // The cast relies on the base class building a TrackListOptions; any other options type
        // would throw ClassCastException here.
        TrackListOptions options = (TrackListOptions) super.createTrackOptions();

        // Pass the search query on to the track list options.
        options.setQuery(searchQuery);

        // The options are returned to the base class, which uses them for its loads.
        return options;
    }

    @Override
    protected ListType getListType() {
        // The list type, content type and loader are all the SEARCH variants, so the base class
        // treats this list as search results.
        return ListType.TYPE_SEARCH_TRACK;
    }

    @Override
    protected ContentType getPlaybackInfo() {
        return ContentType.SEARCH;
    }

    @Override
    protected DeezerContainerType getDataLoader() {
        return DeezerContainerType.SEARCH;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.deezer.search_tracks_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.search_tracks_load_success";
    }

    @Override
    protected String getContainerId() {
        // Names this list's container together with getContainerName.
        return "SearchTracks_Deezer";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerSearchTrackResultsFragment";
    }

    @Override
    protected String getContainerType() {
        return "";
    }

    @Override
    protected String getContainerName() {
        return "Searched Tracks";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Matching_Tracks;
    }

    @Override
    protected int getMenuResId() {
        // Returns -1 in place of a menu resource, where the album search fragment returns
        // R.menu.deezer_album_menu.
        return -1;
    }
}
