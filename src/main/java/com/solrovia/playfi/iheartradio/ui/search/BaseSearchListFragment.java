package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.list.adapter.ListItemAdapter;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the predictive search lists. The search runs as the user types ({@link #createSearchTask}),
 * and its result shows as rows: the top hit first, then a few hits of each kind (stations, artists,
 * songs, featured stations, podcasts), each kind followed by a row that asks for all its results.
 * {@link #buildResultItem} turns one hit into a row whose tag holds what it stands for; a tap on a
 * hit plays it (or opens it) as the search results do.
 */
public abstract class BaseSearchListFragment extends SearchResultsBaseFragment {

    /** Holds the result of the last search, which the rows show. */
    protected final ListItemAdapter adapter = new ListItemAdapter();

    /** @return the row for the set's top hit in the group that the set's format names, or null */
    protected abstract ListItem buildResultItem(SearchSuperSet superSet);

    /** @return the task that searches for the current query, count results of each kind */
    protected abstract BackgroundTask2<Void, Void, ?> createSearchTask(int offset, int count);

    /** @return the text of a hit as the row shows it */
    protected CharSequence highlightQuery(String text) {
        return text;
    }

    /** @return whether station, featured station and podcast hits are shown */
    protected boolean allowsStationResults() {
        return true;
    }

    /** @return the layout of the list with its progress bar */
    protected int getProgressLayout() {
        return R.layout.generic_loading_list;
    }

    @Override
    protected int getLayoutResource() {
        return getProgressLayout();
    }

    /** @return how many hits of one kind are shown */
    protected int getMaxResultRows() {
        return 3;
    }

    /** @return how many results of each kind a search asks for */
    protected int getItemsPerPage() {
        return getPageSize();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int count) {
        return createSearchTask(offset, getItemsPerPage());
    }

    @Override
    protected int handleResult(Intent intent) {
        adapter.cachedResult = intent.getSerializableExtra("ResultSet");
        return getItems2(adapter.cachedResult).size();
    }

    @Override
    protected Object getListData() {
        return adapter.cachedResult;
    }

    /** Empties the list until the next search. */
    protected void clearResults() {
        adapter.cachedResult = null;
        resetList();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long rowId, ListItem listItem) {
        onResultClick(parent, view, position, rowId, listItem);
    }

    /** A tap on a row: a hit plays, or opens, as in the search results. */
    protected void onResultClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        super.onItemClick(parent, view, position, id, listItem);
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items = new ArrayList<>();
        if (!(data instanceof SearchSuperSet)) {
            return items;
        }
        SearchSuperSet set = (SearchSuperSet) data;
        if (set.getKeywords() != null && set.getKeywords().length > 0) {
            addHit(items, set.withTopHit("KEYWORDS", set.getTopHitId()));
        }
        Station[] stations = set.getStations() != null ? set.getStations() : new Station[0];
        int[] ids = new int[stations.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = stations[i] != null ? stations[i].getStationId() : 0;
        }
        addGroup(items, set, "STATION", ids, new StationItem(), R.string.Stations);
        Artist[] artists = set.getArtists() != null ? set.getArtists() : new Artist[0];
        ids = new int[artists.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = artists[i] != null ? artists[i].getArtistId() : 0;
        }
        addGroup(items, set, "ARTIST", ids, new SectionHeader(), R.string.Artists);
        Track[] tracks = set.getTracks() != null ? set.getTracks() : new Track[0];
        ids = new int[tracks.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tracks[i] != null ? tracks[i].getTrackId() : 0;
        }
        addGroup(items, set, "TRACK", ids, new ErrorItem(), R.string.Songs);
        Station[] featured = set.getFeaturedStations() != null ? set.getFeaturedStations() : new Station[0];
        ids = new int[featured.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = featured[i] != null ? featured[i].getStationId() : 0;
        }
        addGroup(items, set, "FEATUREDSTATION", ids, new DividerItem(), R.string.Stations);
        Podcast[] podcasts = set.getPodcasts() != null ? set.getPodcasts() : new Podcast[0];
        ids = new int[podcasts.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = podcasts[i] != null ? podcasts[i].getPodcastId() : 0;
        }
        addGroup(items, set, "PODCAST", ids, new LoadingItem(), R.string.Podcasts);
        return items;
    }

    /** Adds up to getMaxResultRows hits of one kind and, after them, the row that asks for all of that kind. */
    private void addGroup(List<ListItem> items, SearchSuperSet set, String format, int[] ids, Object moreTag, int kindResId) {
        int shown = 0;
        for (int i = 0; i < ids.length && shown < getMaxResultRows(); i++) {
            if (addHit(items, set.withTopHit(format, ids[i]))) {
                shown++;
            }
        }
        if (shown > 0) {
            ListItem more = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT, SearchItemType.TYPE_PODCAST.ordinal());
            more.setTitle((CharSequence) getString(R.string.See_All));
            more.setSubtitle(getString(kindResId));
            more.setTag(moreTag);
            more.setData(moreTag);
            items.add(more);
        }
    }

    private boolean addHit(List<ListItem> items, SearchSuperSet hit) {
        ListItem item = buildResultItem(hit);
        if (item == null) {
            return false;
        }
        // The row's data is what it stands for, which the search results' tap handling reads.
        item.setData(item.getTag());
        items.add(item);
        return true;
    }
}
