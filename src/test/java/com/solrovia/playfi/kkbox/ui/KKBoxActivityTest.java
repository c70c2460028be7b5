package com.solrovia.playfi.kkbox.ui;

import static com.solrovia.playfi.testing.ServiceScreen.loaded;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivityTest;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    private final KKBoxManager kkbox = KKBoxManager.getInstance();
    private ActivityController<?> controller;
    private KKBoxActivity activity;
    private String token;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        QQMusicActivityTest.bindLoaderService();
        // as the app does when it starts
        ApplicationSingleton.getInstance().initialize(RuntimeEnvironment.getApplication());
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        token = kkbox.fetchAuthToken("listener@example.com", "kkbox-secret");
        kkbox.loginWithToken(token);
    }

    @After
    public void signOut() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        kkbox.clearSession();
        MusicServiceServer.stop();
    }

    /** What the account holds on the service: a call to the stand-in with the user's token. */
    private void onTheService(String method, String path) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(System.getProperty("playfi.musicservice.url") + "/kkbox" + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, call.getResponseCode());
        call.disconnect();
    }

    /** Opens the service's screen as the service list does and taps the main menu's row. */
    private void openMenu(int row) throws Exception {
        Class<?> screen = ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.KKBOX);
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
        ((Activity) controller.get()).setTheme(R.style.Theme_KKBox);
        activity = (KKBoxActivity) controller.setup().get();
        tap((AbstractListFragment) top("KKBoxMainMenu"), row);
    }

    private Fragment top(String tag) throws Exception {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(AbstractListFragment screen, int row) {
        Screens.tap(screen.getListView(), screen.getListView().getHeaderViewsCount() + row);
    }

    @Test
    public void theLibraryListsTheCollectedSongs() throws Exception {
        onTheService("PUT", "/favorites/tracks/404");
        openMenu(5);
        tap(loaded((AbstractListFragment) top("KKBoxMyLibraryFragment"), 4), 0);

        AbstractListFragment songs = loaded((AbstractListFragment) top("KKBoxCollectedSongsFragment"), 1);
        assertEquals(Arrays.asList("Drift Away"), Screens.texts(songs));
    }

    @Test
    public void myPlaylistsListTheUsersPlaylists() throws Exception {
        onTheService("POST", "/playlists?name=Road%20Trip&tracks=401");
        openMenu(4);

        AbstractListFragment playlists = (AbstractListFragment) top("KKBoxMyPlaylistsFragment");
        Wait.until(() -> Screens.texts(playlists).contains("Road Trip"));
    }

    @Test
    public void aStationOfTheRadioPlaysOnTheZone() throws Exception {
        Speakers.connectZone("Kitchen");
        try {
            openMenu(3);
            AbstractListFragment radio = (AbstractListFragment) top("KKBoxRadioFragment");
            Wait.until(() -> Screens.texts(radio).contains("Electronic Radio"));
            tap(radio, Screens.texts(radio).indexOf("Electronic Radio"));

            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
            assertEquals(PlaybackSource.KKBOX_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
            top("KKBoxNowPlayingFragment");
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }
}
