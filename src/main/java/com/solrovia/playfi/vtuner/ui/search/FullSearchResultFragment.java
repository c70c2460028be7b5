/*
 * Shows the complete result list for one search query, either stations or podcasts depending on a
 * flag. onCreate reads the query and the flag from the fragment arguments. loadItems passes both
 * to VtunerManager.searchFull, and getItems2 turns the returned VtunerResultSet into list rows:
 * stations get a text-plus-subtexts row with a play icon, and podcasts get a plain text row. The
 * query also serves as the screen title, and separate broadcast action names mark load success and
 * failure for this fragment.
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

import java.util.ArrayList;
import java.util.List;

public class FullSearchResultFragment extends VtunerListFragment {

    /**
     * Read from the arguments in onCreate; used both as the search text and as the title.
     */
    private String searchQuery;
    /**
     * Passed to searchFull unchanged to choose the kind of results.
     */
    private boolean isPodcast;
    
    @Override
    protected List<ListItem> getItems2(Object results) {
        ArrayList<ListItem> items = new ArrayList<>();
        
        // Any data-set type other than VtunerResultSet is treated as a programming error and
        // throws.
        if (results instanceof VtunerResultSet) {
            // Items that are neither stations nor podcasts are skipped without producing a row.
            for (Object result:((VtunerResultSet)results).getItems()) {
                if (result instanceof VtunerStation) {
                    VtunerStation station = (VtunerStation) result;
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                    // The call sign is used only when non-null and org.apache.commons.lang3.StringUtils.b is false. It is
                    // then combined with the subtitle through the Station_Name format; otherwise
                    // the subtitle is shown alone.
                    if (station.getCallSign() != null && !org.apache.commons.lang3.StringUtils.isEmpty(station.getCallSign())) { 
                        item.setText(String.format(getString(R.string.Station_Name), 
                                station.getCallSign(), 
                                station.getSubtitle()));
                    } else {
                        item.setText(station.getSubtitle());
                    }
                    // The playable and favorable flags are copied from the station so the row
                    // reflects what the station allows.
                    item.setPlayable(station.isPlayable());
                    item.setFavorable(station.isFavorable());
                    // The station object itself is stored on the row, so a selected row carries
                    // the full station.
                    item.setData(station);
                    items.add(item);
                } else if (result instanceof VtunerPodcast) {
                    VtunerPodcast podcast = (VtunerPodcast) result;
                    // Podcast rows show only the title, with no playable or favorable flags set.
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    item.setText(podcast.getTitle());
                    item.setData(podcast);
                    items.add(item);
                }
            }
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, searchQuery stays null and isPodcast stays false, and loadItems passes
        // both to searchFull as they are.
        if (args != null) {
            searchQuery = args.getString("com.solrovia.playfi.vtuner.extras.search_query");
            isPodcast = args.getBoolean("com.solrovia.playfi.vtuner.extras.is_podcast");
        }

    }
    
    @Override
    protected String getEmptyText() {
        return getString(R.string.No_Search_Results_Found);
    }  
    
    @Override
    protected int getMenuResId() {
        // -1 is returned in place of a menu resource id.
        return -1;
    }
    
    @Override
    protected ArrayList<Object> loadItems() throws VtunerException {
        // The unchecked cast assumes searchFull returns an ArrayList; any other list type would
        // throw ClassCastException here.
        @SuppressWarnings("unchecked")
        ArrayList<Object> results = (ArrayList<Object>) vtunerManager.searchFull(searchQuery, isPodcast);
        return results;
    }

    @Override
    protected CharSequence getTitle() {
        // This is null when the fragment was created without arguments.
        return searchQuery;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.full_search_result_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.vtuner.full_search_result_load_success";
    }
    
    @Override
    protected String getTagName() {
        return "FullSearchResultFragment";
    }

}
