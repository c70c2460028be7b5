/*
 * Tests TidalManager against a MusicServiceServer started once for the class. The main test checks
 * that login returns a result naming the user and that the manager then reports being signed in.
 * It then searches tracks by text, checks the single hit's title and artist, and favourites that
 * hit's album. Afterwards the album listing must hold exactly one album. A wrong password must
 * make login throw TidalException with INVALID_CREDENTIAL.
 */
package com.solrovia.playfi.sdk.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Tidal client signs in, searches and keeps favourites against the music-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TidalManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Test
    public void signsInSearchesAndAddsAFavourite() throws Exception {
        TidalManager tidal = TidalManager.getInstance();
        assertEquals("listener@example.com", tidal.login("listener@example.com", "tidal-secret").getUserName());
        assertTrue(tidal.isLoggedIn());

        // The query is lower case while the title is Blue Hour, so the match does not depend on
        // case. The server's data has exactly one match.
        TrackResultSet found = tidal.searchTracks("blue hour", 0, 10);
        assertEquals(1, found.getTotalNumberOfItems());
        assertEquals("Blue Hour", found.getTracks()[0].getTitle());
        assertEquals("The Blue Harbour", found.getTracks()[0].getArtistName());
        // A query with no match gives an empty track array, not null.
        assertEquals(0, tidal.searchTracks("nothing like this", 0, 10).getTracks().length);

        // The album id is a boxed Long and is passed on to addFavoriteAlbum and isFavoriteAlbum as
        // it is.
        Long albumId = found.getTracks()[0].getAlbum().getId();
        assertTrue(tidal.addFavoriteAlbum(albumId));
        assertTrue(tidal.isFavoriteAlbum(albumId));
        // The listing is requested in ascending name order with the ALL filter; a single entry
        // means the favourite was stored.
        assertEquals(1, tidal.searchAlbums(TidalSortOrder.ASC, TidalAlbumSortField.NAME, TidalFilter.ALL, 0, 10).getAlbums().length);
    }

    @Test
    public void aWrongPasswordIsAnInvalidCredential() {
        try {
            TidalManager.getInstance().login("listener@example.com", "wrong");
            fail();
        } catch (TidalException e) {
            assertEquals(TidalResultCode.PLAYFI_TIDAL_INVALID_CREDENTIAL, e.getErrorEnum());
        }
        assertFalse(TidalManager.getInstance().isLoggedIn() && "wrong".equals(TidalManager.getInstance().getUserName()));
    }
}
