package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.BrowseRequestType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Browsing SoundMachine as its screens join: the main menu asks for a browse screen by broadcast,
 * the browse screen lists what the music-service stand-in serves, and a chosen mix plays on a
 * simulated speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundMachineBrowseTest {

    private static final String PREFIX = "com.solrovia.playfi.soundmachine.";
    private final List<Intent> broadcasts = new ArrayList<>();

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
        shadowOf(wifi).setDhcpInfo(dhcp);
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
        SoundMachineFacade.getInstance().init(RuntimeEnvironment.getApplication());
        SoundMachineFacade.getInstance().login("listener@example.com", "soundmachine-secret");

        IntentFilter filter = new IntentFilter(PREFIX + "common_browse_fragment");
        filter.addAction(PREFIX + "now_playing_fragment");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void stopEverything() {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        SoundMachineFacade.getInstance().logout();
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

    private static <T extends Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_SoundMachine);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The browse screen that a broadcast asked for, with the broadcast's extras as its arguments. */
    private static CommonBrowseFragment browse(Intent request, int rows) throws Exception {
        CommonBrowseFragment fragment = new CommonBrowseFragment();
        fragment.setArguments(new Bundle(request.getExtras()));
        show(fragment);
        waitFor(() -> fragment.getItemCount() == rows);
        return fragment;
    }

    private Intent tap(ListView list, int row) throws Exception {
        broadcasts.clear();
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        list.performItemClick(view, list.getHeaderViewsCount() + row, 0);
        waitFor(() -> !broadcasts.isEmpty());
        return broadcasts.get(0);
    }

    private static String title(ListView list, int row) {
        return ((ListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + row)).getTitle().toString();
    }

    @Test
    public void aMixChosenFromTheMenuPlaysOnTheSpeaker() throws Exception {
        SoundMachineMainMenuFragment menu = show(new SoundMachineMainMenuFragment());
        assertEquals(4, menu.getItemCount());
        Intent request = tap(menu.getListView(), 2);
        assertEquals(PREFIX + "common_browse_fragment", request.getAction());
        assertEquals(BrowseRequestType.MIXES, request.getSerializableExtra(PREFIX + "extra.request_type"));

        CommonBrowseFragment mixes = browse(request, 2);
        assertEquals("Folk Mix", title(mixes.getListView(), 0));
        assertEquals(PREFIX + "now_playing_fragment", tap(mixes.getListView(), 0).getAction());
        assertEquals(PlaybackSource.SOUNDMACHINE_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("1201", SoundMachineFacade.getInstance().getStationId());
    }

    @Test
    public void aGenreOpensOnlyItsOwnPlaylists() throws Exception {
        Intent genres = new Intent().putExtra(PREFIX + "extra.request_type", BrowseRequestType.GENRES)
                .putExtra(PREFIX + "extra.action_bar_title", "Genres");
        CommonBrowseFragment genreList = browse(genres, 2);
        Intent pop = tap(genreList.getListView(), 1);
        assertEquals(BrowseRequestType.GENRE_PLAYLIST, pop.getSerializableExtra(PREFIX + "extra.request_type"));
        assertEquals("102", pop.getStringExtra(PREFIX + "extra.genre_id"));

        CommonBrowseFragment playlists = browse(pop, 1);
        assertEquals("Late Night Pop", title(playlists.getListView(), 0));
    }
}
