package com.solrovia.playfi.sdk.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Deezer client signs in, searches and keeps favourites against the music-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeezerManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once before any test in the class.
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped once, after the last test in the class.
        MusicServiceServer.stop();
    }

    @Test
    public void signsInSearchesAndAddsAFavourite() throws Exception {
        DeezerManager deezer = DeezerManager.getInstance();
        // The user returned by login is named by the e-mail address used to sign in.
        assertEquals("listener@example.com", deezer.login("listener@example.com", "deezer-secret").getUserName());
        assertTrue(deezer.isLoggedIn());

        TrackDataSet found = deezer.searchTracks("lantern", 10);
        // A search for "lantern" with a limit of 10 finds two tracks.
        assertEquals(2, found.getTotal());
        assertEquals("Copper Lanterns", found.getTracks().get(0).getArtist().getArtistName());
        assertEquals("Slow Burn", found.getTracks().get(0).getAlbum().getAlbumTitle());
        // After one search, the history's first entry holds the query.
        assertEquals("lantern", deezer.getSearchHistory().get(0).getValue());
        // A query with no matches gives an empty track list.
        assertEquals(0, deezer.searchTracks("nothing like this", 10).getTracks().size());

        long trackId = found.getTracks().get(0).getId();
        // The id of the first track found is made a favourite, and the test then expects it to be
        // reported as one.
        assertTrue(deezer.addFavorite(trackId, DeezerItemType.TRACK));
        assertTrue(deezer.isFavorite(trackId, DeezerItemType.TRACK));
        // Called with 0 and 10, getTracks is then expected to list exactly one track.
        assertEquals(1, deezer.getTracks(0, 10).getTracks().size());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            DeezerManager.getInstance().login("listener@example.com", "wrong");
            // Reaching fail() means the login was accepted, which fails the test.
            fail();
        } catch (DeezerException e) {
            // The refusal carries the unauthorized error code.
            assertEquals(DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
    }
}
