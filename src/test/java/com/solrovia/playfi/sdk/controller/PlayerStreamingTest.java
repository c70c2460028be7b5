package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

/**
 * A track played through the PlayerManager on a zone makes the zone's stand-in speaker play, pause
 * and resume pause and resume the speaker, and stopping it pauses the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerStreamingTest {

    @After
    public void stopTheSpeakers() {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        PlayFiController.getInstance().disconnect();
        PlayFiController.getInstance().stopSearch();
        SimulatedSpeakers.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void aPlayedTrackReachesTheZonesSpeaker() throws Exception {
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
        PlayFiDevice2 kitchen = null;
        for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
            if (device.getName().equals("Kitchen")) {
                kitchen = device;
            }
        }
        controller.addDeviceToZone(kitchen, Zone.ZONE_0);

        try (TrackServer server = new TrackServer()) {
            PlayerManager manager = PlayerManager.getInstance();
            manager.initialize(RuntimeEnvironment.getApplication());
            assertEquals(PlayerError.NO_ERROR, manager.play(server.url("/music/kitchen.mp3"), "Album", "a1", "user",
                    "Song", "Artist", "Album", null, PlaybackSource.DLNA_MEDIA, ContentType.ALBUM, Zone.ZONE_0));
            waitFor(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));

            assertTrue(manager.pause(Zone.ZONE_0));
            waitFor(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
            assertTrue(manager.isPaused(Zone.ZONE_0));
            manager.resume(Zone.ZONE_0);
            waitFor(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));

            manager.stopPlayback(Zone.ZONE_0);
            waitFor(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
            assertEquals(PlaybackSource.NO_MUSIC_SOURCE, manager.getPlaybackSource(Zone.ZONE_0));
        }
    }
}
