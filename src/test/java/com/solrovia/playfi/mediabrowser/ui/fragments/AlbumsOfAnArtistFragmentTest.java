/*
 * Shows an artist's albums fragment for one artist id over songs added to the device's media
 * store, checks its rows, then taps two rows and checks the broadcasts they send. Setup discovers
 * the speakers and turns Wi-Fi on before installing the device music; teardown releases the
 * speakers. The two "open songs" actions are collected before the fragment is shown, so every
 * broadcast from the taps is kept in the order sent.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.DeviceMusic;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The albums of an artist: an "all songs" row and the artist's albums; the first opens the
 * artist's songs, an album row that album's songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumsOfAnArtistFragmentTest {

    @Before
    public void music() throws Exception {
        // the app has its speaker SDK running (and the Wi-Fi checked) before any screen opens
        Speakers.discover();
        // Robolectric's Wi-Fi manager records the enabled state, so later reads of it report Wi-Fi
        // as on.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DeviceMusic.install();
    }

    @After
    public void release() {
        Speakers.release();
    }

    @Test
    public void theArtistsAlbumsFollowAnAllSongsRow() throws Exception {
        // Arguments are title, artist, artist id, album and album id; two songs have artist id 1
        // and the third has 2, so it is not listed.
        DeviceMusic.song("Giant Steps", "John Coltrane", "1", "Giant Steps", "10");
        DeviceMusic.song("Blue Train", "John Coltrane", "1", "Blue Train", "11");
        DeviceMusic.song("So What", "Miles Davis", "2", "Kind of Blue", "20");
        // Collected before the fragment is shown so no tap's broadcast is missed; the list fills
        // as broadcasts arrive.
        List<Intent> opened = Broadcasts.collect("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment", "com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
        AlbumsOfAnArtistFragment albums = new AlbumsOfAnArtistFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser.extra.name", "John Coltrane");
        // Matches the artist id given to the first two songs.
        args.putString("com.solrovia.playfi.mediabrowser.extra.id", "1");
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
        albums.setArguments(args);
        Screens.show(albums, R.style.AppTheme);

        // Three rows: the all-songs row plus the two albums of artist 1, with the other artist's
        // album left out.
        Wait.until(() -> albums.getListView().getAdapter() != null && albums.getListView().getAdapter().getCount() == 3);
        ListView list = albums.getListView();
        assertEquals(albums.getString(R.string.All_Songs), ((ListItem) list.getAdapter().getItem(0)).getTitle().toString());
        // Albums follow the all-songs row in title order, Blue Train before Giant Steps, although
        // Giant Steps was added first.
        assertEquals("Blue Train", ((ListItem) list.getAdapter().getItem(1)).getTitle().toString());
        assertEquals("Giant Steps", ((ListItem) list.getAdapter().getItem(2)).getTitle().toString());

        // Row 0 should open the artist's songs and row 2 the Giant Steps album; both clicks pass
        // id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        // Idled once so the queued work of both clicks runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, opened.size());
        assertEquals("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment", opened.get(0).getAction());
        // The artist row's broadcast carries artist id 1 and the album row's carries album id 10,
        // the id given to Giant Steps.
        assertEquals("1", opened.get(0).getStringExtra("com.solrovia.playfi.mediabrowser.extra.id"));
        assertEquals("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment", opened.get(1).getAction());
        assertEquals("10", opened.get(1).getStringExtra("com.solrovia.playfi.mediabrowser.extra.id"));
    }
}
