package com.solrovia.playfi.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A track played through the PlayerManager starts on the zone and comes back to the screens as
 * events and now-playing metadata; pause and resume reach the listeners that still listen; a seek moves the position
 * that the progress events report, which then follows the stream.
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
            final List<PlayerEvent> heardBeforeLeaving = new ArrayList<>();
            PlayerListener leaving = (zone, source, event) -> heardBeforeLeaving.add(event);
            manager.addListener(leaving, Zone.ZONE_0);

            PlayerError error = manager.play(server.url("/music/one.mp3"), "Album", "a1", "user", "Song One",
                    "Artist", "Album", null, PlaybackSource.DLNA_MEDIA, ContentType.ALBUM, Zone.ZONE_0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            assertEquals(PlayerError.NO_ERROR, error);
            assertTrue(manager.isPlaying(Zone.ZONE_0));
            assertEquals(PlaybackSource.DLNA_MEDIA, manager.getPlaybackSource(Zone.ZONE_0));
            assertEquals("Song One", manager.getCurrentSong(Zone.ZONE_0).getSongName());
            assertEquals("Artist", manager.getCurrentSong(Zone.ZONE_0).getArtistName());

            assertTrue(manager.pause(Zone.ZONE_0));
            // a screen that goes away before the pause reaches it isn't told of it
            manager.removeListener(leaving, Zone.ZONE_0);
            manager.resume(Zone.ZONE_0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(Arrays.asList(PlayerEvent.PLAY_STARTED, PlayerEvent.PAUSED, PlayerEvent.RESUMED), events);
            assertEquals(Arrays.asList(PlayerEvent.PLAY_STARTED), heardBeforeLeaving);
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

    @Test
    public void aSeekMovesThePositionReportedWhichFollowsTheStreamAndItsLength() throws Exception {
        MusicServiceServer.start();
        try {
            Speakers.connectZone("Kitchen");
            Context context = RuntimeEnvironment.getApplication();
            context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE).edit()
                    .putString("dropbox_api_url", MusicServiceServer.url() + "/dropbox").commit();
            PlayerManager manager = PlayerManager.getInstance();
            manager.initialize(context);
            DropboxManager dropbox = DropboxManager.getInstance();
            dropbox.initialize(context);
            dropbox.logIn("listener@example.com", "dropbox-secret");
            final List<long[]> progress = new CopyOnWriteArrayList<>();
            manager.addListener((ErrorListener) (zone, source, position, length) -> progress.add(new long[]{position, length}), Zone.ZONE_0);

            // a file of 269 seconds: its length comes from the stream
            assertEquals(PlayerError.NO_ERROR, dropbox.createPlayback(null, new Content[]{
                    new Content("/Music/Cold Coffee.wav", "Cold Coffee", "Oskar Lind Trio", "Winter Standards")}, 0, Zone.ZONE_0));
            Wait.until(() -> manager.getDuration(Zone.ZONE_0) == 269);
            assertTrue(manager.seekTo(120, Zone.ZONE_0));
            Wait.until(() -> manager.getPosition(Zone.ZONE_0) >= 120);
            // the stream plays on (a second of the clock for each second): the position reported
            // goes on past what the player's own clock runs ahead of the stream's time
            for (int i = 0; i < 15 && (progress.isEmpty() || progress.get(progress.size() - 1)[0] < 127000); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(1000);
            }
            assertTrue(progress.get(progress.size() - 1)[0] >= 127000);
            assertEquals(269000, progress.get(progress.size() - 1)[1]);
            // the now-playing screens ask whether seeking is available (their seek bar) with the key alone
            assertEquals(Boolean.TRUE, manager.invokeFunction(391806, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64"}));

            // the next file starts at 0 with its own length
            dropbox.createPlayback(null, new Content[]{new Content("/Music/Salt Road.wav", "Salt Road", "Juno Marsh", "Field Notes")}, 0, Zone.ZONE_0);
            Wait.until(() -> manager.getDuration(Zone.ZONE_0) == 320 && manager.getPosition(Zone.ZONE_0) < 5);
        } finally {
            DropboxManager.getInstance().clearSession();
            Speakers.stopPlayback();
            Speakers.release();
            MusicServiceServer.stop();
        }
    }
}
