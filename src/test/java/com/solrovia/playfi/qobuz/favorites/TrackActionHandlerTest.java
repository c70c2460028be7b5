package com.solrovia.playfi.qobuz.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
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
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * A track that the user adds from a Qobuz track menu joins the play queue of the zone that plays
 * on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackActionHandlerTest {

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
    public void aTrackGoesToTheEndOfThePlayQueue() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        Track[] found = qobuz.searchTracks("standard", 10, 0).getItems();
        assertEquals(PlayerError.NO_ERROR, qobuz.playTracks(Collections.singletonList(found[0]), 0, false, false, Zone.ZONE_0));

        TrackActionHandler tracks = QobuzFactory.getInstance().getTrackActions(RuntimeEnvironment.getApplication());
        tracks.addToQueue(found[1], QueuePosition.LAST);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(found[1].getTitle() + " added to the play queue", ShadowToast.getTextOfLatestToast());
        Track[] queue = qobuz.getQueueTracks().getItems();
        assertEquals(found[1].getID(), queue[queue.length - 1].getID());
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
