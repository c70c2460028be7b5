/*
 * A TrackServer stands in for the Dropbox API, recording each temporary-link request and answering
 * with a link to a local track. The API base URL is saved in preferences before the player and the
 * Dropbox manager are initialized. One test plays from a token and checks the request, the zone's
 * source and the current song. The other clears the session and expects playback to be refused.
 */
package com.solrovia.playfi.sdk.dropbox;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox files play on a zone through temporary links that the Dropbox API gives for the
 * signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DropboxManagerTest {

    /** What the test played stops, so that the next test finds the zone free. */
    @After
    public void stopTheZone() {
        // Only a zone with something playing is stopped.
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_3) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_3);
        }
    }

    @Test
    public void filesOfTheSignedInAccountPlayThroughTemporaryLinks() throws Exception {
        try (TrackServer server = new TrackServer()) {
            final List<String> requests = new ArrayList<>();
            // Each request is recorded as its Authorization header, a space, and its UTF-8 body.
            server.handle("/2/files/get_temporary_link", exchange -> {
                try (InputStream in = exchange.getRequestBody()) {
                    requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                            + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                // The JSON answer links to a track on the same local server.
                TrackServer.send(exchange, "{\"link\": \"" + server.url("/music/song.mp3") + "\"}");
            });
            Context context = RuntimeEnvironment.getApplication();
            // The base URL is the server's root, so requests go to /2/files/get_temporary_link
            // beneath it.
            context.getSharedPreferences(DropboxController.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(DropboxController.API_URL_KEY, server.url("")).commit();
            PlayerManager.getInstance().initialize(context);
            DropboxManager dropbox = DropboxManager.getInstance();
            // The Dropbox manager is initialized after the player, with the same context.
            dropbox.initialize(context);

            // Index 1 selects the second file, "B", so its path is the one sent for a link.
            PlayerError error = dropbox.createPlayback("token-1", new Content[]{
                    new Content("/Music/a.mp3", "A", "Artist", "Album"),
                    new Content("/Music/b.mp3", "B", "Artist", "Album")}, 1, Zone.ZONE_3);

            assertEquals(PlayerError.NO_ERROR, error);
            // The token is sent as a Bearer header. The path goes in a JSON body with each "/"
            // written as "\/", so "/Music/b.mp3" appears as "\/Music\/b.mp3".
            assertEquals("Bearer token-1 {\"path\":\"\\/Music\\/b.mp3\"}", requests.get(0));
            assertEquals(PlaybackSource.DROPBOX_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_3));
            assertEquals("B", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_3).getSongName());
            // The player's current song and the manager's current content both name the file at
            // index 1.
            assertEquals("B", dropbox.getCurrentContent().getName());
        }
    }

    @Test
    public void withoutASignedInAccountNothingPlays() throws Exception {
        DropboxManager dropbox = DropboxManager.getInstance();
        dropbox.initialize(RuntimeEnvironment.getApplication());
        // The session is cleared so that no signed-in account is left from another test.
        dropbox.clearSession();

        // With a null token and no session, playback is refused with INVALID_URL.
        assertEquals(PlayerError.INVALID_URL, dropbox.createPlayback(null,
                new Content[]{new Content("/Music/a.mp3", "A", "Artist", "Album")}, 0, Zone.ZONE_3));
    }
}
