package com.solrovia.playfi.mediabrowser.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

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
import java.util.concurrent.Callable;

/**
 * The songs of an album on this device are read from the media store and listed; a tapped song
 * plays on a stand-in speaker, and a file that is too short to stream plays nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongsOfAnAlbumFragmentTest {

    /** The device's media store: the rows that a test puts in, answered for the album asked for. */
    public static class DeviceMusic extends ContentProvider {
        static final List<Object[]> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] song : songs) {
                    if (args == null || song[3].equals(args[0])) {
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

    private Object[] song(String title, String albumId, int bytes) throws Exception {
        File file = folder.newFile(title.replace(' ', '_').replace("'", "") + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return new Object[]{title, "Blue Train", "John Coltrane", albumId, 300000L, file.getAbsolutePath()};
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView showAlbum() throws Exception {
        SongsOfAnAlbumFragment fragment = new SongsOfAnAlbumFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser.extra.name", "Blue Train");
        args.putString("com.solrovia.playfi.mediabrowser.extra.id", "7");
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ALBUMS);
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the shuffle row and the album's two songs
        waitFor(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() == 3);
        return fragment.getListView();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedSongOfTheAlbumPlaysOnTheSpeaker() throws Exception {
        DeviceMusic.songs.add(song("Blue Train", "7", 256 * 1024));
        DeviceMusic.songs.add(song("Moment's Notice", "7", 1024));
        DeviceMusic.songs.add(song("Other Album Song", "8", 256 * 1024));
        ListView list = showAlbum();

        // row 0 is the shuffle row, row 1 the album's first song
        tap(list, 1);

        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Blue Train", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals(0, MediaController.getInstance().getQueueIndex());
    }

    @Test
    public void aFileTooShortToStreamPlaysNothing() throws Exception {
        DeviceMusic.songs.add(song("A Short Take", "7", 1024));
        DeviceMusic.songs.add(song("Blue Train", "7", 256 * 1024));
        ListView list = showAlbum();

        tap(list, 1);

        assertFalse(PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.NO_MUSIC_SOURCE, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // the row of that song shows as unplayable from now on
        assertEquals(PlayerError.FILE_SIZE_TOO_SMALL,
                PlayerManager.getInstance().getPlayError((String) DeviceMusic.songs.get(0)[5], Zone.ZONE_0));
    }
}
