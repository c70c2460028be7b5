package com.solrovia.playfi.mediabrowser.ui.fragments;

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
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The songs of a folder, a genre and a playlist on this device are read from the media store and
 * listed; a tapped song plays on a stand-in speaker with the rest of the list queued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderGenrePlaylistSongsTest {

    /** The device's media store: all songs, and the members of each genre and playlist by their URI. */
    public static class DeviceMusic extends ContentProvider {
        static final List<Object[]> songs = new ArrayList<>();
        static final Map<Uri, List<Object[]>> members = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object[]> rows = uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? songs : members.get(uri);
            if (rows != null && projection.length == 6) {
                for (Object[] song : rows) {
                    cursor.addRow(song);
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
        DeviceMusic.members.clear();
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

    private Object[] song(String folderName, String title) throws Exception {
        File dir = new File(folder.getRoot(), folderName);
        dir.mkdirs();
        File file = new File(dir, title.replace(' ', '_') + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256 * 1024]);
        }
        return new Object[]{title, "Kind of Blue", "Miles Davis", "7", 300000L, file.getAbsolutePath()};
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Shows the screen and waits for its shuffle row and the rows of its songs. */
    private static ListView show(MediaBrowserFragment fragment, Bundle args, int songs) throws Exception {
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() == songs + 1);
        return fragment.getListView();
    }

    private static void tapAndWaitForPlay(ListView list, int position, String expectedSong) throws Exception {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(expectedSong, PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }

    private static Bundle args(String name, String id, MediaCategory category) {
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser.extra.name", name);
        args.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        return args;
    }

    @Test
    public void aTappedSongOfAFolderPlaysOnTheSpeaker() throws Exception {
        DeviceMusic.songs.add(song("Jazz", "So What"));
        DeviceMusic.songs.add(song("Rock", "Other Folder Song"));
        DeviceMusic.songs.add(song("Jazz", "Blue in Green"));
        ListView list = show(new FolderSongsFragment(), args("Jazz", "Jazz", MediaCategory.FOLDERS), 2);

        // row 0 is the shuffle row; the folder's songs come in the media store's order
        tapAndWaitForPlay(list, 2, "Blue in Green");
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals(1, MediaController.getInstance().getQueueIndex());
    }

    @Test
    public void aTappedSongOfAGenrePlaysOnTheSpeaker() throws Exception {
        DeviceMusic.songs.add(song("Jazz", "So What"));
        DeviceMusic.songs.add(song("Jazz", "Freddie Freeloader"));
        List<Object[]> genre = new ArrayList<>();
        genre.add(DeviceMusic.songs.get(1));
        DeviceMusic.members.put(MediaStore.Audio.Genres.Members.getContentUri("external", 3), genre);
        ListView list = show(new GenreSongsFragment(), args("Jazz", "3", MediaCategory.GENRES), 1);

        tapAndWaitForPlay(list, 1, "Freddie Freeloader");
        assertEquals("3", MediaController.getInstance().getQueue().get(0).getGenreId());
    }

    @Test
    public void aTappedSongOfAPlaylistPlaysOnTheSpeaker() throws Exception {
        List<Object[]> road = new ArrayList<>();
        road.add(song("Jazz", "All Blues"));
        road.add(song("Rock", "Flamenco Sketches"));
        DeviceMusic.members.put(MediaStore.Audio.Playlists.Members.getContentUri("external", 5), road);
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.playlist", new Playlist2(5, "Road Trip", null));
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.PLAYLISTS);
        ListView list = show(new PlaylistSongsFragment(), args, 2);

        tapAndWaitForPlay(list, 2, "Flamenco Sketches");
        // the queue is the playlist's, marked with its id
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals("5", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getGenreId());
    }
}
