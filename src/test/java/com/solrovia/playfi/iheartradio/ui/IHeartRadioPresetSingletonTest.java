package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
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
 * An iHeartRadio live station saved as a preset while it plays on a stand-in speaker, and the
 * preset started again after the zone stopped; the preset's user must be the signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioPresetSingletonTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
    private final IHeartRadioPresetSingleton presets = IHeartRadioPresetSingleton.getInstance();

    @Before
    public void playAStation() throws Exception {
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
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        presets.loadPreset(RuntimeEnvironment.getApplication(), null, null);
        manager.login("listener@example.com", "iheartradio-secret");
        assertEquals(PlayerError.NO_ERROR, manager.playLiveStation(manager.getLiveStation("602"), Zone.ZONE_0));
        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @After
    public void stopEverything() {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        manager.logout();
        PlayFiController.getInstance().disconnect();
        PlayFiController.getInstance().stopSearch();
        SimulatedSpeakers.stop();
        MusicServiceServer.stop();
    }

    @Test
    public void aSavedStationPlaysAgainFromItsPreset() throws Exception {
        NowPlayingInfo playing = presets.getPresetSource();
        assertEquals(PlaybackSource.IHEARTRADIO_LIVE_RADIO, playing.getSource());
        assertEquals("Kaito Mori FM", playing.getName());
        Preset preset = save(playing);

        presets.stopZone(Zone.ZONE_0);
        waitFor(() -> !PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PresetPlayback.SignInState.SIGNED_IN, presets.signIn(null, preset.getUserId()));
        assertEquals(PlayerError.NO_ERROR, presets.startPreset(preset, Zone.ZONE_0));
        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(602, manager.getCurrentLiveStation().getId());

        assertTrue(presets.matchesPreset(preset, save(presets.getPresetSource())));
        manager.playLiveStation(manager.getLiveStation("601"), Zone.ZONE_0);
        assertFalse(presets.matchesPreset(preset, save(presets.getPresetSource())));
    }

    @Test
    public void anotherUsersPresetOrAnUnknownStationDoesNotStart() {
        assertEquals(PresetPlayback.SignInState.USER_DIFFERENT, presets.signIn(null, "someone@example.com"));
        Preset unknown = new Preset(1L, PlaybackSource.IHEARTRADIO_LIVE_RADIO, "Gone", "", "", "999", "999", null, "999",
                Collections.<String>emptyList(), Collections.<Integer>emptyList(), Collections.<Boolean>emptyList(), false,
                "", null, null, null, 0, 0, "listener@example.com");
        assertEquals(PlayerError.INVALID_URL, presets.startPreset(unknown, Zone.ZONE_0));

        manager.logout();
        assertEquals(PresetPlayback.SignInState.SIGN_IN_FAILED, presets.signIn(null, "listener@example.com"));
    }

    /** The preset that the app saves from what the service reports. */
    private static Preset save(NowPlayingInfo info) {
        return new Preset(System.currentTimeMillis(), info.getSource(), info.getTitle(), info.getAlbumArtUrl(),
                info.getSubtitle(), info.getMediaId(), info.getMediaUrl(), info.getServiceName(), info.getMetadata(),
                Collections.singletonList("Kitchen"), Collections.singletonList(0), Collections.singletonList(false), true,
                info.getExtraData(), info.getStationId(), info.getPlaylistId(), info.getTrackId(), 0, 1, info.getAccountId());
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
