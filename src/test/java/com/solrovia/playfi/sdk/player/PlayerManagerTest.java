package com.solrovia.playfi.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A track played through the PlayerManager starts on the zone and comes back to the screens as
 * events and now-playing metadata; pause and resume reach the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerManagerTest {

    /** What the test played stops, so that the next test finds the zone free. */
    @After
    public void stopTheZone() {
        Speakers.stopPlayback();
    }

    @Test
    public void aPlayedTrackIsReportedAsPlayingAndPausesAndResumes() throws Exception {
        try (TrackServer server = new TrackServer()) {
            PlayerManager manager = PlayerManager.getInstance();
            manager.initialize(RuntimeEnvironment.getApplication());
            final List<PlayerEvent> events = new ArrayList<>();
            manager.addListener((PlayerListener) (zone, source, event) -> events.add(event), Zone.ZONE_0);

            PlayerError error = manager.play(server.url("/music/one.mp3"), "Album", "a1", "user", "Song One",
                    "Artist", "Album", null, PlaybackSource.DLNA_MEDIA, ContentType.ALBUM, Zone.ZONE_0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            assertEquals(PlayerError.NO_ERROR, error);
            assertTrue(manager.isPlaying(Zone.ZONE_0));
            assertEquals(PlaybackSource.DLNA_MEDIA, manager.getPlaybackSource(Zone.ZONE_0));
            assertEquals("Song One", manager.getCurrentSong(Zone.ZONE_0).getSongName());
            assertEquals("Artist", manager.getCurrentSong(Zone.ZONE_0).getArtistName());

            assertTrue(manager.pause(Zone.ZONE_0));
            manager.resume(Zone.ZONE_0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(Arrays.asList(PlayerEvent.PLAY_STARTED, PlayerEvent.PAUSED, PlayerEvent.RESUMED), events);
        }
    }

    @Test
    public void aStreamThatCannotBeReachedIsRefused() {
        PlayerManager manager = PlayerManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication());

        assertEquals(PlayerError.INVALID_URL, manager.play("ftp://nowhere/track.mp3", "Album", "a1", "user", "Song",
                "Artist", "Album", null, PlaybackSource.DLNA_MEDIA, ContentType.ALBUM, Zone.ZONE_1));
        assertEquals(PlaybackSource.NO_MUSIC_SOURCE, manager.getPlaybackSource(Zone.ZONE_1));
    }
}
