/*
 * Lists Tidal playlists that match a search query taken from the fragment arguments.
 * PlaylistListFragment drives paging through fetchPlaylists, and the query doubles as the
 * subtitle.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.tidal.ui.widgets.PlaylistListFragment;

/**
 * Fragment to show the list of searched playlist results.
 *
 */
public class SearchPlaylistsResultFragment extends PlaylistListFragment {
    // Variables
    private String searchQuery;
    
    @Override
    protected PlaylistResultSet fetchPlaylists(int limit, int offset) throws TidalException {
        // Forwards the stored query together with the base class's limit and offset. The query is
        // null if no arguments were supplied.
        return tidalService.searchPlaylists(searchQuery, limit, offset);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        if (args != null) {
            // The query is read only from arguments, so it is set once per onCreate.
            searchQuery = args.getString("com.solrovia.playfi.tidal.extra.search_query");
        }
    }
    
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.search_playlists_success";
    }
    
    @Override
    protected CharSequence getSubtitle() {
        return searchQuery;
    }
    
    @Override
    protected String getLogTag() {
        return "TidalSearchPlaylistsResultFragment";
    }
    
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
    
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.search_playlists_fail";
    }
    
    @Override
    protected boolean isRefreshable() {
        return true;
    }
}
