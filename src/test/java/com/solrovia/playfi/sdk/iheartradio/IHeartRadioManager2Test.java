/*
 * Tests the iHeartRadio manager against a local music-service server. Setup starts the server and
 * then calls init with the application context and the device and client identifiers. Teardown
 * stops playback, signs out, releases the speakers and only then stops the server. The tests cover
 * sign-in and stored credentials, browsing by state, city and genre without signing in, and search
 * with its saved history. The last test plays a live station on a connected zone and reads back
 * the player's state.
 */
package com.solrovia.playfi.sdk.iheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * iHeartRadio against the stand-in server: sign-in, browsing the live stations by place and
 * genre, search, and a live station played on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioManager2Test {

    /**
     * Fetched when JUnit creates the test object, which happens before setup starts the server and
     * calls init.
     */
    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();

    @Before
    public void startTheClient() throws Exception {
        MusicServiceServer.start();
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        // Signing out after every test keeps tests that never log in, such as the browsing test,
        // from running signed in.
        manager.logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    @Test
    public void signsInAndAWrongPasswordIsRefused() throws Exception {
        // A refused password throws IHeartRadioException carrying the server's errors, and it
        // leaves the manager signed out.
        try {
            manager.login("listener@example.com", "wrong");
            fail();
        } catch (IHeartRadioException e) {
            assertNotNull(e.getErrors());
        }
        assertFalse(manager.isLoggedIn());

        manager.login("listener@example.com", "iheartradio-secret");
        assertTrue(manager.isLoggedIn());
        assertEquals("listener@example.com", manager.getUsername());
        // The credential is looked up by user name and comes back as the password given at
        // sign-in.
        assertEquals("iheartradio-secret", manager.getStoredCredential("listener@example.com"));
        // An empty entitlement array marks the account as free, which is the case
        // isPlaybackDisabled reports.
        assertEquals(0, manager.getSubscriptionInfo().getSubscription().getEntilements().length);
        // a free account plays no playlists
        assertTrue(manager.isPlaybackDisabled());
    }

    @Test
    public void browsesTheLiveStationsByPlaceAndGenre() throws Exception {
        // The state list is read without signing in, which shows browsing works signed out.
        State state = manager.getStates(RuntimeEnvironment.getApplication()).getStateInfo()[0];
        assertEquals("Northshire", state.getStateName());
        City[] cities = manager.getCitiesForState(state.getStateId()).getCities();
        assertEquals(2, cities.length);
        assertEquals("Riverside", cities[0].getName());

        // The first lookup filters by place, with the city id passed as a string and -1 in the
        // genre slot. The lookup below reverses this, with a null place and a genre id.
        LiveStation[] stations = manager.getLiveStations(RuntimeEnvironment.getApplication(),
                String.valueOf(cities[0].getCityId()), -1).getLivestations();
        assertEquals(1, stations.length);
        assertEquals("Soul Radio", stations[0].getName());

        // Index 1 of the genre list is used, with false as the second argument.
        Genre jazz = manager.getGenres(RuntimeEnvironment.getApplication(), false).getGenreInfo()[1];
        stations = manager.getLiveStations(RuntimeEnvironment.getApplication(), null, jazz.getGenreId()).getLivestations();
        assertEquals("Kaito Mori FM", stations[0].getName());
    }

    @Test
    public void searchFindsArtistsStationsAndTracks() throws Exception {
        manager.login("listener@example.com", "iheartradio-secret");
        // The settings argument comes from getSearchSetting here, while the empty-result search
        // below passes true in that position.
        SearchSuperSet result = manager.search("kaito", "0", "0", "0", 10, true, true, true, true, true, false,
                false, true, true, manager.getSearchSetting(), true);
        assertEquals("Kaito Mori", result.getArtists()[0].getArtistName());
        assertEquals("Kaito Mori FM", result.getStations()[0].getName());
        List<String> tracks = new ArrayList<>();
        for (Track track : result.getTracks()) {
            tracks.add(track.getTitle());
        }
        assertTrue(tracks.contains("Rain on Tin"));
        // Three saves with one repeated query leave two history entries, and the repeated query
        // sits at index 0.
        manager.saveSearchQuery("kaito");
        manager.saveSearchQuery("jazz");
        manager.saveSearchQuery("kaito");
        assertEquals(2, manager.getSearchHistory().size());
        assertEquals("kaito", manager.getSearchHistory().get(0).getName());
        // A query with no matches gives a zero-length track array rather than null, so
        // getTracks().length is safe to read.
        assertEquals(0, manager.search("nothing-like-this", "0", "0", "0", 10, true, true, true, true, true, false,
                false, true, true, true, true).getTracks().length);
    }

    @Test
    public void aLiveStationPlaysOnTheZonesSpeaker() throws Exception {
        // The zone's speaker is connected before sign-in and play, so the player has a target.
        Speakers.connectZone("Kitchen");
        manager.login("listener@example.com", "iheartradio-secret");

        LiveStation station = manager.getLiveStation("601");
        // playLiveStation returns NO_ERROR before playback is under way, so the playing state is
        // polled with Wait.until instead of being asserted at once.
        assertEquals(PlayerError.NO_ERROR, manager.playLiveStation(station, Zone.ZONE_0));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.IHEARTRADIO_LIVE_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // The station was requested by the string id "601" and is reported back as the integer
        // 601.
        assertEquals(601, manager.getCurrentLiveStation().getId());
    }
}
