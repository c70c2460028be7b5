/*
 * Shows album search results for one query as a paged album list, with the list behaviour
 * inherited from AlbumListFragment. onCreate reads the query and an album data set that was
 * already fetched from the fragment arguments. getSubtitle shows that query, and fetchAlbums
 * either returns the stored set or runs an album-only search through kkboxManager. Success and
 * failure are reported under this screen's own action strings.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class SearchAlbumsFragment extends AlbumListFragment {
    private String searchQuery;
    private AlbumDataSet cachedAlbums;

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
        return "com.solrovia.playfi.kkbox.ui.search_albums_failed";
    }

    @Override
    protected AlbumDataSet fetchAlbums( int offset, int limit)throws KKBoxException{
        // A zero limit returns the set passed in under "ResultSet" without any request; it stays
        // null when the fragment had no arguments.
        if(limit == 0){
            return cachedAlbums;
        }
        int[] searchTypes = { KKBoxPlayRequest.SearchType.ALBUM.ordinal() };
        return kkboxManager.search( searchQuery, searchTypes, offset, limit).getAlbumDataSet();
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.search_albums_success";
    }

    @Override
    protected String getTagName() {
        return "SearchAlbumsFragment";
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle arguments = getArguments();
        if(arguments != null){
            searchQuery = arguments.getString( "com.solrovia.playfi.kkbox.extra.search_query" );
            cachedAlbums = (AlbumDataSet) arguments.getSerializable( "ResultSet" );
        }
    }
}
