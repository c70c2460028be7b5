/*
 * Runs VtunerActivity under Robolectric with a connected zone and checks directory browsing,
 * playback, and the search screen with its child screens. top reads the fragment container, and
 * shown waits for a new screen that has its view. loaded waits until a list has items, and child
 * waits until the search screen holds a child fragment of a given type. close clears
 * VtunerNavigator's history before it stops the helper, so one test's searches do not appear in
 * another test's history list.
 */
package com.solrovia.playfi.vtuner.ui;

import static com.solrovia.playfi.testing.ServiceScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.vtuner.ui.search.SearchHistoryFragment;
import com.solrovia.playfi.vtuner.ui.search.SearchResultFragment;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

/**
 * The vTuner screens as VtunerActivity joins them, opened as the app's service list opens it,
 * against the stand-in server and speakers: the directory leads to a station that plays on the
 * current zone; a search lists the stations found and is kept in the search history, and an
 * emptied query empties the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VtunerActivityTest {

    private final ServiceScreen<VtunerActivity> screen = new ServiceScreen<>(ApplicationSingleton.ServiceType.VTUNER, R.style.Theme_Vtuner);
    private VtunerActivity activity;

    @Before
    public void open() throws Exception {
        screen.start();
        screen.connectZone();
        activity = screen.open();
    }

    @After
    public void close() {
        VtunerNavigator.getInstance().clearHistory();
        screen.stop();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** @return the screen shown now, once it is another than the one before and has its view */
    private Fragment shown(Fragment before) throws Exception {
        // A null before accepts the first screen that has its view.
        Wait.until(() -> top() != before && top() != null && top().getView() != null);
        return top();
    }

    private static AbstractListFragment loaded(Fragment list) throws Exception {
        // The cast inside the poll throws ClassCastException, which ends the wait, if the fragment
        // is not a list.
        Wait.until(() -> ((AbstractListFragment) list).getItemCount() > 0);
        return (AbstractListFragment) list;
    }

    /** @return the child screen of the search screen that is of the type */
    private static <F extends Fragment> F child(Fragment search, Class<F> type) throws Exception {
        Wait.until(() -> search.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        // findFirst takes the first matching child in the child manager's order. The wait above
        // makes sure that get finds one.
        return type.cast(search.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private Fragment openSearch() throws Exception {
        Fragment before = top();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Fragment search = shown(before);
        // Idling lets the tasks that the new screen posted run before the caller goes on to look
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    @Test
    public void theDirectoryLeadsToAStationThatPlaysOnTheZone() throws Exception {
        AbstractListFragment root = loaded(shown(null));
        tap(root, "station");
        AbstractListFragment stations = loaded(shown(root));

        tap(stations, "Blues Radio");

        // The test waits for both the playing zone and a current station, because the name check
        // below reads that station.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && VtunerManager.getInstance().getCurrentStation() != null);
        assertEquals(PlaybackSource.VTUNER_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Blues Radio", VtunerManager.getInstance().getCurrentStation().getName());
    }

    @Test
    public void aSearchListsTheStationsFoundAndIsKeptInTheHistory() throws Exception {
        loaded(shown(null));
        Fragment search = openSearch();
        // The query box lives in the action bar's custom view, not in the search fragment.
        SearchView query = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
        // Passing true submits the query as well as setting it, which starts the search.
        query.setQuery("Blues", true);
        shadowOf(Looper.getMainLooper()).idle();

        AbstractListFragment results = loaded(child(search, SearchResultFragment.class));
        // getItemAt(1) expects the list's second item to hold a VtunerStation as its data. Any
        // other data would throw ClassCastException.
        assertEquals("Blues Radio", ((VtunerStation) results.getItemAt(1).getData()).getName());
        // an emptied query empties the results without asking the server
        query.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getItemCount());
        // A null latest toast shows that no toast was shown while the query was emptied.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Opening search again shows the history child. Its list starts with the Previous Searches
        // heading in upper case, followed by the one query that was submitted.
        AbstractListFragment history = loaded(child(openSearch(), SearchHistoryFragment.class));
        assertEquals(Arrays.asList(activity.getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()), "Blues"),
                Screens.titles(history.getListView()));
    }
}
