/*
 * Runs AmazonActivity under Robolectric against a local music service server, with the zone
 * "Kitchen" connected, and checks which fragment the screen shows, what plays and which dialogs
 * and toasts appear. Each test first calls open with a sign-in outcome, which sets that outcome,
 * signs the session out and builds the activity. The helpers shown, tap and nowPlayingTitle act on
 * whatever fragment sits in fragment_container at that moment. Lists and screens appear only after
 * loads finish, so every step waits on its condition with Wait.until before it acts or asserts.
 * close tears everything down in the reverse order of set-up.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.amazon.ui.search.AmazonSearchFragment;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Amazon Music screen against the music-service stand-in, signed in through the Login with
 * Amazon stand-in: browsing from the root to a playlist's track, which plays on the current zone
 * and shows now playing; a station, which shows the radio now playing; a search whose results show
 * in the search screen, and an emptied query that goes back to the search history; a track whose
 * stream has expired, which is told in a dialog; a sign-in that Login with Amazon refuses, which
 * closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonActivityTest {

    /**
     * Set only by open, and close uses it without a check, so every test must call open before
     * teardown runs.
     */
    private ActivityController<AmazonActivity> controller;
    private AmazonActivity activity;

    @Before
    public void startTheStandIns() throws Exception {
        // Points the time servers at a name under the reserved .invalid domain, which never
        // resolves, so no real time server is reached.
        System.setProperty("playfi.amazon.timeservers", "time.invalid");
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
    }

    @After
    public void close() {
        // The activity is taken down first, while the session, speakers and server it talks to
        // still exist.
        controller.pause().stop().destroy();
        Speakers.stopPlayback();
        AmazonSession.getInstance().logout();
        // System properties live for the whole process, so a test that asked for a refused sign-in
        // must not leave that outcome to the next test.
        System.setProperty("lwa.standin.outcome", "success");
        Speakers.release();
        MusicServiceServer.stop();
    }

    /** Opens the screen signed out; Login with Amazon answers with the outcome. */
    private void open(String signInOutcome) throws Exception {
        // Set before the activity is built, so the sign-in the activity starts reads this outcome.
        System.setProperty("lwa.standin.outcome", signInOutcome);
        AmazonSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Initializing and then logging out makes every test start signed out, so the activity
        // always goes through sign-in.
        AmazonSession.getInstance().logout();
        controller = Robolectric.buildActivity(AmazonActivity.class).setup();
        activity = controller.get();
    }

    private Fragment shown() {
        // A replace that was just committed is not visible to findFragmentById until the pending
        // transactions run.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row of the title on the list shown, once the list is loaded. */
    private void tap(String title) throws Exception {
        // The condition calls shown() again on every poll, because the fragment in the container
        // can be replaced while the wait is running.
        Wait.until(() -> shown() instanceof AbstractListFragment && Screens.titles(((AbstractListFragment) shown()).getListView()).contains(title));
        AbstractListFragment list = (AbstractListFragment) shown();
        List<String> titles = Screens.titles(list.getListView());
        // Screens.titles indexes only the item rows, as the added header count shows; with one
        // header and the title at index 2, the tapped list position is 3.
        Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + titles.indexOf(title));
    }

    private String nowPlayingTitle() {
        // Precondition: the shown fragment is a now playing screen whose view contains
        // trackTitleText.
        return ((TextView) shown().getView().findViewById(R.id.trackTitleText)).getText().toString();
    }

    @Test
    public void aPlaylistsTrackPlaysAndShowsNowPlaying() throws Exception {
        // Path: root, then the "playlist" node, then the playlist "Late Night Soul", then its
        // track "Riviera Blue".
        open("success");
        tap("playlist");
        tap("Late Night Soul");
        tap("Riviera Blue");

        Wait.until(() -> shown() instanceof NowPlayingFragment);
        // Zone.ZONE_0 is the zone these tests play on.
        assertEquals(PlaybackSource.AMAZON_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Riviera Blue", nowPlayingTitle());
    }

    @Test
    public void aStationPlaysAndShowsTheRadioNowPlaying() throws Exception {
        open("success");
        tap("station");
        tap("Pop Radio");

        Wait.until(() -> shown() instanceof NowPlayingRadioFragment);
        assertEquals(PlaybackSource.AMAZON_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertTrue(nowPlayingTitle().length() > 0);
        // A station's track is not fixed in advance, so the title is checked against the session's
        // current track instead of a literal.
        assertEquals(AmazonSession.getInstance().getCurrentTrack().getTrackDefinition().getTitle(), nowPlayingTitle());
    }

    @Test
    public void aSearchListsWhatItFindsAndAnEmptyQueryGoesBackToTheHistory() throws Exception {
        open("success");
        Wait.until(() -> shown() instanceof BrowseNodeFragment);
        // Sends the same local broadcast the screen listens for to open search.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.amazon.launch_search_fragment"));
        Wait.until(() -> shown() instanceof AmazonSearchFragment);
        AmazonSearchFragment search = (AmazonSearchFragment) shown();
        // The query field sits in the action bar's custom view, not inside the search fragment.
        SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);

        // The false argument means nothing is submitted, so the results below come from the text
        // change alone.
        searchView.setQuery("orchard", false);
        // Results live in the search fragment's child manager under that tag; the wait also needs
        // at least one item, because the list can exist before the load fills it.
        Wait.until(() -> search.getChildFragmentManager().findFragmentByTag("SearchResultTabFragment") instanceof AbstractListFragment
                && ((AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultTabFragment")).getItemCount() > 0);
        AbstractListFragment results = (AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultTabFragment");
        assertTrue(Screens.titles(results.getListView()).containsAll(java.util.Arrays.asList("Empty Orchard", "Falling Leaves")));

        searchView.setQuery("", false);
        // getCurrentState names the child screen that is showing, here the history.
        Wait.until(() -> "SearchHistoryFragment".equals(search.getCurrentState()));
        // Only the child screen changes; the search fragment itself stays in the container.
        assertEquals(search, shown());
    }

    @Test
    public void anExpiredTrackIsToldInADialog() throws Exception {
        open("success");
        tap("playlist");
        tap("Late Night Soul");
        // Collection has to start before the tap, or the reload that follows the error could be
        // missed.
        List<Intent> loads = Broadcasts.collect("com.solrovia.playfi.amazon.item.browse_node_success");
        tap("Faded Postcard");

        // The dialog is looked up by tag in the activity's manager; it is not placed in
        // fragment_container.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AmazonErrorDialogFragment") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("AmazonErrorDialogFragment");
        // The dialog receives the Error as a serializable argument under this key.
        Error error = (Error) dialog.getArguments().getSerializable("com.solrovia.playfi.amazon.playback_error_reporting_dialog");
        assertEquals(activity.getString(R.string.Amazon_Track_Has_Expired), error.getErrorString());
        // The loading screen is gone, and the playlist loads its tracks again (their streams are stale).
        assertTrue(shown() instanceof BrowseNodeFragment);
        // A browse_node_success broadcast after the tap shows that the playlist was loaded again.
        Wait.until(() -> !loads.isEmpty());
        assertTrue(Screens.titles(((AbstractListFragment) shown()).getListView()).contains("Faded Postcard"));
    }

    @Test
    public void aRefusedSignInClosesTheScreen() throws Exception {
        open("error");
        Wait.until(() -> activity.isFinishing());

        assertEquals(activity.getString(R.string.Amazon_Login_Failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AmazonSession.getInstance().isLoggedIn());
        assertFalse(AmazonSession.getInstance().isLoginInProgress());
    }
}
