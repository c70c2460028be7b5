/*
 * Lists artists similar to the one named in the arguments. onCreate stores the artist id, and
 * fetchArtists passes it with the paging values to jukeManager.getSimilarArtists.
 */
package com.solrovia.playfi.juke.ui.artist;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.browse.ArtistListFragment;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;

public class SimilarArtistsFragment extends ArtistListFragment {

    private String artistId;

    @Override
    protected ArtistDataSet fetchArtists(int page, int limit) throws JukeException {
        return jukeManager.getSimilarArtists(artistId, page, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            artistId = getArguments().getString("com.solrovia.playfi.juke.extra.artist_id");
        }
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.similar_artist_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.similar_artist_success";
    }

    @Override
    protected String getLogTag() {
        return "JukeSimilarArtistsFragment";
    }
}
