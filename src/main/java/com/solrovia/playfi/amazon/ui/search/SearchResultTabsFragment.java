/*
 * Splits one Amazon search result into tabs, one SearchResultsFragment for each child node whose
 * title passes a check. The result object and query are read from the arguments bundle in d.
 * getTabItems walks the result's item descriptions and wraps each child's navigation node in its
 * own BrowseSuperSet with the same query. The query also serves as the screen title.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultTabsFragment extends TabbedFragment
{
    private BrowseSuperSet searchResult;

    private String searchQuery;

    @Override
    protected CharSequence getTitle()
    {
        return searchQuery;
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

    @Override
    protected List<FragmentTag> getTabItems()
    {
        ArrayList<FragmentTag> resultList = new ArrayList<FragmentTag>();

        NavigationNodeDescription desc = searchResult.getNodeDescription();

        // A result with no node description or no items yields no tabs.
        if (desc == null || desc.getItems() == null)
        {
            return resultList;
        }

        ItemDescriptions itemDesc = desc.getItems();

        for (int idx = 0; idx < itemDesc.getItemDescCount(); idx++)
        {
            // get each item description from the search result
            NavigationNodeSummary summary = itemDesc.getItemsList()[idx].getNavigationNodeSummary();
            String tab = summary.getTitle();
            // Items whose title fails the f_2.d check get no tab; if two of five summaries fail
            // it, three tabs are made.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(tab))
            {
                // this should be a list
                SearchResultsFragment searchResultListFragment = new SearchResultsFragment();
                BrowseSuperSet childResult = new BrowseSuperSet();
                // Each child set holds only that child's node description and a false
                // base-URL-changed flag, so each tab's list is built from its own child node.
                childResult.setIsBaseUrlChanged(false);
                childResult.setNodeDescription(summary.getNavigationNodeDescription());

                // set the list
                Bundle args = new Bundle();
                args.putSerializable("com.solrovia.playfi.amazon.extra.search_result_object", childResult);
                // The query is copied into every tab, where SearchResultsFragment returns it as
                // the subtitle.
                args.putString("com.solrovia.playfi.amazon.extra.search_query", searchQuery);
                searchResultListFragment.setArguments(args);
                resultList.add(new FragmentTag(searchResultListFragment, tab));
            }
        }

        return resultList;
    }

    @Override
    protected int getTitleResId()
    {
        return -1;
    }

    @Override
    protected int getThemeResId()
    {
        return R.style.Theme_Amazon;
    }

    @Override
    protected String getFragmentName()
    {
        return "SearchResultsTabFragment";
    }
}
