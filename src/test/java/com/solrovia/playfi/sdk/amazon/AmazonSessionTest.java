/*
 * Drives the session singleton against the local server. The class starts the server once and sets
 * the time-server property first. Before each test, setup sets the sign-in outcome to success,
 * initializes and logs in, and checks that the callback reported success. Browsing works by paths:
 * item() finds a labelled entry in a browse result, and path() appends that entry's parsed browse
 * parameter to its parent's path, so each level builds on the one above. The playback tests
 * initialize the player manager before playing. The sign-out tests set the error outcome
 * themselves, and the next setup resets it.
 */
package com.solrovia.playfi.sdk.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Amazon Music client signs in with Login with Amazon, browses, searches, plays tracks and
 * stations on a zone and rates station tracks, against the music-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AmazonSessionTest {

    /**
     * One singleton serves every test, and its sign-in state carries over, which is why setup
     * initializes and logs in again each time.
     */
    private final AmazonSession amazon = AmazonSession.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // time stamps of reports and ratings: no time server answers, the device clock is used
        System.setProperty("playfi.amazon.timeservers", "time.invalid");
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Resetting the outcome here undoes the error outcome that the sign-out tests leave
        // behind.
        System.setProperty("lwa.standin.outcome", "success");
        amazon.initialize(RuntimeEnvironment.getApplication());
        final List<String> results = new ArrayList<>();
        amazon.login(new Callback(results));
        // The test expects the callback to have run by the time login returns. An empty list would
        // make get(0) throw instead of failing the assert.
        assertEquals("success", results.get(0));
    }

    @Test
    public void signsInAndBrowsesFromTheRootToTheTracksOfAnAlbum() throws Exception {
        assertTrue(amazon.isLoggedIn());
        assertEquals("user@example.com", amazon.getUsername());

        // Empty path and parameters browse the root, whose entries are labelled by kind, such as
        // album.
        ItemDescription albums = item(amazon.browse("", "", ""), "album");
        // The root path is the empty string, so the albums path is just the albums entry's parsed
        // parameter.
        String path = path(albums, "");
        ItemDescription album = item(amazon.browse(path, "", ""), "Slow Burn");
        // With the albums path P, the album's tracks path is P followed by the album's own
        // parameter, which is why the parent path is passed in.
        BrowseSuperSet tracks = amazon.browse(path(album, path), "", "");

        assertEquals(2, tracks.getTrackChunkDesc().getTrackInstances().getInstanceList().length);
        assertEquals("Lantern Dance", item(tracks, "Lantern Dance").getPlayable().getTrackDefinition().getTitle());
        assertEquals("Copper Lanterns", item(tracks, "Lantern Dance").getPlayable().getTrackDefinition().getArtistName());
    }

    @Test
    public void searchesAndKeepsTheSearchHistory() throws Exception {
        BrowseSuperSet found = amazon.browse("search/?keywords=orchard", "", "");

        assertNotNull(item(found, "Empty Orchard"));
        assertEquals(2, found.getTrackChunkDesc().getTrackInstances().getInstanceList().length);

        // The history is kept per user id, so it is cleared first and earlier runs cannot change
        // the counts below.
        amazon.clearSearchHistory(amazon.getCurrentUserId());
        amazon.addSearchHistory("orchard", amazon.getCurrentUserId());
        amazon.addSearchHistory("riviera", amazon.getCurrentUserId());
        // This query differs from the first only in case. The expected history is two entries,
        // newest first: "Orchard" replaces "orchard" at the front, and "riviera" follows.
        amazon.addSearchHistory("Orchard", amazon.getCurrentUserId());
        List<AmazonSearchEntry> history = amazon.getSearchHistory(amazon.getCurrentUserId());
        assertEquals(2, history.size());
        assertEquals("Orchard", history.get(0).getQuery());
        assertEquals("riviera", history.get(1).getQuery());
    }

    @Test
    public void playsATrackOfAPlaylistOnTheZone() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        // The player manager is initialized with the application before play, in the same way as
        // in the station test.
        player.initialize(RuntimeEnvironment.getApplication());
        String playlists = path(item(amazon.browse("", "", ""), "playlist"), "");
        String list = path(item(amazon.browse(playlists, "", ""), "Late Night Soul"), playlists);
        Playable track = item(amazon.browse(list, "", ""), "Riviera Blue").getPlayable();

        // The container info names the playlist by title and path, and that path is what
        // getCurrentContainerId returns below.
        assertEquals(PlayerError.NO_ERROR, amazon.play(track, Zone.ZONE_0, false, new ContainerInfo2("Late Night Soul", list, null)));
        assertEquals(PlaybackSource.AMAZON_TRACK, player.getPlaybackSource(Zone.ZONE_0));
        assertEquals("Riviera Blue", player.getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals("Riviera Blue", amazon.getCurrentTrack().getTrackDefinition().getTitle());
        assertEquals(list, amazon.getCurrentContainerId());
    }

    @Test
    public void playsAStationAndRatesItsTrack() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        player.initialize(RuntimeEnvironment.getApplication());
        String stations = path(item(amazon.browse("", "", ""), "station"), "");
        Playable station = item(amazon.browse(stations, "", ""), "Pop Radio").getPlayable();

        // A station plays through the overload that takes no boolean, with an empty container
        // info.
        assertEquals(PlayerError.NO_ERROR, amazon.play(station, Zone.ZONE_0, new ContainerInfo2()));
        assertEquals(PlaybackSource.AMAZON_RADIO, player.getPlaybackSource(Zone.ZONE_0));
        // The current station's self is the stations path followed by the browsed station's self,
        // because browse items carry a self relative to their parent.
        assertEquals(stations + station.getSelf(), amazon.getCurrentStation().getSelf());
        assertTrue(amazon.isThumbsUpSupported());

        TrackInstance current = amazon.getCurrentTrack();
        String tag = current.getTrackDefinition().getTrackTag();
        // A thumbs-up keeps the track playing and is remembered under the track's tag.
        TrackRatingResponse up = amazon.rateTrack(ThumbRating.THUMBS_UP, current);
        assertFalse(up.getShouldSkip());
        assertTrue(amazon.isThumbedUp(tag));

        // a track rated down is skipped
        TrackRatingResponse down = amazon.rateTrack(ThumbRating.THUMBS_DOWN, current);
        assertTrue(down.getShouldSkip());
        assertEquals("THUMBS_DOWN", current.getTrackDefinition().getThumbRating());
        // After the skip, a different track is current, so its tag differs. current still refers
        // to the rated instance, whose rating field now reads THUMBS_DOWN.
        assertNotEquals(tag, amazon.getCurrentTrack().getTrackDefinition().getTrackTag());
    }

    @Test
    public void aBrowseOfAnUnknownEntryCarriesTheServerError() throws Exception {
        BrowseSuperSet set = amazon.browse("/999999", "", "");

        assertNotNull(set.getServerError());
        // An unknown entry comes back inside the result, not as an exception: error code 404 and
        // no node description.
        assertEquals(404, set.getServerError().getErrorCode());
        assertNull(set.getNodeDescription());
    }

    @Test
    public void aBrowseAfterSignOutAsksForSignIn() {
        // The outcome is error here, so the test holds only if the browse does not sign in again
        // on its own.
        System.setProperty("lwa.standin.outcome", "error");
        amazon.logout();
        assertFalse(amazon.isLoggedIn());
        try {
            amazon.browse("", "", "");
            // Reached only if browse returns normally; the expected path is the exception with the
            // authentication-required code.
            fail();
        } catch (AmazonException e) {
            assertEquals(AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED, e.getErrorEnum());
        }
    }

    @Test
    public void aFailedSignInReportsTheError() {
        // Logging out first means the login below starts signed out, so isLoggedIn reflects only
        // its outcome.
        amazon.logout();
        System.setProperty("lwa.standin.outcome", "error");
        final List<String> results = new ArrayList<>();
        amazon.login(new Callback(results));

        assertEquals("error", results.get(0));
        assertFalse(amazon.isLoggedIn());
    }

    /** The item of the browse result with the given label. */
    private static ItemDescription item(BrowseSuperSet set, String label) {
        for (ItemDescription item : set.getNodeDescription().getItems().getItemsList()) {
            if (label.equals(item.getItemLabel())) {
                return item;
            }
        }
        // A missing label fails the test with its name instead of returning null to the caller.
        throw new AssertionError("no " + label);
    }

    /** The path of a node item, as the browse screens make it. */
    private String path(ItemDescription item, String parent) {
        AtomicReference<String> title = new AtomicReference<>();
        // The title that parseBrowseParameter fills in is not needed here; the reference only
        // receives it.
        return parent + amazon.parseBrowseParameter(item.getNavigationNodeSummary().getDescription(), title);
    }

    /**
     * Records each auth outcome as a word, in call order, so a test reads results.get(0) as the
     * first outcome reported.
     */
    private static final class Callback implements AuthCallback {
        private final List<String> results;

        Callback(List<String> results) {
            this.results = results;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            results.add("success");
        }

        @Override
        public void onError(AuthError error) {
            results.add("error");
        }

        @Override
        public void onCancel(Bundle bundle) {
            results.add("cancel");
        }
    }
}
