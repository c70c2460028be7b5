package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.kkbox.ui.search.SearchResultsFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The KKBOX search results and a track of an album played on a stand-in speaker, through the
 * screens, against the music-service stand-in. Kept as .java.pending until the screens' base
 * activity (PlayFiAppCompatActivityWithMasterVolume, which KKBoxActivity and the play tasks name)
 * compiles; then rename it to .java.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KKBoxSearchPlayTest {

    private final KKBoxManager kkbox = KKBoxManager.getInstance();

    private SearchDataSet kaito;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        kkbox.loginWithToken(kkbox.fetchAuthToken("listener@example.com", "kkbox-secret"));
        kaito = kkbox.searchAll("kaito", new int[]{KKBoxPlayRequest.SearchType.ALL.ordinal()}, 0, 10);
    }

    @After
    public void stopEverything() {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        kkbox.clearSession();
        PlayFiController.getInstance().disconnect();
        PlayFiController.getInstance().stopSearch();
        SimulatedSpeakers.stop();
        MusicServiceServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <F extends Fragment> F show(F fragment, String key, java.io.Serializable value) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_KKBox);
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<String> rows(AbstractListFragment screen) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.getItemCount(); i++) {
            ListItem row = screen.getItemAt(i);
            texts.add(String.valueOf(row.getText()));
        }
        return texts;
    }

    @Test
    public void theSearchShowsTheTracksAndAlbumsFound() throws Exception {
        SearchResultsFragment results = show(new SearchResultsFragment(), "com.solrovia.playfi.kkbox.extra.search_query", "kaito");
        waitFor(() -> results.getItemCount() > 0);

        List<String> texts = rows(results);
        assertTrue(texts.toString(), texts.contains("Rain on Tin"));
        assertTrue(texts.toString(), texts.contains("Midnight Tram"));
        assertTrue(texts.toString(), texts.contains("Kyoto Rain"));
        assertTrue(texts.toString(), texts.contains("Kaito Mori"));
    }

    @Test
    public void aTrackTappedInAnAlbumPlaysOnTheSpeaker() throws Exception {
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
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());

        AlbumTracksFragment album = show(new AlbumTracksFragment(), "com.solrovia.playfi.kkbox.extra.album", kaito.getAlbumDataSet().getAlbums()[0]);
        waitFor(() -> album.getItemCount() >= 2);
        assertEquals("Midnight Tram", rows(album).get(1));

        ListView list = album.getListView();
        int position = list.getHeaderViewsCount() + 1;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

        assertEquals(PlaybackSource.KKBOX_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Midnight Tram", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }
}
