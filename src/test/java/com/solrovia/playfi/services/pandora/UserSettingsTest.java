/*
 * Tests UserSettings against a MusicServiceServer started for each test. Credentials come from
 * system properties, not login arguments: setup sets the user, each test sets its own password,
 * and teardown clears both. The main test creates a station from the first search hit, expects it
 * to head the user's station list, and then lists the stations of the first genre category. A
 * wrong password must make login throw PandoraException with USER_NOT_ACTIVE.
 */
package com.solrovia.playfi.services.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pandora against the stand-in server: the linked account's sign-in, a station made from a
 * search, genre stations, and a refused account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSettingsTest {

    @Before
    public void startServer() throws Exception {
        MusicServiceServer.start();
        System.setProperty("playfi.pandora.user", "listener@example.com");
    }

    @After
    public void stopServer() {
        MusicServiceServer.stop();
        System.clearProperty("playfi.pandora.user");
        System.clearProperty("playfi.pandora.password");
    }

    @Test
    public void createsAStationFromASearchAndListsGenreStations() throws Exception {
        System.setProperty("playfi.pandora.password", "pandora-secret");
        UserSettings settings = UserSettings.getInstance();
        settings.login();

        // The first hit for radio becomes a new station, and the user's station list must then
        // start with the same station id.
        PandoraStation found = settings.searchStations("radio", false, null).getStations()[0];
        settings.createStation(found);
        assertEquals(found.getStationId(), settings.getStations().getStations()[0].getStationId());
        assertEquals(0, settings.searchStations("zzzz", false, null).getStations().length);

        // Genre stations are looked up by the category's name, not by an id.
        GenreCategory genre = settings.getGenreCategories().getCategories()[0];
        assertTrue(settings.getGenreStations(genre.getName()).getStations().length > 0);
    }

    @Test
    public void aWrongPasswordLeavesTheUserInactive() {
        System.setProperty("playfi.pandora.password", "wrong");
        try {
            UserSettings.getInstance().login();
            fail();
        } catch (PandoraException e) {
            assertEquals(PandoraResult.USER_NOT_ACTIVE, e.getResult());
        }
    }
}
