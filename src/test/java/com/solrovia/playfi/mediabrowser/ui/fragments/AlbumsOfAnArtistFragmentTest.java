package com.solrovia.playfi.mediabrowser.ui.fragments;

import com.solrovia.playfi.mediabrowser.ui.tabs.SongsFragmentTest;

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
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
 * The albums of an artist: an "all songs" row and the artist's albums; the first opens the
 * artist's songs, an album row that album's songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumsOfAnArtistFragmentTest {

    @Before
    public void music() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationSingleton.getInstance().initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        SongsFragmentTest.DeviceMusic.songs.clear();
        Robolectric.setupContentProvider(SongsFragmentTest.DeviceMusic.class, MediaStore.AUTHORITY);
    }

    private static void song(String title, String artist, String artistId, String album, String albumId) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        SongsFragmentTest.DeviceMusic.songs.add(row);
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
    public void theArtistsAlbumsFollowAnAllSongsRow() throws Exception {
        song("Giant Steps", "John Coltrane", "1", "Giant Steps", "10");
        song("Blue Train", "John Coltrane", "1", "Blue Train", "11");
        song("So What", "Miles Davis", "2", "Kind of Blue", "20");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<Intent> opened = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, filter);
        AlbumsOfAnArtistFragment albums = new AlbumsOfAnArtistFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser.extra.name", "John Coltrane");
        args.putString("com.solrovia.playfi.mediabrowser.extra.id", "1");
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
        albums.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, albums).commitNow();

        waitFor(() -> albums.getListView().getAdapter() != null && albums.getListView().getAdapter().getCount() == 3);
        ListView list = albums.getListView();
        assertEquals(activity.getString(R.string.All_Songs), ((ListItem) list.getAdapter().getItem(0)).getTitle().toString());
        assertEquals("Blue Train", ((ListItem) list.getAdapter().getItem(1)).getTitle().toString());
        assertEquals("Giant Steps", ((ListItem) list.getAdapter().getItem(2)).getTitle().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, opened.size());
        assertEquals("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment", opened.get(0).getAction());
        assertEquals("1", opened.get(0).getStringExtra("com.solrovia.playfi.mediabrowser.extra.id"));
        assertEquals("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment", opened.get(1).getAction());
        assertEquals("10", opened.get(1).getStringExtra("com.solrovia.playfi.mediabrowser.extra.id"));
    }
}
