/*
 * Each test starts the screen environment, initialises the session and KKBoxManager, fetches a
 * token from the server and logs in with it. The token is kept so onTheService can change the
 * account directly on the server over HTTP before the screen opens. A test then opens the screen,
 * taps a main-menu row and reads or taps the resulting list, using Wait.until for loads that
 * finish later. Teardown passes clearSession to screen.stop.
 */
package com.solrovia.playfi.kkbox.ui;

import static com.solrovia.playfi.testing.ServiceScreen.loaded;
import static com.solrovia.playfi.testing.ServiceScreen.tap;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The KKBOX screens as KKBoxActivity joins them, opened as the app's service list opens it, signed
 * in to the music-service stand-in: the library's collected songs, the user's playlists, and a
 * station of the radio screen playing on the stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KKBoxActivityTest {

    private final ServiceScreen<KKBoxActivity> screen = new ServiceScreen<>(ApplicationSingleton.ServiceType.KKBOX, R.style.Theme_KKBox);
    private final KKBoxManager kkbox = KKBoxManager.getInstance();
    /**
     * Set in signIn and sent as the Bearer header of every onTheService call.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        screen.start();
        // as the app does when it starts
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        token = kkbox.fetchAuthToken("listener@example.com", "kkbox-secret");
        kkbox.loginWithToken(token);
    }

    @After
    public void signOut() {
        screen.stop(kkbox::clearSession);
    }

    /** What the account holds on the service: a call to the stand-in with the user's token. */
    private void onTheService(String method, String path) throws Exception {
        // The base URL comes from the playfi.musicservice.url system property with /kkbox put
        // before the path.
        HttpURLConnection call = (HttpURLConnection) new URL(System.getProperty("playfi.musicservice.url") + "/kkbox" + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("Authorization", "Bearer " + token);
        // getResponseCode sends the request, which has no body, so the PUT and POST calls carry
        // only the path and query; any status other than 200 fails the test.
        assertEquals(200, call.getResponseCode());
        call.disconnect();
    }

    /** Opens the service's screen as the service list does and taps the main menu's row. */
    private void openMenu(int row) throws Exception {
        screen.open();
        screen.tapRow("KKBoxMainMenu", row);
    }

    private Fragment top(String tag) throws Exception {
        return screen.top(tag);
    }

    @Test
    public void theLibraryListsTheCollectedSongs() throws Exception {
        // Collects track 404 on the server before the library opens, so the collected-songs list
        // loads it.
        onTheService("PUT", "/favorites/tracks/404");
        openMenu(5);
        // Row 0 of the library opens the collected songs.
        tap(loaded((AbstractListFragment) top("KKBoxMyLibraryFragment"), 4), 0);

        AbstractListFragment songs = loaded((AbstractListFragment) top("KKBoxCollectedSongsFragment"), 1);
        assertEquals(Arrays.asList("Drift Away"), Screens.texts(songs));
    }

    @Test
    public void myPlaylistsListTheUsersPlaylists() throws Exception {
        // Creates a playlist holding track 401 on the server; the screen may load it after
        // opening, so the test waits for its name.
        onTheService("POST", "/playlists?name=Road%20Trip&tracks=401");
        openMenu(4);

        AbstractListFragment playlists = (AbstractListFragment) top("KKBoxMyPlaylistsFragment");
        Wait.until(() -> Screens.texts(playlists).contains("Road Trip"));
    }

    @Test
    public void aStationOfTheRadioPlaysOnTheZone() throws Exception {
        screen.connectZone();
        openMenu(3);
        AbstractListFragment radio = (AbstractListFragment) top("KKBoxRadioFragment");
        Wait.until(() -> Screens.texts(radio).contains("Electronic Radio"));
        // The station is tapped at its index in the texts, found after the wait.
        tap(radio, Screens.texts(radio).indexOf("Electronic Radio"));

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.KKBOX_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // Looks up the now-playing fragment by tag once playback has started.
        top("KKBoxNowPlayingFragment");
    }
}
