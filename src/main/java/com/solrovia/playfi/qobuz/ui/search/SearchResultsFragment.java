/*
 * Shows the multi-section overview of a Qobuz search. The query comes from the fragment arguments
 * in onCreate and is kept across state saves through the extras bundle. getTaskArgument copies it
 * into the inherited SearchLoader. fetchSections then runs the session's combined search
 * from the additionalData it is handed, not from the field. If nothing matches, the container
 * resource supplies a no-results message, and the quoted query serves as both title and container
 * info.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qobuz.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.qobuz.ui.widgets.SearchLoader;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

public class SearchResultsFragment extends AbsMultiSectionFragment {

    /**
     * This key is used only for the saved-state bundle and differs from the arguments key read in
     * onCreate, so the two paths never collide.
     */
    private static final String EXTRA_SEARCH_QUERY = "SearchQuery";
    private String searchQuery;


    @Override
    protected void onRestoreExtras(Bundle b, String tag) {
        // The query is restored before super runs, so the parent's restore logic already sees it.
        searchQuery = b.getString(EXTRA_SEARCH_QUERY);
        super.onRestoreExtras(b, tag);
    }

    @Override
    protected void onSaveExtras(Bundle b, String tag) {
        b.putString(EXTRA_SEARCH_QUERY, searchQuery);
        super.onSaveExtras(b, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(LOG_TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            searchQuery = b.getString("com.solrovia.playfi.qobuz.extra.search_query");
        }

    }


    @Override
    protected Object getTaskArgument() {
        // The cast assumes the parent always returns a SearchLoader; any other type
        // throws ClassCastException here.
        SearchLoader adapterFragment = (SearchLoader) super.getTaskArgument();
        adapterFragment.setSearchQuery(searchQuery);
        return adapterFragment;
    }



    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    protected int getNoContentMessageResId() {
        // Supplies the string resource shown when the search returns no sections.
        return R.string.No_Results_Found_For_Your_Search;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isUserPlaylistSection() {
        return true;
    }
    @Override
    protected CharSequence getActionBarTitle() {
        return "\"" + searchQuery + "\"";
    }
    @Override
    public MultiSectionDataSet fetchSections(QobuzSession qobuzManager, int limit, int offset, Object additionalData) throws QobuzException {
        MultiSectionDataSet dataSet = new MultiSectionDataSet();
        if (additionalData instanceof Bundle) {
            dataSet.setSearchDataSet(qobuzManager.search(((Bundle) additionalData).getString(
                    "com.solrovia.playfi.qobuz.extra.search_query"), limit, offset));
        } else {
            dataSet.setSearchDataSet(qobuzManager.search(String.valueOf(additionalData), limit, offset));
        }
        return dataSet;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.qobuz.search_result_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.search_result_success";
    }

    @Override
    protected String getFragmentName() {
        // The logged name differs from the class name.
        return "QobuzSearchResultFragment";
    }
}
