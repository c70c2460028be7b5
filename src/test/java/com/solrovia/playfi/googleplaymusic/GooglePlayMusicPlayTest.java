/*
 * Checks that playback started from the Google Play Music screens reaches a connected speaker.
 * Setup starts the server, initializes AppSession, signs in, refreshes the library, turns shuffle
 * off and connects a zone named Kitchen. Teardown stops playback before logging out, and releases
 * the speakers before the server stops. One test shows an album's track list and taps a row. The
 * other shows a playlist's tracks and fires its shuffle menu item. Both then read zone 0's state
 * from PlayerManager.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playing on a stand-in speaker from the Google Play Music screens: a track tapped in an album,
 * and a playlist shuffled from its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayMusicPlayTest {

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        manager.login("listener@example.com", "googleplaymusic-secret");
        manager.refreshLibrary();
        // Shuffle is forced off so every test starts in the same mode; the shuffle test can then
        // only pass if its menu item turned shuffle on.
        manager.setShuffle(false);
        Speakers.connectZone("Kitchen");
    }

    @After
    public void stopEverything() throws Exception {
        Speakers.stopPlayback();
        manager.logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /**
     * Finds a library album by exact, case-sensitive title, returning the first match if titles
     * repeat, and fails the test with an AssertionError naming the title when none matches.
     */
    private GooglePlayAlbum album(String title) {
        for (GooglePlayAlbum album : manager.getAlbums()) {
            if (album.getAlbumTitle().equals(title)) {
                return album;
            }
        }
        throw new AssertionError("no album " + title);
    }

    @Test
    public void aTrackTappedInAnAlbumPlaysOnTheSpeaker() throws Exception {
        // The album goes in as a fragment argument under the key "albumobject"; the wait below
        // then expects that album's two tracks in the adapter.
        GooglePlayMusicAlbumListFragment screen = Screens.show(Screens.withArgument(new GooglePlayMusicAlbumListFragment(),
                "albumobject", album("Kyoto Rain")), R.style.Theme_Brandable);
        Wait.until(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 2);

        ListView list = screen.getListView();
        // Row 1 is the second track, and the assertion below expects that track's song, so the
        // test tells apart "plays the tapped row" from "plays the first row".
        Screens.tap(list, 1);
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

        assertEquals(PlaybackSource.GOOGLE_PLAY_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Midnight Tram", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void aPlaylistShuffledFromItsMenuPlaysOnTheSpeaker() throws Exception {
        // get(0) takes the first playlist in library order, and the wait below expects it to hold
        // three tracks.
        GooglePlayPlaylist soul = manager.getPlaylists().get(0);
        GooglePlayPlaylistTracksListFragment screen = Screens.show(Screens.withArgument(new GooglePlayPlaylistTracksListFragment(),
                "GoogleplayPlaylistObj", soul), R.style.Theme_Brandable);
        // Waiting until the fragment's tracks field holds all three makes the shuffle below act on
        // the complete list rather than a partly loaded one.
        Wait.until(() -> screen.tracks != null && screen.tracks.size() == 3);

        // The listener is called directly with a RoboMenuItem carrying the shuffle id, so no menu
        // has to be inflated or opened.
        new ItemMenuClickListener(screen, soul).onMenuItemClick(new RoboMenuItem(R.id.shuffle));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

        assertTrue(manager.isShuffle());
        List<String> queued = new ArrayList<>();
        for (GooglePlayTrack track : manager.getQueue()) {
            queued.add(track.getTrackName());
        }
        // The queue order is random under shuffle, so the names are sorted into natural String
        // order before comparing; only the set of queued tracks is checked, plus that the current
        // song is one of them.
        queued.sort(null);
        assertEquals(Arrays.asList("Afterglow", "Chamber Waltz", "Rain on Tin"), queued);
        assertTrue(queued.contains(PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName()));
    }
}
