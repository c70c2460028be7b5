/*
 * Exercises QQMusicManager against a local MusicServiceServer that each test starts and stops for
 * itself. The account comes from system properties, not from login arguments: setup sets the user,
 * each test sets the password it wants, and teardown clears both. Teardown also logs the shared
 * singleton out, so the next test starts signed out. Sign-in reports its result to a listener, so
 * each test polls with Wait.until before it checks that result.
 */
package com.solrovia.playfi.sdk.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ Music against the stand-in server: sign-in of the linked account, new music, search and the
 * favourites; the user's music without sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQMusicManagerTest {

    @Before
    public void startServer() throws Exception {
        MusicServiceServer.start();
        // The user property is the same in both tests, so the password property alone decides
        // whether sign-in succeeds.
        System.setProperty("playfi.qqmusic.user", "listener@example.com");
    }

    @After
    public void stopServer() {
        // logout runs before the server stops, so the singleton does not carry a session into the
        // next test.
        QQMusicManager.getInstance().logout();
        MusicServiceServer.stop();
        System.clearProperty("playfi.qqmusic.user");
        System.clearProperty("playfi.qqmusic.password");
    }

    @Test
    public void signsInSearchesAndKeepsFavorites() throws Exception {
        System.setProperty("playfi.qqmusic.password", "qqmusic-secret");
        QQMusicManager manager = QQMusicManager.getInstance();
        List<QQMusicResult> results = new ArrayList<>();
        // The listener only appends to a list, and Wait.until polls for the list to become
        // non-empty; the first entry is the login result.
        manager.setLoginListener(results::add);
        // The arguments are null and 0; the credentials come from the system properties set above.
        manager.login(null, 0);
        Wait.until(() -> !results.isEmpty());
        assertEquals(QQMusicResult.SUCCESS, results.get(0));

        // The title of the first Chinese new-music track is searched for, and the first hit must
        // have the same track id; the query zzzz must return an empty array.
        Track2 track = manager.getNewMusic(QQMusicManager.NewMusicCategory.CHINESE.getCategoryId(), 10, 1).getTracks()[0];
        assertEquals(track.getTrackId(), manager.searchTracks(track.getTitle(), 1, 1, 10).getTracks()[0].getTrackId());
        assertEquals(0, manager.predictiveSearch("zzzz").getTracks().length);

        // isFavorite is read back after both the add and the remove, so the test checks the flag
        // the manager holds, not only the return of addFavorite.
        assertTrue(manager.addFavorite(track.getTrackId()));
        assertTrue(manager.isFavorite(track.getTrackId()));
        manager.removeFavorite(track.getTrackId());
        assertFalse(manager.isFavorite(track.getTrackId()));
    }

    @Test
    public void aWrongPasswordFailsAndMyMusicNeedsSignIn() throws Exception {
        System.setProperty("playfi.qqmusic.password", "wrong");
        List<QQMusicResult> results = new ArrayList<>();
        QQMusicManager.getInstance().setLoginListener(results::add);
        QQMusicManager.getInstance().login(null, 0);
        Wait.until(() -> !results.isEmpty());
        assertEquals(QQMusicResult.QQMUSIC_LOGIN_FAILED, results.get(0));
        // fail() throws AssertionError, which the catch for QQMusicException does not swallow, so
        // a call that returns instead of throwing still fails the test.
        try {
            QQMusicManager.getInstance().getMyMusicStations();
            fail();
        } catch (QQMusicException e) {
            assertEquals(QQMusicResult.QQMUSIC_NOT_LOGGED_IN, e.getResult());
        }
    }
}
