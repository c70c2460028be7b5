/*
 * Checks the search screen's results against the signed-in library. Setup signs in, refreshes the
 * library, then builds the themed search activity and keeps it in a field. Each test drives its
 * searchView and reads its result lists searchArtists, albumResults and trackResults. A submitted
 * query is followed by moving the main looper's clock forward and then waiting for track results.
 * Emptying the query is then expected to clear all three lists.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searching the library on the search screen: the artists, albums and songs that hold the text;
 * emptying the search field clears them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayMusicSearchTest {

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();

    private GooglePlayMusicSearchFragmentActivity search;

    @Before
    public void openSearch() throws Exception {
        MusicServiceServer.start();
        manager.login("listener@example.com", "googleplaymusic-secret");
        manager.refreshLibrary();
        ActivityController<GooglePlayMusicSearchFragmentActivity> controller = Robolectric.buildActivity(GooglePlayMusicSearchFragmentActivity.class);
        controller.get().setTheme(R.style.Theme_Brandable);
        search = controller.setup().get();
    }

    @After
    public void signOut() throws Exception {
        manager.logout();
        MusicServiceServer.stop();
    }

    @Test
    public void aSearchFindsTheArtistAlbumAndSongs() throws Exception {
        search.searchView.setQuery("kaito", true);
        // the search starts a moment after the text is submitted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Only trackResults is awaited, and the artist and album lists are read right after, so
        // the test relies on those lists being filled no later than the tracks.
        Wait.until(() -> !search.trackResults.isEmpty());

        assertEquals("Kaito Mori", search.searchArtists.get(0).getArtistName());
        assertEquals("Kyoto Rain", search.albumResults.get(0).getAlbumTitle());
        List<String> songs = new ArrayList<>();
        for (GooglePlayTrack track : search.trackResults) {
            songs.add(track.getTrackName());
        }
        // Tracks are compared in result order, unsorted, so the order of the songs is part of what
        // is checked.
        assertEquals(Arrays.asList("Rain on Tin", "Midnight Tram"), songs);
    }

    @Test
    public void emptyingTheSearchClearsTheResults() throws Exception {
        search.searchView.setQuery("kaito", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Wait.until(() -> !search.trackResults.isEmpty());

        // Passing false sets the text without submitting; the plain idle then runs the work
        // already queued on the main thread without moving the clock, so the lists must empty
        // without any delayed search running.
        search.searchView.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(search.searchArtists.isEmpty());
        assertTrue(search.albumResults.isEmpty());
        assertTrue(search.trackResults.isEmpty());
    }
}
