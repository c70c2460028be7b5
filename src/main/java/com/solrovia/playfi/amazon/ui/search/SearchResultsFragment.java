/*
 * Shows one Amazon search result that is already fetched as a browse list, with no further pages.
 * The result and query come from the arguments bundle, read in d. requestBrowse returns that
 * stored result instead of making a request. The node's own title, or the query as a fallback, is
 * built into the success and failure action names, so lists for different results use different
 * action strings.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.amazon.ui.AmazonPlaybackLauncher;
import com.solrovia.playfi.amazon.ui.browse.AbstractBrowseFragment;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;

public class SearchResultsFragment extends AbstractBrowseFragment
{
    private BrowseSuperSet searchResult;

    private String searchQuery;

    private String getSearchTitle()
    {
        // Falls back to the query when any step of the description, summary and title chain is
        // null. A result titled Songs gives the action
        // com.solrovia.playfi.amazon.searchSongs_result_success.
        if (searchResult.getNodeDescription() != null && searchResult.getNodeDescription().getSelfSummary() != null &&
                searchResult.getNodeDescription().getSelfSummary().getTitle() != null)
        {
            return searchResult.getNodeDescription().getSelfSummary().getTitle();
        }
        else
        {
            return searchQuery;
        }
    }

    @Override
    protected AmazonPlaybackLauncher.BrowseType getBrowseType()
    {
        return AmazonPlaybackLauncher.BrowseType.SEARCH;
    }

    @Override
    protected BrowseSuperSet requestBrowse()
    {
        // Returns the bundled result as it is; null when no arguments were supplied.
        return searchResult;
    }

    @Override
    protected void loadNextPage(String nextCursor)
    {
        // no further pages are loaded here
    }

    @Override
    protected String getBrowseId()
    {
        // not used here
        return null;
    }

    @Override
    protected String getBrowseString2()
    {
        // not used here
        return null;
    }

    @Override
    protected int getPageLimit()
    {
        return -1;
    }

    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.amazon.search" + getSearchTitle() + "_result_failed";
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.amazon.search" + getSearchTitle() + "_result_success";
    }

    @Override
    protected CharSequence getSubtitle()
    {
        return searchQuery;
    }

    @Override
    protected String getTagName()
    {
        return "SearchResultsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            searchResult = (BrowseSuperSet) args.getSerializable("com.solrovia.playfi.amazon.extra.search_result_object");
            searchQuery = args.getString("com.solrovia.playfi.amazon.extra.search_query");
        }
    }
}
