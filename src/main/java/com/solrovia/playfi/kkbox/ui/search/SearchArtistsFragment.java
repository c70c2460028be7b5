/*
 * Shows artist search results for one query as a paged artist list, with the list behaviour
 * inherited from ArtistListFragment. onCreate reads the query and an artist data set that was
 * already fetched from the fragment arguments. getSubtitle shows that query, and fetchArtists
 * either returns the stored set or runs an artist-only search through kkboxManager. Success and
 * failure are reported under this screen's own action strings.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.ArtistListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class SearchArtistsFragment extends ArtistListFragment {

    private String searchQuery;
    private ArtistDataSet cachedArtists;

    @Override
    protected CharSequence getSubtitle() {
        return searchQuery;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.search_artists_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.search_artists_success";
    }

    @Override
    protected String getTagName() {
        return "SearchArtistsFragment";
    }

    @Override
    protected ArtistDataSet fetchArtists( int offset, int limit )throws KKBoxException {
        // A zero limit returns the set passed in under "ResultSet" without any request; it stays
        // null when the fragment had no arguments.
        if(limit == 0){
            return cachedArtists;
        }
        int[] searchTypes = { KKBoxPlayRequest.SearchType.ARTIST.ordinal() };
        return kkboxManager.search( searchQuery, searchTypes, offset, limit).getArtistDataSet();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle arguments = getArguments();
        if(arguments != null){
            searchQuery = arguments.getString( "com.solrovia.playfi.kkbox.extra.search_query" );
            cachedArtists = (ArtistDataSet) arguments.getSerializable( "ResultSet" );
        }
    }
}
