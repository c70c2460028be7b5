package com.solrovia.playfi.rhapsody.loader;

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
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rhapsody tracks that the user starts play on a stand-in speaker: an album's tracks on the
 * current zone, and an empty list takes the loading screen away with a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackListLoaderTest {

    private final List<String> actions = new ArrayList<>();
    private final List<PlayerError> results = new ArrayList<>();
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
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");

        broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_failure");
        broadcaster.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction().substring("com.solrovia.playfi.rhapsody.".length()));
            }
        }, filter);
    }

    @After
    public void stopEverything() throws Exception {
        RhapsodyApi.getInstance().logout();
        RhapsodySingleton.getInstance().setOutputDevices(null, null);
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

    private void play(List<RhapsodyTrack> tracks, int index) throws Exception {
        new TrackListLoader(tracks, broadcaster, (type, error) -> results.add(error), false, false).execute(index);
        waitFor(() -> !results.isEmpty());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anAlbumsTrackPlaysOnTheSpeaker() throws Exception {
        List<RhapsodyTrack> album = new ArrayList<>(Arrays.asList(RhapsodyApi.getInstance().getAlbumTracks("301", 0, 50).getTracks()));

        play(album, 1);

        assertEquals(PlayerError.NO_ERROR, results.get(0));
        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.RHAPSODY_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(album.get(1).getId(), RhapsodyApi.getInstance().getCurrentTrack().getId());
        assertEquals("[now_playing_loading_fragment, now_playing_fragment]", actions.toString());
    }

    @Test
    public void nothingToPlayEndsInAFailure() throws Exception {
        play(new ArrayList<RhapsodyTrack>(), 0);

        assertEquals(PlayerError.INVALID_URL, results.get(0));
        assertEquals("[now_playing_loading_fragment, now_playing_failure]", actions.toString());
        assertNull(RhapsodyApi.getInstance().getCurrentTrack());
    }
}
