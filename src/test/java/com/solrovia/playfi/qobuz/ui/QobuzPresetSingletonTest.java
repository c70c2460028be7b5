package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * A Qobuz preset of the user's favourite tracks plays on a stand-in speaker; the preset's user
 * decides whether a sign-in is needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzPresetSingletonTest {

    private final QobuzSession qobuz = QobuzSession.getInstance();

    @Before
    public void signInWithASpeaker() throws Exception {
        MusicServiceServer.start();
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        SimulatedSpeakers.stop();
        SimulatedSpeakers.reset();
        SimulatedSpeakers.start(port);
        System.setProperty("playfi.discovery.address", "127.0.0.1");
        System.setProperty("playfi.discovery.port", Integer.toString(port));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
        PlayFiController controller = PlayFiController.getInstance();
        controller.startSearch(RuntimeEnvironment.getApplication(), null, false, 0, 1, 0);
        waitFor(() -> controller.getDefaultZoneDevices().size() == 4);
        for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
            if (device.getName().equals("Kitchen")) {
                controller.addDeviceToZone(device, Zone.ZONE_0);
            }
        }
        ApplicationSingleton.getInstance().setCurrentZone(Zone.ZONE_0);
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        qobuz.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopEverything() {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        qobuz.logout();
        PlayFiController.getInstance().disconnect();
        PlayFiController.getInstance().stopSearch();
        SimulatedSpeakers.stop();
        MusicServiceServer.stop();
    }

    @Test
    public void aFavouritesPresetPlaysOnTheSpeaker() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        Track favourite = qobuz.searchTracks("standard", 10, 0).getItems()[0];
        assertTrue(qobuz.addFavorite(favourite.getID(), FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS));

        PresetPlayback presets = QobuzPresetSingleton.getInstance();
        assertEquals(PlayerError.NO_ERROR, presets.startPreset(preset("favorite"), Zone.ZONE_0));

        assertEquals(PlaybackSource.QOBUZ_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(favourite.getTitle(), PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals("Favourites", qobuz.getCurrentTrack().getContainerName());
        // Content that no Qobuz list holds is refused and leaves the zone as it was.
        assertEquals(PlayerError.INVALID_URL, presets.startPreset(preset("artist"), Zone.ZONE_0));
    }

    @Test
    public void thePresetsUserDecidesTheSignIn() throws Exception {
        PresetPlayback presets = QobuzPresetSingleton.getInstance();
        assertEquals(PresetPlayback.SignInState.SIGN_IN_FAILED, presets.signIn(null, "listener@example.com"));

        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        assertEquals(PresetPlayback.SignInState.SIGNED_IN, presets.signIn(null, "listener@example.com"));
        assertEquals(PresetPlayback.SignInState.USER_DIFFERENT, presets.signIn(null, "someone@example.com"));
    }

    private static Preset preset(String contentType) {
        return new Preset(0L, PlaybackSource.QOBUZ_TRACK, "Favourites", "", "Qobuz", "favorites", contentType,
                "Qobuz", "", Collections.singletonList("Kitchen"), Collections.singletonList(0),
                Collections.singletonList(false), true, "", null, null, null, 0, 0, "listener@example.com");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
