/*
 * Tests the manager's shared instance against a local music-service server that is started before
 * each test and stopped after it. The user name is set once in setup, and each test sets its own
 * password property, so sign-in succeeds or fails on that value alone. The first test signs in and
 * walks from the first artist to its first album and that album's tracks. It then checks genres
 * and playlists and builds a queue from the tracks.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Google Play Music against the stand-in server: the library after sign-in (artists, their albums
 * and tracks, genres, playlists), the queue, and a refused account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayMusicManagerTest {

    @Before
    public void startServer() throws Exception {
        MusicServiceServer.start();
        System.setProperty("playfi.googleplaymusic.user", "listener@example.com");
    }

    @After
    public void stopServer() {
        MusicServiceServer.stop();
        System.clearProperty("playfi.googleplaymusic.user");
        // Both properties are cleared after every test, so a password set by one test never
        // reaches the next.
        System.clearProperty("playfi.googleplaymusic.password");
    }

    @Test
    public void loadsTheLibraryAndQueuesTracks() throws Exception {
        System.setProperty("playfi.googleplaymusic.password", "googleplaymusic-secret");
        GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
        // connect() has to succeed before any library call, because the calls that follow read the
        // signed-in library.
        assertTrue(manager.connect());

        GooglePlayArtist artist = manager.getArtists().get(0);
        GooglePlayAlbum album = manager.getAlbums(artist).get(0);
        List<GooglePlayTrack> tracks = manager.getAlbumTracks(album);
        assertEquals(album.getAlbumTitle(), tracks.get(0).getAlbumNameForCurrentTrack());
        assertTrue(manager.getGenres().get(0).getNoOfAlbums() > 0);
        assertTrue(manager.getPlaylistTracks(manager.getPlaylists().get(0)).size() > 0);

        manager.setTracks(tracks);
        // addNext puts the track at the head of the queue without removing its other copy. With n
        // album tracks the queue holds n + 1 entries and index 0 is tracks.get(1), so the album
        // needs at least two tracks.
        manager.addNext(tracks.get(1));
        assertEquals(tracks.size() + 1, manager.getQueue().size());
        assertEquals(tracks.get(1).getTrackID(), manager.getQueue().get(0).getTrackID());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        System.setProperty("playfi.googleplaymusic.password", "wrong");
        // Calls login() directly rather than connect(), so only the credential check runs.
        assertFalse(GooglePlayMusicManager.getInstance().login());
    }
}
