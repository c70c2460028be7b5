/*
 * Each test signs in to IHeartRadioManager2 against MusicServiceServer, shows one search fragment
 * alone in a plain AppCompatActivity, and reads the ListView rows that follow the header views.
 * show() puts the query and the search-mode flag into the fragment's arguments. It then polls the
 * main looper until data rows appear or about five seconds pass. Row clicks go through tap(),
 * which empties the shared broadcasts list first and then expects exactly one local broadcast from
 * the receiver that signIn registered.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.searchhistory.BrowseItemType;
import com.solrovia.playfi.iheartradio.ui.searchhistory.MoreSearchResultsFragment;
import com.solrovia.playfi.iheartradio.ui.searchhistory.PredictiveSearchResultFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.BaseStatefulFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching iHeartRadio's catalogue on the music-service stand-in: the full results list, a tapped
 * result, and the predictive list with its rows that ask for all results of a kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioSearchTest {

    /**
     * Every local broadcast with one of the two actions registered in signIn is added here in
     * arrival order; tap() clears it before each click, so a test sees only the intent of that
     * click.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        MusicServiceServer.start();
        IHeartRadioManager2.getInstance().init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        IHeartRadioManager2.getInstance().login("listener@example.com", "iheartradio-secret");
        // Only two actions are captured: the podcast-details one that a tapped podcast sends and
        // the more-results one that a See All row sends, which are the two the tests assert on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
        filter.addAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void signOut() {
        // Teardown reverses signIn's order, logging out while the server is still up and stopping
        // the server last.
        IHeartRadioManager2.getInstance().logout();
        MusicServiceServer.stop();
    }

    /**
     * Returns the fragment once its list has rows beyond the header views, trying up to 500 times
     * at 10 ms, about five seconds of waiting; if nothing arrives it still returns, and the test's
     * own assertions then fail.
     */
    private static <T extends BaseStatefulFragment> T show(T fragment, String query, boolean isSearch) throws Exception {
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.search_query", query);
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", isSearch);
        fragment.setArguments(args);
        // setup() drives the activity to the resumed state, so commitNow attaches the fragment and
        // creates its view at once, and getListView is usable right after.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_IHeartRadio);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getListView();
        // The adapter can be null before the fragment has data, and a count equal to the header
        // count means only headers are shown; with one header, a count of 1 keeps waiting and a
        // count of 5 stops.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == list.getHeaderViewsCount()); i++) {
            Thread.sleep(10);
            // The sleep gives background loads time to finish, and idling the main looper then
            // runs the results they posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starts at the header count, so index 0 of the returned list is the first data row;
        // String.valueOf turns a null title into "null" rather than throwing.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((ListItem) list.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    private Intent tap(ListView list, int row) {
        broadcasts.clear();
        int position = list.getHeaderViewsCount() + row;
        // The row's view is built from the adapter and clicked at the adapter position, which
        // counts the headers, so row 0 is the first data row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast must follow the click; no broadcast, or a second one, fails here.
        assertEquals(1, broadcasts.size());
        return broadcasts.get(0);
    }

    @Test
    public void searchListsTheMatchesAndATappedPodcastOpensItsDetails() throws Exception {
        MoreSearchResultsFragment results = show(new MoreSearchResultsFragment(), "kaito", true);
        List<String> titles = titles(results.getListView());
        assertEquals(List.of("Kaito Mori FM", "Kaito Mori", "Rain on Tin", "Midnight Tram"), titles);

        // The query changes on the fragment that is already shown; the list refreshes
        // asynchronously, so the loop below polls until the titles match exactly.
        results.setSearchQuery("garden");
        for (int i = 0; i < 500 && !titles(results.getListView()).equals(List.of("The Garden Hour")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("The Garden Hour"), titles(results.getListView()));
        Intent details = tap(results.getListView(), 0);
        assertEquals("com.solrovia.playfi.iheartradio.podcasts_details_fragment", details.getAction());
        // A default of -1 makes a missing id extra fail instead of matching; 902 is the id the
        // test expects for this podcast.
        assertEquals(902, details.getIntExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", -1));
        assertEquals("The Garden Hour", details.getStringExtra("com.solrovia.playfi.iheartradio.extra.podcast_name"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        MoreSearchResultsFragment results = show(new MoreSearchResultsFragment(), "zzzz", true);
        ListView list = results.getListView();
        // Waiting for the empty view to be a visible TextView means the count below is read after
        // the search has come back, not while it is still loading.
        Wait.until(() -> list.getEmptyView() instanceof TextView && list.getEmptyView().isShown());

        assertEquals(0, results.getItemCount());
        assertEquals(results.getString(R.string.Rhapsody_No_Stations_Found), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void predictiveSearchShowsTheTopHitAndAsksForAllOfAKind() throws Exception {
        PredictiveSearchResultFragment predictive = show(new PredictiveSearchResultFragment(), "kaito", true);
        ListView list = predictive.getListView();
        // Rows come in groups, each closed by a See All row; row 7 is the last See All, which
        // closes the track group, so its intent must carry TYPE_TRACK.
        assertEquals(List.of("Kaito Mori", "Kaito Mori FM", "See All", "Kaito Mori", "See All", "Rain on Tin", "Midnight Tram", "See All"),
                titles(list));

        Intent more = tap(list, 7);
        assertEquals("com.solrovia.playfi.iheartradio.more_results_fragment", more.getAction());
        assertEquals(BrowseItemType.TYPE_TRACK, more.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.more_result_item"));
        // The more-results intent carries the same query the fragment was shown with.
        assertEquals("kaito", more.getStringExtra("com.solrovia.playfi.iheartradio.extra.search_query"));
    }

    @Test
    public void outsideSearchModeThePredictiveListLeavesStationsOut() throws Exception {
        // The only difference from the test above is the false search-mode flag: stations drop out
        // while tracks stay.
        PredictiveSearchResultFragment predictive = show(new PredictiveSearchResultFragment(), "kaito", false);
        List<String> titles = titles(predictive.getListView());
        assertFalse(titles.contains("Kaito Mori FM"));
        assertTrue(titles.contains("Rain on Tin"));
    }
}
