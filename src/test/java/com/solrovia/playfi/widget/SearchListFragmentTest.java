/*
 * Checks the SearchListFragment state flow with a test subclass whose initial state is history and
 * whose only transition leads from results back to history. A submit records the query and shows a
 * StateFragment under results. A later text change made while in results calls navigateBack. The
 * test shows a history StateFragment first, because the trimmed query is checked on that
 * fragment's title. It then drives the action bar's SearchView and reads the current state and
 * fragments after each step.
 */
package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A search screen: the search view in the action bar hands a submitted query (trimmed) to the
 * shown result list and opens the results state; typing again goes back to the history state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchListFragmentTest {

	/** A state's content, which hears the submitted query as its title. */
	public static class StateFragment extends Fragment implements TitleCallback {
		/**
		 * Set through TitleCallback. It stays null until the search base passes a query on.
		 */
		String title;

		@Override
		public void setTitle(String title) {
			this.title = title;
		}
	}

	public static class TestSearchFragment extends SearchListFragment {
		final List<String> submitted = new ArrayList<>();

		@Override
		protected String getInitialState() {
			return "history";
		}

		@Override
		protected Map<String, String> getStateTransitions() {
			Map<String, String> transitions = new HashMap<>();
			// Maps results to history, the state that navigateBack is expected to return to when
			// leaving results.
			transitions.put("results", "history");
			return transitions;
		}

		@Override
		protected void onSearchSubmit(String query) {
			submitted.add(query);
			showFragment("results", new StateFragment());
		}

		@Override
		protected void onSearchChange(String query) {
			if ("results".equals(getCurrentState())) {
				navigateBack();
			}
		}

		@Override
		protected void onSearchCleared() {
		}
	}

	@Test
	public void submittedQueryReachesTheResultsAndTypingGoesBack() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		TestSearchFragment fragment = new TestSearchFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		StateFragment history = new StateFragment();
		fragment.showFragment("history", history);

		SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
		// Passing true submits the query. The trailing spaces must be trimmed before history's
		// title and onSearchSubmit receive it, which gives "abba".
		searchView.setQuery("abba  ", true);

		assertEquals("abba", history.title);
		assertEquals("[abba]", fragment.submitted.toString());
		assertEquals("results", fragment.getCurrentState());
		assertNotNull(fragment.findFragmentByTag("results"));

		// Passing false only changes the text, so the change reaches onSearchChange. While in
		// results, that navigates back and removes the results fragment without a new submit.
		searchView.setQuery("abb", false);
		assertEquals("history", fragment.getCurrentState());
		assertNull(fragment.findFragmentByTag("results"));
		assertEquals("[abba]", fragment.submitted.toString());
	}
}
