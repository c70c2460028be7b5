/*
 * Drives RhapsodyApi against a MusicServiceServer shared by both tests. The main test signs in
 * with the right password and then chains its calls. The album id of the first top track is reused
 * for the album's tracks, for the library add and remove, and for a search by album name. The
 * second test expects login to throw RhapsodyException with INVALID_CREDENTIALS.
 */
package com.solrovia.playfi.sdk.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rhapsody against the stand-in server: sign-in, top tracks and an album's tracks, adding to and
 * removing from the library, search, and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyApiTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Test
    public void signsInBrowsesAndKeepsTheLibrary() throws Exception {
        RhapsodyApi api = RhapsodyApi.getInstance();
        api.login("listener@example.com", "rhapsody-secret");
        assertTrue(api.getUserDetails().isCanStreamOnHomeDevice());

        RhapsodyTrack track = api.getTopTracks(0, 10).getTracks()[0];
        RhapsodyTrackResultSet albumTracks = api.getAlbumTracks(track.getAlbumId(), 0, 50);
        assertEquals(track.getAlbumName(), albumTracks.getTracks()[0].getAlbumName());

        // The library checks assume the library starts empty: after the add the album must come
        // first, and after the remove the list must have length 0.
        api.addAlbumToLibrary(track.getAlbumId());
        assertEquals(track.getAlbumId(), api.getLibraryAlbums(0, 10).getAlbums()[0].getId());
        api.removeAlbumFromLibrary(track.getAlbumId());
        assertEquals(0, api.getLibraryAlbums(0, 10).getAlbums().length);

        // A search by the album's own name must put that album first, and zzzz must return an
        // empty array, not null, since .length is read on it.
        assertEquals(track.getAlbumName(), api.searchAlbums(track.getAlbumName(), 0, 10).getAlbums()[0].getName());
        assertEquals(0, api.searchAlbums("zzzz", 0, 10).getAlbums().length);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            RhapsodyApi.getInstance().login("listener@example.com", "wrong");
            fail();
        } catch (RhapsodyException e) {
            assertEquals(RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_CREDENTIALS, e.getErrorEnum());
        }
    }
}
