/*
 * Submits a query through the action bar's search view, leaves the search screen with back, opens
 * it again, and waits until the history page lists the query. The history list sits two fragment
 * managers deep. The search fragment holds the history fragment under a tag, and that fragment's
 * pager holds the page, whose tag ends with the search tab index kept by the singleton. The final
 * assert repeats the lookup once the wait has seen the title.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rhapsody's search history, against the music-service stand-in: a submitted search is listed
 * among the previous searches the next time the search screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySearchHistoryTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    private SearchFragment2 openSearch(RhapsodyActivity activity) {
        return RhapsodyScreens.openByBroadcast(activity, "search_fragment");
    }

    @Test
    public void aSubmittedSearchIsAmongThePreviousSearches() throws Exception {
        RhapsodyActivity activity = screen.open();
        openSearch(activity);
        SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
        // Passing true submits the query rather than only typing it. Idling the main looper then
        // lets the work posted by the submit run before back is pressed.
        searchView.setQuery("neon", true);
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        // This is the screen opened after back, so any listed query must come from what the first
        // screen recorded.
        SearchFragment2 search = openSearch(activity);
        // The page index comes from the singleton rather than a constant, so the tag matches the
        // page that the pager created for the search tab.
        String page = "android:switcher:2131362777:" + RhapsodySingleton.getInstance().getSearchTabIndex();
        Wait.until(() -> {
            Fragment history = search.getChildFragmentManager().findFragmentByTag("SearchHistoryFragment");
            // Either fragment may be absent on a given poll. A missing history yields null, and
            // the wait tries again.
            Fragment searches = history == null ? null : history.getChildFragmentManager().findFragmentByTag(page);
            return searches instanceof AbstractListFragment && Screens.titles(((AbstractListFragment) searches).getListView()).contains("neon");
        });
        AbstractListFragment searches = (AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchHistoryFragment")
                .getChildFragmentManager().findFragmentByTag(page);
        assertTrue(Screens.titles(searches.getListView()).contains("neon"));
    }
}
