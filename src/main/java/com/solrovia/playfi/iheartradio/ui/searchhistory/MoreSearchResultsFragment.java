/*
 * Shows the full search results for a query, either of one kind or of several kinds. onCreate
 * reads the query, the kind and the search flag from the arguments. Each load builds a task that
 * asks the iHeartRadio search for the kinds that wants accepts and broadcasts the result set.
 * handleResult stores that set in the view model and counts the rows built from it. setSearchQuery
 * replaces the query and reloads.
 */
package com.solrovia.playfi.iheartradio.ui.searchhistory;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.search.SearchResultsBaseFragment;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * The full search results of one kind (the "more results" of a predictive search row), or of
 * every kind when none is given. The arguments carry the query (search_query), the kind
 * (more_result_item, a {@link BrowseItemType}) and is_search: without it (creating a station)
 * only artists and tracks are looked up, the seeds of a custom station.
 */
public class MoreSearchResultsFragment extends SearchResultsBaseFragment {

    private String searchQuery;
    private BrowseItemType itemType;
    private boolean isSearchMode;

    /** Takes the arguments that the search screens hand on. */
    public void n(Bundle arguments) {
        // Arguments are only replaced while the fragment is not yet added; later calls have no
        // effect.
        if (!isAdded()) {
            setArguments(arguments);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            searchQuery = args.getString("com.solrovia.playfi.iheartradio.extra.search_query");
            itemType = (BrowseItemType) args.getSerializable("com.solrovia.playfi.iheartradio.extra.more_result_item");
            // is_search defaults to true when it is absent, so every kind is wanted unless a kind
            // is named.
            isSearchMode = args.getBoolean("com.solrovia.playfi.iheartradio.extra.is_search", true);
        }
    }

    /** Searches again for a new query. */
    public void setSearchQuery(String query) {
        searchQuery = query;
        reloadResults();
    }

    /**
     * A named kind takes precedence: for example, TYPE_PODCAST asks for podcasts only, whatever
     * is_search says. With no kind, search mode wants all kinds, and otherwise only artists and
     * tracks are wanted.
     */
    private boolean wants(BrowseItemType type) {
        if (itemType != null) {
            return itemType == type;
        }
        return isSearchMode || type == BrowseItemType.TYPE_ARTIST || type == BrowseItemType.TYPE_TRACK;
    }

    @Override
    protected CharSequence getTitle() {
        return searchQuery == null ? "" : searchQuery;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.more_results_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.more_results_fail";
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int count) {
        // The query is copied when the task is built, so a later setSearchQuery does not change a
        // task that is already running; setSearchQuery instead calls reloadResults for the new
        // query.
        final String query = searchQuery;
        return new BackgroundTask2<Void, Void, IHeartRadioErrorCode>() {
            private SearchSuperSet result;

            @Override
            protected int getPriority() {
                return 3;
            }

            @Override
            protected IHeartRadioErrorCode doInBackground(Void... params) {
                // A null or blank query returns an empty set as success without calling the
                // search.
                if (query == null || query.trim().isEmpty()) {
                    result = new SearchSuperSet();
                    return IHeartRadioErrorCode.SUCCESS;
                }
                try {
                    // The station answer is passed in two argument positions, and the podcast
                    // answer goes as the text "1" or "0".
                    boolean stations = wants(BrowseItemType.TYPE_STATION);
                    result = iHeartRadio.search(query, "0", "0", wants(BrowseItemType.TYPE_PODCAST) ? "1" : "0", count,
                            false, wants(BrowseItemType.TYPE_TRACK), stations, false, false, stations, false,
                            wants(BrowseItemType.TYPE_PLAYLIST), false, wants(BrowseItemType.TYPE_ARTIST),
                            wants(BrowseItemType.TYPE_FEATURED_STATION));
                    return IHeartRadioErrorCode.SUCCESS;
                } catch (IHeartRadioException e) {
                    return e.getIHeartRadioErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(IHeartRadioErrorCode code) {
                Intent intent = new Intent();
                if (code == IHeartRadioErrorCode.SUCCESS) {
                    intent.setAction(getSuccessAction());
                    // A null result is replaced by an empty set, and NoMoreData marks the whole
                    // list as loaded in one page.
                    intent.putExtra("ResultSet", result != null ? result : new SearchSuperSet());
                    intent.putExtra("NoMoreData", true);
                } else {
                    intent.setAction(getFailureAction());
                    intent.putExtra("com.solrovia.playfi.iheartradio.error_code", code);
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }

    @Override
    protected int handleResult(Intent intent) {
        // The set is kept in the view model, which is cast to ForYouViewModel, and the count is
        // the number of rows that getItems2 builds from it, or zero when there is no set.
        SearchSuperSet set = (SearchSuperSet) intent.getSerializableExtra("ResultSet");
        ((ForYouViewModel) viewModel).listData = set;
        return set == null ? 0 : getItems2(set).size();
    }
}
