/*
 * Tests the Qobuz session against a local music-service server that runs for the whole class. Each
 * test that signs in first calls initialize on the shared session and then login with a user name,
 * a password and the value "app". Teardown stops playback and signs out, so no test starts with
 * another's session. The tests cover search and favourites, playing a found track on a zone, and a
 * refused password.
 */
package com.solrovia.playfi.sdk.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The Qobuz client signs in, searches and keeps favourites against the music-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QobuzSessionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    /** What the test played stops, so that the next test finds the zone free. */
    @After
    public void stopTheZone() {
        Speakers.stopPlayback();
        // Signing out here is what lets the wrong-password test start without a session left by
        // the tests before it.
        QobuzSession.getInstance().logout();
    }

    @Test
    public void signsInSearchesAndAddsAFavourite() throws Exception {
        QobuzSession qobuz = QobuzSession.getInstance();
        qobuz.initialize(RuntimeEnvironment.getApplication());
        qobuz.login("listener@example.com", "qobuz-secret", "app");
        // login returns nothing that is checked, so the sign-in is confirmed through isSignedIn.
        assertTrue(qobuz.isSignedIn());

        // The numbers go 10 then 0 here, where the Juke and KKBOX tests pass 0 then 10.
        SearchDataSet found = qobuz.search("standard", 10, 0);
        // getTotal counts every track match, two for this query.
        assertEquals(2, found.getTrackDataSet().getTotal());
        assertEquals("Oskar Lind Trio", found.getTrackDataSet().getItems()[0].getArtistName());
        assertEquals("Winter Standards", found.getAlbumDataSet().getItems()[0].getAlbumName());
        // No match gives an item count of 0 rather than an error.
        assertEquals(0, qobuz.searchTracks("nothing like this", 10, 0).getItemsCount());

        String trackId = found.getTrackDataSet().getItems()[0].getID();
        // Adding a favourite is checked three ways: the add reports true, the track is then a
        // favourite, and it is the only entry in the favourite track list.
        assertTrue(qobuz.addFavorite(trackId, FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS));
        assertTrue(qobuz.isFavorite(trackId, FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS));
        assertEquals(1, qobuz.getFavoriteTracks(0, 10).getItems().length);
    }

    @Test
    public void playsASearchedTrackOnTheZone() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        player.initialize(RuntimeEnvironment.getApplication());
        QobuzSession qobuz = QobuzSession.getInstance();
        qobuz.initialize(RuntimeEnvironment.getApplication());
        qobuz.login("listener@example.com", "qobuz-secret", "app");
        Track track = qobuz.searchTracks("standard", 10, 0).getItems()[0];

        // The arguments are the track list, the start index 0, two false flags and the zone.
        assertEquals(PlayerError.NO_ERROR, qobuz.playTracks(Arrays.asList(track), 0, false, false, Zone.ZONE_0));
        assertEquals(PlaybackSource.QOBUZ_TRACK, player.getPlaybackSource(Zone.ZONE_0));
        // The Qobuz track's title becomes the song name the player reports for the zone.
        assertEquals(track.getTitle(), player.getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void aWrongPasswordIsUnauthorised() {
        try {
            QobuzSession.getInstance().login("listener@example.com", "wrong", "app");
            fail();
        } catch (QobuzException e) {
            // A refused password throws QobuzException carrying the unauthorised enum code, and
            // login returns no result.
            assertEquals(QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
    }
}
