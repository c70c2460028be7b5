/*
 * One test discovers the speakers, joins Kitchen to a zone and serves a track from a local
 * TrackServer. Each PlayerManager call is then checked against the transport state in Kitchen's
 * simulated record at 127.0.0.2. Each change is polled before the next call, so pause, resume and
 * stop are judged one at a time.
 */
package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A track played through the PlayerManager on a zone makes the zone's stand-in speaker play, pause
 * and resume pause and resume the speaker, and stopping it pauses the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerStreamingTest {

    /**
     * Runs after the test, whether it passed or failed. Playback is stopped before the speakers
     * are released, in that order.
     */
    @After
    public void stopTheSpeakers() {
        Speakers.stopPlayback();
        Speakers.release();
    }

    @Test
    public void aPlayedTrackReachesTheZonesSpeaker() throws Exception {
        // The returned controller is not needed here, because the player reaches the speaker
        // through the zone.
        Speakers.discover();
        // The test expects this join to place Kitchen in ZONE_0, which is the zone passed to play.
        Speakers.joinZone("Kitchen");

        // The try-with-resources closes the track server even when an assertion fails.
        try (TrackServer server = new TrackServer()) {
            PlayerManager manager = PlayerManager.getInstance();
            // The player is initialized with the application before any play call.
            manager.initialize(RuntimeEnvironment.getApplication());
            assertEquals(PlayerError.NO_ERROR, manager.play(server.url("/music/kitchen.mp3"), "Album", "a1", "user",
                    "Song", "Artist", "Album", null, PlaybackSource.DLNA_MEDIA, ContentType.ALBUM, Zone.ZONE_0));
            Wait.untilWithoutLooper(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));

            assertTrue(manager.pause(Zone.ZONE_0));
            Wait.untilWithoutLooper(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
            // After the pause, the manager reports the zone as paused as well.
            assertTrue(manager.isPaused(Zone.ZONE_0));
            manager.resume(Zone.ZONE_0);
            Wait.untilWithoutLooper(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));

            manager.stopPlayback(Zone.ZONE_0);
            // Stopping shows on the speaker as PAUSED, and the zone's playback source goes back to
            // NO_MUSIC_SOURCE.
            Wait.untilWithoutLooper(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
            assertEquals(PlaybackSource.NO_MUSIC_SOURCE, manager.getPlaybackSource(Zone.ZONE_0));
        }
    }
}
