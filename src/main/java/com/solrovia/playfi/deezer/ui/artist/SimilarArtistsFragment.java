/*
 * Lists artists similar to one artist, page by page. onCreate copies the artist id and name from
 * the fragment arguments, getTitle fills the name into the Artists_Similar_To string, and
 * loadArtists passes the id and page index to the manager. The name is kept in this class's own
 * field, read from the arguments rather than inherited.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.browse.DeezerArtistListFragment;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;

/**
 * Displays a paged list of artists similar to a single artist.
 */
public class SimilarArtistsFragment extends DeezerArtistListFragment {
    /**
     * With no arguments, both fields keep their defaults, 0 and null, so loading asks for artist
     * id 0 and the title has no real name.
     */
    private long artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           Bundle args = getArguments();
           if(args!=null) {
               artistId = args.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0);
               artistName = args.getString("com.solrovia.playfi.deezer.extra.artist_name");
           }

    }

    @Override
    protected CharSequence getTitle() {
        return String.format(getString(R.string.Artists_Similar_To), artistName);
    }

    @Override
    protected ArtistDataSet loadArtists(int index) {
        return deezerManager.getSimilarArtists(artistId, index);
    }

    //Constant Overrides

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.similar_artist_load_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.similar_artist_load_success";
    }


    @Override
    protected String getFragmentTag() {
        return "DeezerSimilarArtistFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }
}
