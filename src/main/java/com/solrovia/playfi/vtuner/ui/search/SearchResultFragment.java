/*
 * Shows predictive search results for a query as two grouped sections, radio stations and
 * podcasts. Each section gets an uppercase header, at most five rows, and a "View All" link row
 * when more results exist. The query comes from the fragment arguments in onCreate, is saved and
 * restored with the fragment state, and is replaced and trimmed when performSearch starts a new
 * search. loadItems joins the results of two VtunerManager.search calls, and getItems2 sorts the
 * resulting VtunerResultSet by type through buildResultItems. setTitle is a no-op, and
 * getSearchQuery exposes the current query.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerPodcast;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.VtunerResultSet;
import com.solrovia.playfi.vtuner.ui.list.VtunerListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.TitleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultFragment extends VtunerListFragment implements TitleCallback {
    
    /**
     * Set from the arguments, from saved state, or trimmed by performSearch; it can be null when
     * no arguments were given.
     */
    private String searchQuery;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Empty_String);
    }
    
    @Override
    protected String getEmptyText() {
        return getString(R.string.No_Search_Results);
    }
    
    @Override
    protected ArrayList<Object> loadItems() throws VtunerException {
        ArrayList<Object> resultsList = new ArrayList<>();
        
        // The two calls differ only in the boolean flag. Results of the false call come first, and
        // an exception from it means the second call never runs.
        resultsList.addAll(vtunerManager.search(searchQuery, false));
        resultsList.addAll(vtunerManager.search(searchQuery, true));
        
        return resultsList;
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }
    
    @Override
    protected void restoreState(Bundle saved, String loadState) {
        // The query is restored before super so that it is in place when the base class restores
        // its own state.
        searchQuery = saved.getString("com.solrovia.playfi.vtuner.extras.search_query");
        super.restoreState(saved, loadState);
    }
    
    /**
     * Parses the ResultSet and builds the top-level results
     * 
     * @param list The ArrayList of data items
     * @return List the formatted results list
     */
    private List<ListItem> buildResultItems(ArrayList<Object> list) {
        List<ListItem> items = new ArrayList<>();
        
        List<VtunerStation> stations = new ArrayList<>();
        List<VtunerPodcast> podcasts = new ArrayList<>();
        
        // Stations and podcasts are collected separately so each section keeps its own order.
        // Items of any other type are dropped.
        for (Object item:list) {
            if (item instanceof VtunerStation) {
                stations.add((VtunerStation) item);                
            } else if (item instanceof VtunerPodcast) {
                podcasts.add((VtunerPodcast) item);
            }
        }

        if (!stations.isEmpty()) {
            ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            header.setText(getString(R.string.Radio_Stations).toUpperCase(Locale.getDefault()));
            items.add(header);
            
            int i=0;
            for (VtunerStation station:stations) {
                // Rows 0 to 4 are shown, and the sixth station adds the link and ends the loop.
                // For example, 8 stations give a header, 5 station rows and "View All", 7 rows in
                // all, while exactly 5 stations add no link.
                if (i>4) {
                    ListItem viewAll = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    viewAll.setText(getString(R.string.View_All));
                    viewAll.setContentDescription(getString(R.string.View_All) + " " + getString(R.string.Radio_Stations));
                    // The link row carries a StationSearchLink marker instead of a station, which
                    // lets it be told apart from station rows.
                    viewAll.setData(new StationSearchLink());
                    items.add(viewAll);
                    break;
                }
                
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                if (station.getCallSign() != null && !org.apache.commons.lang3.StringUtils.isEmpty(station.getCallSign())) { 
                    item.setText(String.format(getString(R.string.Station_Name), 
                            station.getCallSign(), 
                            station.getSubtitle()));
                } else {
                    item.setText(station.getSubtitle());
                }
                item.setPlayable(station.isPlayable());
                item.setFavorable(station.isFavorable());
                item.setData(station);
                items.add(item);
                i++;
            }
        }
        if (!podcasts.isEmpty()) {
            ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            header.setText(getString(R.string.Podcasts).toUpperCase(Locale.getDefault()));
            items.add(header);
            
            int i=0;
            for (VtunerPodcast podcast:podcasts) {
                // Same limit as for stations: at most five podcast rows, then a "View All" row
                // whose data is a PodcastSearchLink.
                if (i > 4) {
                    ListItem viewAll = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    viewAll.setText(getString(R.string.View_All));
                    viewAll.setContentDescription(getString(R.string.View_All) + " " + getString(R.string.Podcasts));
                    viewAll.setData(new PodcastSearchLink());
                    items.add(viewAll);
                    break;
                }
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                item.setText(podcast.getTitle());
                item.setData(podcast);
                items.add(item);
                i++;
            }
            
        }
        return items;
    }
    
    @Override
    protected List<ListItem> getItems2(Object results) {
        if (results instanceof VtunerResultSet) {
            // The unchecked cast assumes that getItems returns an ArrayList; any other type would
            // throw ClassCastException.
            @SuppressWarnings("unchecked")
            ArrayList<Object> result = (ArrayList<Object>) ((VtunerResultSet)results).getItems();
            return buildResultItems(result);
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            searchQuery = args.getString("com.solrovia.playfi.vtuner.extras.search_query");
        }
    }

    
    @Override
    public void setTitle(String title) {
        // not used
        
    }

    
    @Override
    protected int getMenuResId() {
        return -1;
    }

    
    @Override
    protected void saveState(Bundle outState, String loadState) {
        // The query is saved under the same key that restoreState and onCreate read.
        outState.putString("com.solrovia.playfi.vtuner.extras.search_query", searchQuery);
        super.saveState(outState, loadState);
    }
    

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.search_result_load_fail";
    }


    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.vtuner.search_result_load_success";
    }
    
    
    protected boolean performSearch (String query) {
        // A null query throws NullPointerException here. The length check comes before trimming,
        // so a query of only spaces passes and becomes an empty search string.
        if (query.length() > 0 && isReadyToSearch()) {
            // Old results are cleared and the result set is set to null before reloading, so rows
            // from the previous query are not shown while the new one loads.
            clearResults();
            this.searchQuery = query.trim();            
            setResultSet((VtunerResultSet) null);
            reloadData();
            return true;
        }
        // false means no search was started, either because the query was empty or because
        // isReadyToSearch returned false.
        return false;
    }

    @Override
    protected String getTagName() {
        return "SearchResultFragment";
    }


}
