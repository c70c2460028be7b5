package com.solrovia.playfi.iheartradio.ui.mystations;

import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.Comparator;

/**
 * Orders one section of the My Stations list: its header first, then the stations by the time they
 * were last played, the latest first. Rows that carry no play time keep their order.
 */
class StationSortComparator implements Comparator<ListItem> {

    StationSortComparator(MyStationsFragment fragment) {
    }

    @Override
    public int compare(ListItem first, ListItem second) {
        boolean firstIsHeader = first.getLayout() == ListItemLayout.LIST_ITEM_HEADER;
        boolean secondIsHeader = second.getLayout() == ListItemLayout.LIST_ITEM_HEADER;
        if (firstIsHeader || secondIsHeader) {
            return Boolean.compare(secondIsHeader, firstIsHeader);
        }
        return Long.compare(lastPlayed(second), lastPlayed(first));
    }

    /** The rows' entries keep the last play time as their duration. */
    private static long lastPlayed(ListItem item) {
        return item.getData() instanceof StationListFragment.ListEntry ? ((StationListFragment.ListEntry) item.getData()).getDuration() : 0;
    }
}
