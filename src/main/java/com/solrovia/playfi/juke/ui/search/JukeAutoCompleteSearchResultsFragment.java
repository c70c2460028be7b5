/*
 * Shows autocomplete suggestions for a search query as plain text rows and turns a tapped
 * suggestion into a full search. The query comes from arguments on first creation, or from the
 * state written by saveState. FetchSuggestionsTask reads that query in the background, calls
 * JukeManager.getSearchSuggestions and broadcasts the result with NoMoreData always true, so the
 * list loads in a single step. loadResults stores the set for getItems2. performSearch swaps in a
 * new query and reloads.
 */
package com.solrovia.playfi.juke.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.ui.browse.JukeListFragment;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.MusicSearchSuggestion;
import com.solrovia.playfi.sdk.juke.MusicSearchSuggestionResultDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> This Fragment is responsible for displaying a subset of search results.</p>
 */
public class JukeAutoCompleteSearchResultsFragment extends JukeListFragment {

	/**
	 * Null after performSearch clears it, until the next loadResults stores a new set.
	 */
	private MusicSearchSuggestionResultDataSet resultSet;

	/**
	 * Read by FetchSuggestionsTask on the background thread, and written to the bundle by
	 * saveState.
	 */
	private String query;

	@Override
	protected Object getDataSet() {
		return resultSet;
	}

	@Override
	protected String getFragmentTag() {
		return "JukeAutoCompleteSearchResultsFragment";
	}

	@Override
	protected int getEmptyText() {
		return R.string.IHeartRadio_No_Results_Found;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log(LOG_TAG, "onCreate [" + this + "]");
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Arguments are used only on a fresh creation; after recreation, the query saved by
		// saveState takes priority.
		if (args != null && savedInstanceState == null) {
			query = args.getString("com.solrovia.playfi.juke.extra.search_query");
		} else {
			query = savedInstanceState.getString("com.solrovia.playfi.juke.extra.search_query");
		}
	}

	@Override
	protected BackgroundTask2<Void, Void, ?> createTask(int pageIndex, int pageSize) {
		// pageIndex and pageSize are ignored because the whole suggestion set is fetched in one
		// request.
		return new FetchSuggestionsTask();
	}

	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position, long id, ListItem item) {
		// A tap has an effect only when this fragment is hosted by JukeSearchFragment, which
		// receives the suggestion's name and media type.
		if (getParentFragment() instanceof JukeSearchFragment) {
			if (item.getData() instanceof MusicSearchSuggestion) {
				MusicSearchSuggestion mss = (MusicSearchSuggestion) item.getData();
				((JukeSearchFragment)getParentFragment()).performSearch(mss.getName(), mss.getType());
			}
		}
	}

	@Override
	protected List<ListItem> getItems2(Object object) {
		List<ListItem> items = new ArrayList<ListItem>();

		if (object != null) {
			// Expects a MusicSearchSuggestionResultDataSet; a null suggestions array yields an
			// empty list.
			MusicSearchSuggestion[] suggestionList = ((MusicSearchSuggestionResultDataSet) object).getSuggestions();
			if (suggestionList != null) {
				for (MusicSearchSuggestion suggestion : suggestionList) {
					ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
					item.setText(suggestion.getName());
					item.setData(suggestion);

					items.add(item);
				}
			}
		}
		return items;
	}

	public void performSearch(String query) {
		// An empty query is ignored. Otherwise the list and the data set are cleared before
		// loadData, so that rows from the previous query are not shown while the new suggestions
		// load.
		if (query.length() > 0) {
			resetList();

			this.query = query;
			this.resultSet = null;

			loadData();
		}
	}

	@Override
	protected void saveState(Bundle outState, String stateKey) {
		outState.putSerializable(stateKey, resultSet);
		outState.putString("com.solrovia.playfi.juke.extra.search_query", query);
	}

	@Override
	protected void restoreState(Bundle inState, String stateKey) {
		// Only the result set is restored here; the query is restored in onCreate.
		resultSet = (MusicSearchSuggestionResultDataSet) inState.getSerializable(stateKey);
	}

	@Override
	protected int loadResults(Intent intent) {
		// Returns the number of suggestions, or 0 when the array is null.
		MusicSearchSuggestionResultDataSet results = (MusicSearchSuggestionResultDataSet) intent
				.getSerializableExtra("ResultSet");
		this.resultSet = results;

		int itemCount = 0;
		if (results.getSuggestions() != null) {
			itemCount = results.getSuggestions().length;
		}
		return itemCount;

	}

	@Override
	protected String getSuccessAction() {
		return "com.solrovia.playfi.juke.autocomplete_search_success";
	}

	@Override
	protected String getFailureAction() {
		return "com.solrovia.playfi.juke.autocomplete_search_fail";
	}

	public class FetchSuggestionsTask extends BackgroundTask<Void, Void, JukeErrorCode> {

		private MusicSearchSuggestionResultDataSet suggestions;

		private com.solrovia.playfi.sdk.juke.Error[] errors;

		@Override
		protected JukeErrorCode doInBackground(Void... params) {
			// Starts as SUCCESS and is replaced only by the error code of a thrown JukeException.
			JukeErrorCode result = JukeErrorCode.SUCCESS;
			try {
				suggestions = JukeManager.getInstance().getSearchSuggestions(JukeAutoCompleteSearchResultsFragment.this.query);
			} catch (JukeException e) {
				result = e.getErrorEnum();
				errors = e.getErrors();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JukeErrorCode result) {
			// On SUCCESS the suggestions field is broadcast as-is, even when it is null.
			if (result == JukeErrorCode.SUCCESS) {
				Intent successIntent = new Intent();
				successIntent.setAction(JukeAutoCompleteSearchResultsFragment.this.getSuccessAction());
				successIntent.putExtra("ResultSet", suggestions);
				// Always true, because suggestions arrive in one response and are never paged.
				successIntent.putExtra("NoMoreData", true);
				JukeAutoCompleteSearchResultsFragment.this.getBroadcastManager().sendBroadcast(successIntent);
			} else {
				Intent failureIntent = new Intent();
				failureIntent.setAction(JukeAutoCompleteSearchResultsFragment.this.getFailureAction());
				failureIntent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", result);
				failureIntent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
				JukeAutoCompleteSearchResultsFragment.this.getBroadcastManager().sendBroadcast(failureIntent);
			}
		}
	}
}
