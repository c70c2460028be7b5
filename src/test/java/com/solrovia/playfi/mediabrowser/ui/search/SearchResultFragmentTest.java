package com.solrovia.playfi.mediabrowser.ui.search;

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
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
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

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * A search of the device's music lists the songs whose title, artist or album holds the query; a
 * tapped result plays on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchResultFragmentTest {

    /** The device's media store, answering the title/artist/album LIKE search that the library sends. */
    public static class DeviceMusic extends ContentProvider {
        static final List<Object[]> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) && projection.length == 6) {
                String part = args[0].replace("%", "").toLowerCase(Locale.ROOT);
                for (Object[] song : songs) {
                    if (((String) song[0]).toLowerCase(Locale.ROOT).contains(part)
                            || ((String) song[1]).toLowerCase(Locale.ROOT).contains(part)
                            || ((String) song[2]).toLowerCase(Locale.ROOT).contains(part)) {
                        cursor.addRow(song);
                    }
                }
            }
            return cursor;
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
        ApplicationSingleton.getInstance().initialize(RuntimeEnvironment.getApplication());
        ApplicationSingleton.getInstance().setCurrentZone(Zone.ZONE_0);
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    private Object[] song(String title, String album, String artist) throws Exception {
        File file = folder.newFile(title.replace(' ', '_') + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256 * 1024]);
        }
        return new Object[]{title, album, artist, "7", 300000L, file.getAbsolutePath()};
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
    public void theMatchingSongsAreListedAndATappedOnePlaysOnTheSpeaker() throws Exception {
        DeviceMusic.songs.add(song("Naima", "Giant Steps", "John Coltrane"));
        DeviceMusic.songs.add(song("So What", "Kind of Blue", "Miles Davis"));
        DeviceMusic.songs.add(song("Giant Steps", "Giant Steps", "John Coltrane"));

        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser_extra_search_query", "coltrane");
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() == 2);
        ListView list = fragment.getListView();
        ListItem first = (ListItem) list.getAdapter().getItem(0);
        assertEquals("Naima", first.getTitle().toString());
        assertEquals("John Coltrane / Giant Steps", first.getSubText().toString());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals("Giant Steps", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        // the queue holds the results, named after the query
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals("coltrane", MediaController.getInstance().getPlaylistName());
    }
}
