/*
 * Shows the search results screen with a query argument over three songs written to the device. It
 * waits for the filtered list and checks the first row's texts. It then taps the second row and
 * checks what the player and the media controller hold. Each test starts with a connected zone and
 * installed device music, and the zone's playback is stopped and the speakers released after it.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.sdk.controller.Zone;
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
import org.robolectric.annotation.Config;

/**
 * A search of the device's music lists the songs whose title, artist or album holds the query; a
 * tapped result plays on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchResultFragmentTest {

    /**
     * Holds the song files the test writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void speakerAndMusic() throws Exception {
        Speakers.connectZone("Kitchen");
        DeviceMusic.install();
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        Speakers.release();
    }

    @Test
    public void theMatchingSongsAreListedAndATappedOnePlaysOnTheSpeaker() throws Exception {
        // Two of the three songs hold the query in their artist, so two rows are expected; the
        // third matches in no field.
        DeviceMusic.song(folder, "Naima", "John Coltrane", "Giant Steps", "7", 300000L, 256 * 1024);
        DeviceMusic.song(folder, "So What", "Miles Davis", "Kind of Blue", "7", 300000L, 256 * 1024);
        DeviceMusic.song(folder, "Giant Steps", "John Coltrane", "Giant Steps", "7", 300000L, 256 * 1024);

        // The query travels as a fragment argument under the search-query key. It is lowercase
        // while the artist is capitalised, so the match must ignore case.
        SearchResultFragment fragment = Screens.show(Screens.withArgument(new SearchResultFragment(),
                "com.solrovia.playfi.mediabrowser_extra_search_query", "coltrane"), R.style.AppTheme);
        // The list view and its adapter may not exist until the results load, hence the null
        // checks before the count.
        Wait.until(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() == 2);
        ListView list = fragment.getListView();
        ListItem first = (ListItem) list.getAdapter().getItem(0);
        assertEquals("Naima", first.getTitle().toString());
        // The sub-text joins artist and album with a slash.
        assertEquals("John Coltrane / Giant Steps", first.getSubText().toString());

        // Position 1 is the second result, the album's title song; the idle runs the work the
        // click posted to the main thread.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();

        // Playback starts asynchronously, so the test waits before reading the current song.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals("Giant Steps", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        // the queue holds the results, named after the query
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals("coltrane", MediaController.getInstance().getPlaylistName());
    }
}
