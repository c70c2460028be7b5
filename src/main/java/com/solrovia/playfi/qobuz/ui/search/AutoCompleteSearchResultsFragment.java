/*
 * Shows quick suggestions for partly typed search text and hands a chosen suggestion back to the
 * parent search. search stores the new query, drops the old results and reloads. createTask
 * returns an AutoCompleteSearchTask that queries the Qobuz session in doInBackground and
 * broadcasts either the result set or an error code under the success or failure action.
 * readResults keeps the broadcast result set, getItems2 turns each suggestion into a text row, and
 * onItemClick passes the tapped label to a SearchFragment2 parent, which runs the full search.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which performs a shallow search using the {@link QobuzSession} class for the given search query
 * when search is updated.  This fragment will show the results in a list format to allow the user
 * to refine their search further.
 */
public class AutoCompleteSearchResultsFragment extends AbstractListFragment {

    private String searchQuery;
    private AutoCompleteDataSet autoCompleteResults;

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getLimit() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.autocomplete_search_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.autocomplete_search_success";
    }

    @Override
    protected String getLogTag() {
        return "AutoCompleteSearchResultsFragment";
    }

    @Override
    protected Object getResultData() {
        return autoCompleteResults;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The initial query comes from the arguments SearchFragment2 sets when it creates this
            // fragment; without arguments it stays null until search is called.
            searchQuery = getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    /**
     * Attempts to load a new shallow auto-complete search or refining the search query depending
     * on the current query.
     *
     * @param searchQuery Query to search based upon.
     */
    public void search(String searchQuery) {
        // An empty query leaves the current list and results untouched.
        if (searchQuery.length() > 0) {
            resetList();
            // The query is stored before reload because the task reads this field when it runs.
            // Clearing autoCompleteResults keeps getResultData from returning the previous query's
            // suggestions.
            this.searchQuery = searchQuery;
            autoCompleteResults = null;
            reload();
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        // Clicks do nothing unless the parent is a SearchFragment2 and the row carries an
        // AutoComplete, as rows built by getItems2 do. performSearch then records the label in the
        // search history and moves to the final results.
        if (getParentFragment() instanceof SearchFragment2
                && listItem.getData() instanceof AutoComplete) {
            AutoComplete autoComplete = (AutoComplete) listItem.getData();
            final SearchFragment2 searchFragment = (SearchFragment2) getParentFragment();
            searchFragment.performSearch(autoComplete.getLabel());
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(final int limit, final int offset) {
        // Limit and offset are ignored. Every task fetches one batch for the current query, and
        // its success broadcast marks that there is no more data.
        return new AutoCompleteSearchTask();
    }

    @Override
    protected List<ListItem> getItems2(Object resultData) {
        List<ListItem> items = new ArrayList<>();
        if (resultData != null) {
            AutoCompleteDataSet dataSet = (AutoCompleteDataSet) resultData;
            // A null data set or a null suggestion array both yield an empty list.
            AutoComplete[] autoCompleteResults = dataSet.getAutocomplete();
            if (autoCompleteResults != null) {
                for (AutoComplete autoComplete : autoCompleteResults) {
                    final ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    listItem.setText((CharSequence) autoComplete.getLabel());
                    // Keeping the AutoComplete as row data lets onItemClick recover its label.
                    listItem.setData(autoComplete);
                    items.add(listItem);
                }
            }
        }
        return items;
    }

    @Override
    protected void onLoadError(Intent intent) {
        Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveState(Bundle outState, String savedDataKey) {
        // Saved and restored under the same key, so a recreated fragment shows the last
        // suggestions without a new request.
        outState.putSerializable(savedDataKey, autoCompleteResults);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View inflated = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) inflated).setText(getString(R.string.IHeartRadio_No_Results_Found));
        return inflated;
    }

    @Override
    protected void restoreState(Bundle savedData, String savedDataKey) {
        autoCompleteResults = (AutoCompleteDataSet) savedData.getSerializable(savedDataKey);
    }

    @Override
    protected int readResults(Intent intent) {
        AutoCompleteDataSet dataSet = (AutoCompleteDataSet) intent.getSerializableExtra("ResultSet");
        autoCompleteResults = dataSet;
        // Returns the number of suggestions, or 0 when the array is null. The extra key matches
        // the one the task's success broadcast uses.
        return autoCompleteResults.getAutocomplete() != null ? autoCompleteResults.getAutocomplete().length : 0;
    }

    public class AutoCompleteSearchTask extends BackgroundTask<Void, Void, QobuzErrorCode> {

        private AutoCompleteDataSet results;

        @Override
        protected QobuzErrorCode doInBackground(final Void... params) {
            QobuzErrorCode error = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                final QobuzSession qobuzSession = QobuzSession.getInstance();
                // Passes the fixed values 0 and 10, independent of getPageSize and of the
                // arguments given to createTask.
                results = qobuzSession.getAutoComplete(searchQuery, 0, 10);
            } catch (QobuzException ex) {
                // Only QobuzException is mapped to an error code; any code other than success
                // selects the failure broadcast in onPostExecute.
                error = ex.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(final QobuzErrorCode error) {
            if (error == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", results);
                // NoMoreData is set true on every success, matching createTask's single request
                // per query.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", error);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
