/*
 * Lists the tracks of one genre by taking the shared track-list screen and pointing its request at
 * the genre provider, with the genre passed in through the arguments. onCreate stores the genre
 * and getTracksRequest later adds it as the request parameter, so the genre is attached only once
 * onCreate has run.
 */
package com.solrovia.playfi.juke.ui.genres;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;
import com.solrovia.playfi.sdk.juke.Genre;

public class GenreTracksFragment
        extends TrackListFragment {

    private Genre genre;

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.ui.genres.tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.genres.tracks_success";
    }

    @Override
    protected String getFragmentTag() {
        return "JukeGenreTracksFragment";
    }

    @Override
    protected boolean shouldShowShuffle() {
        return true;
    }

    @Override
    protected Object getTracksRequest() {
        // Starts from the parent's request and adds the genre only when one was passed in. Without
        // a genre the request goes out unchanged, though the provider type is still GENRE.
        TracksRequest tracksRequest = (TracksRequest) super.getTracksRequest();
        if (genre != null) {
            tracksRequest.setParameter(genre);
        }
        return tracksRequest;
    }

    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.GENRE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genre = (Genre) getArguments().getSerializable("com.solrovia.playfi.juke.extra.genre_object");
        }
    }

}
