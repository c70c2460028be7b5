/*
 * Tests the Juke client's sign-in, search and playback on a zone. One server runs for the whole
 * class, and each test calls initialize on the shared instance again with an empty second argument
 * before signing in. After every test, playback stops and the test waits for the report threads
 * that playback starts, so no report is left running when the next test begins or the server
 * stops.
 */
package com.solrovia.playfi.sdk.juke;

import static org.junit.Assert.assertEquals;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Juke client signs in and searches through the native library's stand-in
 * (libplayfijuke, on java.library.path), which asks the music-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JukeManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so the server is still running during each test's teardown
        // while the test waits for the report threads.
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    /**
     * What the test played stops, so that the next test finds the zone free; the played track's
     * report (a thread of its own) is sent before the server stops, or it fails and leaves a Juke error.
     */
    @After
    public void stopTheZone() throws Exception {
        Speakers.stopPlayback();
        // The class name is passed as a string, so threads are matched by that name.
        Wait.forThreadsOf(PendingSubmitTask.class.getName());
    }

    @Test
    public void signsInAndSearches() throws Exception {
        JukeManager juke = JukeManager.getInstance();
        juke.initialize(RuntimeEnvironment.getApplication(), "");
        assertEquals(ResultCode.AUTH_RESULT_CODE_SUCCESS, juke.login("listener@example.com", "juke-secret").getResultCode());

        TrackDataSet found = juke.searchSongs("blue hour", 0, 10);
        // getCount reports the number of matches, one for this query.
        assertEquals(1, found.getCount());
        assertEquals("The Blue Harbour", found.getTracks()[0].getArtistName());
        // No matches gives a zero-length array, not null.
        assertEquals(0, juke.searchSongs("nothing like this", 0, 10).getTracks().length);
    }

    @Test
    public void playsASearchedTrackOnTheZone() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        // The player is initialized before the Juke client plays, because the playback source and
        // current song are read from it afterwards.
        player.initialize(RuntimeEnvironment.getApplication());
        JukeManager juke = JukeManager.getInstance();
        juke.initialize(RuntimeEnvironment.getApplication(), "");
        juke.login("listener@example.com", "juke-secret");
        Track track = juke.searchSongs("blue hour", 0, 10).getTracks()[0];

        // The arguments are the track list, the start index 0, the zone and true.
        assertEquals(PlayerError.NO_ERROR, juke.playTracks(Arrays.asList(track), 0, Zone.ZONE_0, true));
        assertEquals(PlaybackSource.JUKE_TRACK, player.getPlaybackSource(Zone.ZONE_0));
        // The title of the Juke track becomes the song name the player reports, which shows the
        // metadata reaches the player.
        assertEquals(track.getTitle(), player.getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void aWrongPasswordIsAFailedSignIn() throws Exception {
        JukeManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "");
        // Unlike the iHeartRadio client, a refused sign-in here comes back as a FAILURE result
        // code instead of an exception.
        assertEquals(ResultCode.FAILURE, JukeManager.getInstance().login("listener@example.com", "wrong").getResultCode());
    }
}
