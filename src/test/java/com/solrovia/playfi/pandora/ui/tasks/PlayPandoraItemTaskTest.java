package com.solrovia.playfi.pandora.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A Pandora station tapped in a station list plays on a stand-in speaker; a station that the
 * service doesn't know takes the loading screen away again and tells why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayPandoraItemTaskTest {

    private final List<String> actions = new ArrayList<>();
    private final List<PlayerError> finished = new ArrayList<>();
    private LocalBroadcastManager broadcaster;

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
        UserSettings.getInstance().login("listener@example.com", "pandora-secret");

        broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        IntentFilter filter = new IntentFilter("com.solrovia.playfi.pandora.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.pandora.pop_now_playing_loading_fragment");
        broadcaster.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void stopEverything() throws Exception {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        UserSettings.getInstance().logout();
        PlayFiController.getInstance().disconnect();
        PlayFiController.getInstance().stopSearch();
        SimulatedSpeakers.stop();
        MusicServiceServer.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void play(PandoraStation station) throws Exception {
        new PlayPandoraItemTask(RuntimeEnvironment.getApplication(), broadcaster, finished::add).execute(station);
        waitFor(() -> !finished.isEmpty());
    }

    @Test
    public void aGenreStationPlaysOnTheSpeaker() throws Exception {
        PandoraStation station = UserSettings.getInstance().getGenreStations("Jazz").getStations()[0];

        play(station);

        assertEquals(PlayerError.NO_ERROR, finished.get(0));
        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.PANDORA_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(station.getStationId(), UserSettings.getInstance().getCurrentStation().getStationId());
        assertEquals("[com.solrovia.playfi.pandora.now_playing_loading_fragment]", actions.toString());
    }

    @Test
    public void anUnknownStationTakesTheLoadingScreenAway() throws Exception {
        // the messages numbered in the order that PandoraActivity fills them
        new PandoraErrorMessages("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19");

        play(new PandoraStation(new JSONObject().put("id", "999").put("title", "Gone")));

        assertNull(finished.get(0));
        assertEquals("[com.solrovia.playfi.pandora.now_playing_loading_fragment, com.solrovia.playfi.pandora.pop_now_playing_loading_fragment]",
                actions.toString());
        assertEquals("11", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackSource.NO_MUSIC_SOURCE, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
    }
}
