/*
 * Marks the device's Wi-Fi as enabled and connected, connects a speaker zone and installs the
 * device music. It then writes two songs, shows the Songs tab and taps the second song. The checks
 * go from the row texts to the player's source and current song, and then to the queue the media
 * controller built. After each test the zone's playback is stopped and the speakers released.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.DeviceMusic;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Songs tab of the media browser lists the music of this device (read from the media store),
 * and a tapped song plays on a stand-in speaker with the tab's songs as the queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void speakerAndMusic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi is switched on and the connectivity shadow reports a connected Wi-Fi network, both
        // before the zone connects.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Speakers.connectZone("Kitchen");
        DeviceMusic.install();
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        Speakers.release();
    }

    @Test
    public void theDevicesSongsAreListedAndATappedOnePlaysOnTheSpeaker() throws Exception {
        // Both songs share one album, so their rows differ only in title and artist.
        DeviceMusic.song(folder, "Giant Steps", "John Coltrane", "An Album", "3", 200000L, 256 * 1024);
        DeviceMusic.song(folder, "So What", "Miles Davis", "An Album", "3", 200000L, 256 * 1024);
        SongsFragment songs = Screens.show(new SongsFragment(), R.style.AppTheme);

        // the shuffle row and the two songs
        Wait.until(() -> songs.getListView().getAdapter() != null && songs.getListView().getAdapter().getCount() == 3);
        ListView list = songs.getListView();
        // Position 2 is the second song, after the shuffle row at 0 and the first song at 1; its
        // subtitle is the artist.
        assertEquals("So What", ((ListItem) list.getAdapter().getItem(2)).getTitle().toString());
        assertEquals("Miles Davis", ((ListItem) list.getAdapter().getItem(2)).getSubtitle().toString());

        Screens.tap(list, 2);

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        // The zone's source must be the device's own media.
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("So What", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        // The queue holds the two songs without the shuffle row, so the tapped adapter position 2
        // becomes queue index 1.
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals(1, MediaController.getInstance().getQueueIndex());
    }
}
