/*
 * Writes five songs by two artists, shows the artists screen, and checks the grouped rows and
 * their song counts. It then taps both rows and reads the broadcasts each tap sent, in tap order.
 * The broadcast collector starts before the screen, so both opening requests land in the list.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.DeviceMusic;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The Artists tab groups this device's songs by artist, with the number of songs of each; an
 * artist with a single album opens that album's songs, one with more opens the list of albums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArtistsFragmentTest {

    @Before
    public void music() {
        Application app = RuntimeEnvironment.getApplication();
        // The app singleton is initialised with the test application before the music is installed
        // and any screen is shown.
        ApplicationSingleton.getInstance().initialize(app);
        DeviceMusic.install();
    }

    @Test
    public void artistsAreListedWithTheirSongCountAndOpenTheirAlbums() throws Exception {
        // The arguments read as title, artist, artist id, album and album id, as the taps later
        // bear out: artist id 1 and album id 20 come back in the broadcasts.
        DeviceMusic.song("So What", "Miles Davis", "2", "Kind of Blue", "20");
        DeviceMusic.song("Giant Steps", "John Coltrane", "1", "Giant Steps", "10");
        // The first artist gets three songs over two albums and the other two songs on one album;
        // that difference picks the two different screens on tap.
        DeviceMusic.song("Blue Train", "John Coltrane", "1", "Blue Train", "11");
        DeviceMusic.song("Freddie Freeloader", "Miles Davis", "2", "Kind of Blue", "20");
        DeviceMusic.song("Naima", "John Coltrane", "1", "Giant Steps", "10");
        List<Intent> opened = Broadcasts.collect("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment", "com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment");
        ArtistsFragment artists = Screens.show(new ArtistsFragment(), R.style.AppTheme);

        // Five songs collapse into two artist rows.
        Wait.until(() -> artists.getListView().getAdapter() != null && artists.getListView().getAdapter().getCount() == 2);
        ListView list = artists.getListView();
        ListItem first = (ListItem) list.getAdapter().getItem(0);
        ListItem second = (ListItem) list.getAdapter().getItem(1);
        assertEquals("John Coltrane", first.getTitle().toString());
        // The subtitle is the count followed by the localised Songs string, here 3 for the three
        // songs of the first artist.
        assertEquals("3 " + artists.getString(R.string.Songs), first.getSubtitle().toString());
        assertEquals("Miles Davis", second.getTitle().toString());

        // Row 1 is tapped before row 0, so the single-album artist's request comes first in the
        // list; each clicked row view is built fresh from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Two taps give two broadcasts. The single-album artist opens its album's songs with the
        // album's name and id. The artist with two albums opens the album list with the artist's
        // id.
        assertEquals(2, opened.size());
        assertEquals("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment", opened.get(0).getAction());
        assertEquals("Kind of Blue", opened.get(0).getStringExtra("com.solrovia.playfi.mediabrowser.extra.name"));
        assertEquals("20", opened.get(0).getStringExtra("com.solrovia.playfi.mediabrowser.extra.id"));
        assertEquals("com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment", opened.get(1).getAction());
        assertEquals("1", opened.get(1).getStringExtra("com.solrovia.playfi.mediabrowser.extra.id"));
    }
}
