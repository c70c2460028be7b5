/*
 * Shows the stored IHeartRadio search terms as a list and hands a tapped term back to the hosting
 * fragment so it can search again. A background task turns the manager's station history into a
 * list of names and broadcasts either a success intent carrying that list or a failure intent with
 * an error code. handleResult keeps the list from the success intent, and getItems2 turns it into
 * a header row plus one text row per term. The menu's clear action empties the manager's history
 * and reloads. The history is written to and read back from the saved-state Bundle so it survives
 * recreation.
 */
package com.solrovia.playfi.iheartradio.ui.searchhistory;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.Station2;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.TitleCallback;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class that serves to display the input history for IHeartRadio search functionality, clicking any element in the list
 * hands that item to the parent fragment to search for it again.
 */
public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback {

	/**
	 * Serializable so the same object can travel as the "ResultSet" intent extra and as a
	 * saved-state Bundle value; its ArrayList is serializable too.
	 */
	private static class SearchHistoryData implements Serializable {
		ArrayList<String> items = new ArrayList<String>();

		// Moves the search to the top of the history
		void addToHistory(String newSearch) {
			// remove drops only the first equal entry before the insert at index 0, so the term is
			// not repeated, e.g. ["b","a"] plus "a" becomes ["a","b"].
			items.remove(newSearch);
			items.add(0, newSearch);
		}
	}

	private IHeartRadioManager2 manager;
	private SearchHistoryData history;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = IHeartRadioManager2.getInstance();

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected String getLogTag() {
		return "IHeartRadioSearchHistoryFragment";
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_IHeartRadio;
	}

	@Override
	protected String getFailureAction() {
		return "com.solrovia.playfi.iheartradio.search_history_fail";
	}

	@Override
	protected String getSuccessAction() {
		return "com.solrovia.playfi.iheartradio.search_history_success";
	}

	@Override
	protected int getPageSize() {
		return 10;
	}

	@Override
	protected CharSequence getTitle() {
		return "";
	}

	@Override
	protected int getNoMoreDataMessage() {
		return R.string.No_More_Data;
	}

	@Override
	protected boolean isSearchable() {
		return true;
	}
	
	@Override
	public void setTitle(String title) {
		// history stays null until a load result or a restore sets it, so a title set before then
		// is not recorded.
		if (history != null) {
			history.addToHistory(title);
		}		
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		TextView emptyLabel = (TextView) emptyView;
		emptyLabel.setText(R.string.Empty_String);
		return emptyView;
	}

	@Override
	protected Object getData() {
		return history;
	}

	@Override
	protected BackgroundTask2<Void, Void, ?> createLoader(int page, int position) {
		// page and position are ignored; every load reads the whole history in one pass.
		return new SearchHistoryTask();
	}

	@Override
	protected void onLoadFailure(Intent intent) {
		Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected int handleResult(Intent intent) {
		history = (SearchHistoryData) intent.getSerializableExtra("ResultSet");
		// The count is the number of terms only; the header row added in getItems2 is not
		// included.
		return history.items.size();
	}

	@Override
	protected List<ListItem> getItems2(Object data) {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		if (data instanceof SearchHistoryData) {
			SearchHistoryData stations = (SearchHistoryData) data;
			// The header is added only when at least one term exists, so an empty history gives an
			// empty list and the empty view is shown.
			if (stations.items.size() > 0) {
				// Add section header
				ListItem header1 = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
				header1.setClickable(false);
				// Uppercased with the device's default locale, so the result follows the user's
				// language rules.
				header1.setText((CharSequence) getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
				items.add(header1);
			}
			if (stations.items != null) {
				for (String label : stations.items) {
					// Null labels are skipped, so the number of rows can be lower than the count
					// handleResult returned.
					if (label != null) {
						ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
						item.setText((CharSequence) label);
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");
		inflater.inflate(R.menu.generic_search_history_menu, menu);
	}

	@Override
	protected void saveData(Bundle outState, String dataKey) {
		outState.putSerializable(dataKey, history);
	}

	@Override
	protected void restoreData(Bundle savedState, String dataKey) {
		history = (SearchHistoryData) savedState.getSerializable(dataKey);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The search action is consumed here without doing anything else.
			case R.id.action_search:
				result = true;
				break;
			case R.id.action_clear_history:
				// The manager's history is cleared first so that reloadData re-reads the now empty
				// list from it.
				manager.clearSearchHistory();
				reloadData();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View selectedView, int position, long id, ListItem item) {
		// The cast holds because clickable rows are built from String labels in getItems2, and the
		// header row is made unclickable.
		search((String) item.getText());
	}

	/**
	 * Hands the selected search term to the parent fragment, which has to implement the search provider.
	 */
	private void search(String title) {
		Fragment parentFragment = getParentFragment();
		// The host must be a parent fragment implementing MessageListener; otherwise the tap ends
		// in IllegalStateException.
		if (parentFragment instanceof MessageListener) {
			((MessageListener) parentFragment).onMessage(title);
		} else {
			throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" + "a Fragment implementing ISearchProvider");
		}
	}

	/**
	 * Background task for loading the search history from the manager.
	 */
	private class SearchHistoryTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
		/**
		 * Written in doInBackground and read in onPostExecute; stays null when loading threw.
		 */
		private SearchHistoryData results;

		@Override
		protected IHeartRadioErrorCode doInBackground(Void... params) {
			IHeartRadioErrorCode resultCode = IHeartRadioErrorCode.SUCCESS;
			try {
				results = loadHistory();
			} catch (SQLException e) {
				resultCode = IHeartRadioErrorCode.PLAYFI_IHEARTRADIO_DATABASE_OPEARATION_FAILED;
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(IHeartRadioErrorCode resultCode) {
			Intent intent = new Intent();
			// Success needs both the SUCCESS code and a non-null result; anything else broadcasts
			// the failure action with the code.
			if (resultCode == IHeartRadioErrorCode.SUCCESS && results != null) {
				intent.setAction(getSuccessAction());
				intent.putExtra("ResultSet", results);
				// Set to true because the whole history arrives in this single load, so no further
				// pages exist.
				intent.putExtra("NoMoreData", true);
			} else {
				intent.setAction(getFailureAction());
				intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", resultCode);
			}
			getBroadcastManager().sendBroadcast(intent);
		}
	}

	private SearchHistoryData loadHistory() {
		ArrayList<String> items = new ArrayList<String>();
		// Keeps the manager's order and takes only each station's name.
		for (Station2 station : manager.getSearchHistory()) {
			items.add(station.getName());
		}
		SearchHistoryData result = new SearchHistoryData();
		result.items = items;
		return result;
	}


}
