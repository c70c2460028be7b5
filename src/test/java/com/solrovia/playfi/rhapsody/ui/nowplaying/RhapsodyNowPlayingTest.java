/*
 * Drives the real activity under Robolectric. Setup connects one zone's speaker and signs in. Each
 * test opens the activity and reaches a list by broadcast, taps a row by its title, and waits
 * until a now-playing fragment is the one shown. It then checks the player's playback source for
 * ZONE_0 and the title in that fragment's view. The three helpers cover the steps every test
 * repeats: opening a list and waiting for items, tapping by title, and reading the shown title.
 * Teardown undoes setup in reverse order and needs the controller that the test stored.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Rhapsody's now-playing screens: a track tapped in an artist's top tracks plays on the current
 * zone, and the Rhapsody screen then shows it playing in place of the loading screen; a station of
 * a radio genre plays and shows the radio now playing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyNowPlayingTest {

    /**
     * Kept in a field because teardown passes it to sign-out, so each test assigns it as its first
     * step.
     */
    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signInWithASpeaker() throws Exception {
        Speakers.connectZone("Kitchen");
        RhapsodyScreens.signIn();
    }

    @After
    public void signOut() {
        // Playback stops first, while the zone is still connected, and the speakers are released
        // only after sign-out, the reverse of setup.
        Speakers.stopPlayback();
        RhapsodyScreens.signOut(controller);
        Speakers.release();
    }

    /** Opens the screen the broadcast names, with its extras, and waits for its list. */
    private AbstractListFragment open(RhapsodyActivity activity, String screen, String... extras) throws Exception {
        AbstractListFragment list = RhapsodyScreens.openByBroadcast(activity, screen, extras);
        // The list fills after the broadcast has been handled, so the first item count above zero
        // marks the data as arrived. Without this wait, the taps that follow would find no titles.
        Wait.until(() -> list.getItemCount() > 0);
        return list;
    }

    private static void tap(AbstractListFragment list, String title) {
        // ListView positions count header views, so the title's index among the item titles is
        // offset by the header count. A title that is not listed gives indexOf -1, and the tap
        // then lands one row above the first item.
        Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + Screens.titles(list.getListView()).indexOf(title));
    }

    private static String shownTitle(RhapsodyActivity activity) {
        Fragment nowPlaying = RhapsodyScreens.shown(activity);
        // Reads the title from whatever fragment is shown, so the same helper serves both the
        // track and the radio now-playing fragments, as long as the shown layout holds
        // trackTitleText.
        return ((TextView) nowPlaying.getView().findViewById(R.id.trackTitleText)).getText().toString();
    }

    @Test
    public void aTappedTrackShowsNowPlaying() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        AbstractListFragment topTracks = open(activity, "artists_top_tracks_fragment", "artist_id", "201", "artist_name", "Oskar Lind Trio");

        tap(topTracks, "Cold Coffee");

        // Playback and the switch of screens happen after the tap returns, so the check waits
        // until the shown fragment is the track now-playing one.
        Wait.until(() -> RhapsodyScreens.shown(activity) instanceof TrackNowPlayingFragment);
        assertEquals(PlaybackSource.RHAPSODY_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Cold Coffee", shownTitle(activity));
        // Back from now playing leaves the loading screen out: the top tracks show again.
        activity.onBackPressed();
        // The fragment manager commits a back pop later, so running pending transactions makes the
        // next shown() see the popped state.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Fragment does not override equals, so this checks for the same instance: the top-tracks
        // list came back from the back stack rather than being built again.
        assertEquals(topTracks, RhapsodyScreens.shown(activity));
    }

    @Test
    public void aStationOfARadioGenreShowsTheRadioNowPlaying() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        // The genre tap pushes the stations list, and pending transactions are run so that shown()
        // returns that list and not the radio list.
        tap(open(activity, "radio_fragment"), "Folk");
        activity.getSupportFragmentManager().executePendingTransactions();
        AbstractListFragment stations = RhapsodyScreens.shown(activity);
        // The stations list is a new fragment that fills on its own, so it needs its own wait
        // before a title can be tapped.
        Wait.until(() -> stations.getItemCount() > 0);

        tap(stations, "Folk Radio");

        Wait.until(() -> RhapsodyScreens.shown(activity) instanceof RadioNowPlayingFragment);
        assertEquals(PlaybackSource.RHAPSODY_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // The test does not fix which track the station plays first, so the expected title is read
        // from the API's current track.
        assertEquals(RhapsodyApi.getInstance().getCurrentTrack().getName(), shownTitle(activity));
    }
}
