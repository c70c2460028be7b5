package com.solrovia.playfi.mediabrowser.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The Songs tab of the media browser lists the music of this device (read from the media store),
 * and a tapped song plays on a stand-in speaker with the tab's songs as the queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongsFragmentTest {

    /** The device's media store: the songs that a test puts in, with the columns asked for. */
    public static class DeviceMusic extends ContentProvider {
        public static final List<Map<String, Object>> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                for (Map<String, Object> song : songs) {
                    if (!matches(song, selection, args)) {
                        continue;
                    }
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = song.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /** The "column=?" parts of the selection must equal their arguments; other parts pass. */
        private static boolean matches(Map<String, Object> song, String selection, String[] args) {
            if (selection == null) {
                return true;
            }
            int arg = 0;
            for (String part : selection.split(" AND ")) {
                if (part.endsWith("=?")) {
                    Object value = song.get(part.substring(0, part.length() - 2).trim());
                    if (value == null || !value.toString().equals(args[arg++])) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void speakerAndMusic() throws Exception {
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        SimulatedSpeakers.stop();
        SimulatedSpeakers.reset();
        SimulatedSpeakers.start(port);
        System.setProperty("playfi.discovery.address", "127.0.0.1");
        System.setProperty("playfi.discovery.port", Integer.toString(port));
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        wifi.setWifiEnabled(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayFiController controller = PlayFiController.getInstance();
        controller.startSearch(app, null, false, 0, 1, 0);
        waitFor(() -> controller.getDefaultZoneDevices().size() == 4);
        for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
            if (device.getName().equals("Kitchen")) {
                controller.addDeviceToZone(device, Zone.ZONE_0);
            }
        }
        ApplicationSingleton.getInstance().initialize(app);
        ApplicationSingleton.getInstance().setCurrentZone(Zone.ZONE_0);
        PlayerManager.getInstance().initialize(app);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMusic.songs.clear();
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopEverything() {
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
        }
        PlayFiController.getInstance().disconnect();
        PlayFiController.getInstance().stopSearch();
        SimulatedSpeakers.stop();
    }

    private void song(String title, String artist) throws Exception {
        File file = folder.newFile(title.replace(' ', '_') + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256 * 1024]);
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ALBUM, "An Album");
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ALBUM_ID, "3");
        row.put(MediaStore.Audio.Media.DURATION, 200000L);
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        DeviceMusic.songs.add(row);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theDevicesSongsAreListedAndATappedOnePlaysOnTheSpeaker() throws Exception {
        song("Giant Steps", "John Coltrane");
        song("So What", "Miles Davis");
        SongsFragment songs = new SongsFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, songs).commitNow();

        // the shuffle row and the two songs
        waitFor(() -> songs.getListView().getAdapter() != null && songs.getListView().getAdapter().getCount() == 3);
        ListView list = songs.getListView();
        assertEquals("So What", ((ListItem) list.getAdapter().getItem(2)).getTitle().toString());
        assertEquals("Miles Davis", ((ListItem) list.getAdapter().getItem(2)).getSubtitle().toString());

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("So What", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals(1, MediaController.getInstance().getQueueIndex());
    }
}
