/*
 * Tests the KKBOX client against a local music-service server that runs for the whole class.
 * Sign-in has two steps: fetchAuthToken trades the user name and password for a token, then
 * loginWithToken opens the session with that token. Both the search and play tests first call
 * initialize with a JSON string holding a client id and a client secret. Each test's playback is
 * stopped afterwards so the zone is free for the next test.
 */
package com.solrovia.playfi.sdk.kkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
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

/** The KKBOX client signs in with a token and searches against the music-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKBoxManagerTest {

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
    }

    @Test
    public void signsInAndSearches() throws Exception {
        KKBoxManager kkbox = KKBoxManager.getInstance();
        // The client configuration is passed as a JSON string with client_id and client_secret
        // fields.
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        String token = kkbox.fetchAuthToken("listener@example.com", "kkbox-secret");
        assertNotNull(token);
        // The session that loginWithToken returns carries the same access token that was fetched.
        assertEquals(token, kkbox.loginWithToken(token).getAccessToken());

        // Search types are passed as int ordinals of the SearchType enum, here only ALL, so tracks
        // and artists come back in one result.
        SearchDataSet found = kkbox.searchAll("kaito", new int[]{KKBoxPlayRequest.SearchType.ALL.ordinal()}, 0, 10);
        assertEquals(2, found.getTrackDataSet().getTracks().length);
        assertEquals("Kyoto Rain", found.getTrackDataSet().getTracks()[0].getAlbumName());
        assertEquals(1, found.getArtistDataSet().getArtists().length);
        // Searching tracks alone with no match gives a zero-length array.
        assertEquals(0, kkbox.searchTracks("nothing like this", 0, 10).getTracks().length);
    }

    @Test
    public void playsASearchedTrackOnTheZone() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        player.initialize(RuntimeEnvironment.getApplication());
        KKBoxManager kkbox = KKBoxManager.getInstance();
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        // The token is fetched and the session opened in one chained call, the same two steps as
        // in the sign-in test.
        kkbox.loginWithToken(kkbox.fetchAuthToken("listener@example.com", "kkbox-secret"));
        Track track = kkbox.searchTracks("kaito", 0, 10).getTracks()[0];

        // The order of arguments differs from Juke's playTracks: the list, then true, then the
        // zone, with no start index.
        assertEquals(PlayerError.NO_ERROR, kkbox.playTrackList(Arrays.asList(track), true, Zone.ZONE_0));
        assertEquals(PlaybackSource.KKBOX_TRACK, player.getPlaybackSource(Zone.ZONE_0));
        assertEquals(track.getName(), player.getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void aWrongPasswordIsAnInvalidAuthentication() {
        try {
            KKBoxManager.getInstance().fetchAuthToken("listener@example.com", "wrong");
            fail();
        } catch (KKBoxException e) {
            assertEquals(KKBoxErrorCode.PLAYFI_KKBOX_INVALID_AUTHENTICATION, e.getErrorEnum());
            // The refusal carries both the enum code and the server's HTTP status, 401.
            assertEquals(401, e.getError().getCode());
        }
    }
}
