/*
 * Shows playlists that match a search query in a paged list. onCreate reads the query from the
 * fragment arguments, and the list base class calls loadPlaylists with a start and end index,
 * which passes that query to the Juke manager's playlist search. The remaining overrides supply
 * the empty-view text, the broadcast actions for success and failure, and the fragment tag.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.browse.PlaylistListFragment;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;

/**
 * PlaylistSearchFragment extends PlaylistListFragment to handle search results for playlists; it
 * displays a list of available playlists that match user input.
 */
public class PlaylistSearchFragment extends PlaylistListFragment
{
    /**
     * Stays null when the fragment has no arguments; loadPlaylists then passes null on to
     * searchPlaylists.
     */
    private String searchQuery;

    @Override
    protected PlaylistDataSet loadPlaylists(int start, int end) throws JukeException
    {
        return jukeManager.searchPlaylists(searchQuery, start, end);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
        {
            // This is the same argument key that JukeSearchFragment writes the query under when it
            // builds its result fragments.
            searchQuery = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
        }
    }

    @Override
    protected int getEmptyText()
    {
        return R.string.No_Playlists_Available_For_Your_Search;
    }

    @Override
    protected boolean isEmptyViewShown()
    {
        return true;
    }

    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.juke.ui.search.playlist_data_fail";
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.juke.ui.search.playlist_data_success";
    }

    @Override
    protected String getFragmentTag()
    {
        return "JukeSearchPlaylistsFragment";
    }
}
