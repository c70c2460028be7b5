/*
 * Shows tracks that match a search query. onCreate reads the query from the fragment arguments,
 * and getTracksProvider selects the SEARCH provider. getTracksRequest takes the request built by
 * the base class and sets the query as its parameter. The other overrides supply the empty-view
 * text, the broadcast actions and the tag, and getMenuResId returns -1.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;

/**
 * This class represents the fragment displaying Juke track search results.
 */
public class TrackSearchFragment extends TrackListFragment
{
    private String searchQuery;

    @Override
    protected TracksProviderType getTracksProvider()
    {
        return TracksProviderType.SEARCH;
    }

    @Override
    protected Object getTracksRequest()
    {
        TracksRequest request = (TracksRequest) super.getTracksRequest();
        // searchQuery is null if the fragment was created without arguments, and that null is set
        // as the parameter.
        request.setParameter(searchQuery);
        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Uses the same argument key that JukeSearchFragment writes the query under.
            searchQuery = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
        }
    }

    @Override
    protected int getMenuResId()
    {
        return -1;
    }

    @Override
    protected int getEmptyViewTextResId()
    {
        return R.string.No_Tracks_Available_For_Your_Search;
    }

    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.juke.ui.search.tracks_fail";
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.juke.ui.search.tracks_success";
    }

    @Override
    protected String getFragmentTag()
    {
        return "JukeSearchTracksFragment";
    }
}
