/*
 * Lists Tidal tracks that match a search query passed in the fragment arguments. AbsTracksFragment
 * calls getTaskArgument to build loader arguments that carry the query, then calls searchTracks
 * with its paging limit and offset. The query also serves as the subtitle.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;

/**
 * Displays the results of a search for Tracks by the user
 *
 */
public class SearchTracksResultFragment extends AbsTracksFragment {
    // Variables
    private String searchQuery;
    
    @Override
    protected Object getTaskArgument() {
        // Adds the query to the superclass's LoaderArgs so each page load searches the same term.
        LoaderArgs args = (LoaderArgs) super.getTaskArgument();
        args.setQuery(searchQuery);
        return args;
    }
    
    @Override
    public TrackResultSet fetchTracks(TidalManager manager, int limit, int offset, Object taskArgument) throws TidalException {
        // Casts taskArgument to String and forwards it with the paging limit and offset; the
        // result set comes back unchanged.
        return manager.searchTracks((String) taskArgument, limit, offset);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave searchQuery null, and the subtitle is then null too.
            searchQuery = args.getString("com.solrovia.playfi.tidal.extra.search_query");
        }
    }
    
    @Override
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }
    
    @Override
    protected CharSequence getSubtitle() {
        return searchQuery;
    }
    
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.search_tracks_fail";
    }
    
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.search_tracks_success";
    }
    
    @Override
    protected String getLogTag() {
        return "TidalSearchTracksResultFragment";
    }
    
    @Override
    protected boolean isRefreshable() {
        return true;
    }
    
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
