/*
 * Starts Tidal playback through the UI on the Kitchen zone and checks what PlayerManager and
 * TidalManager then report: the source, the current song, the container name and how many tracks
 * were queued. Each test opens a fresh signed-in activity with a connected speaker in setup. close
 * stops playback before it closes the activity and releases the speaker. Three routes are covered:
 * tapping an album track, tapping a playlist track reached through a list of moods, and the album
 * screen's play menu item.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dish.playfi.R;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.widget.AbstractListFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;


/**
 * A track of an album that Tidal lists, tapped, plays with the album on the stand-in speaker of
 * the current zone, as does the album screen's play item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalPlayTest {

    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void openSignedInWithASpeaker() throws Exception {
        TidalScreens.start("tidal-secret");
        Speakers.connectZone("Kitchen");
        controller = TidalScreens.open();
        activity = controller.get();
    }

    @After
    public void close() {
        Speakers.stopPlayback();
        TidalScreens.close(controller);
        Speakers.release();
    }

    /** Opens the album Tidewater from What's New and taps its first track; @return the now playing screen that opens */
    private NowPlayingFragment playTheFirstTrackOfTidewater() throws Exception {
        // What's New must be open first, because the next tap addresses its rows, not the main
        // menu's.
        TidalScreens.loaded(TidalScreens.tap(activity, 0));
        // Index 3 is Tidewater, counted through the What's New titles MOODS, Jazz Essentials,
        // ALBUMS, Tidewater.
        AbstractListFragment album = TidalScreens.loaded(TidalScreens.tap(activity, 3));
        assertEquals(TidalAlbumContentsFragment.class, album.getClass());

        // The first row after the header views is the first track, Blue Hour.
        Screens.tap(album.getListView(), album.getListView().getHeaderViewsCount());

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && TidalScreens.shown(activity) instanceof NowPlayingFragment);
        return TidalScreens.shown(activity);
    }

    @Test
    public void aTappedTrackPlaysItsAlbumOnTheCurrentZone() throws Exception {
        playTheFirstTrackOfTidewater();

        assertEquals(PlaybackSource.TIDAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Blue Hour", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals("Tidewater", TidalManager.getInstance().getContainerName());
        // Two tracks means the album was queued, not only the tapped track: Tidewater lists Blue
        // Hour and Harbour Lights.
        assertEquals(2, TidalManager.getInstance().getTrackResultSet().getTracks().length);
    }

    @Test
    public void aPlaylistOfAMoodPlaysOnTheCurrentZone() throws Exception {
        // Main-menu row 3 is the list this test calls moods. The rows after it are found by title,
        // so a change in their order does not move the taps.
        AbstractListFragment moods = TidalScreens.loaded(TidalScreens.tap(activity, 3));
        AbstractListFragment jazz = TidalScreens.loaded(TidalScreens.tap(activity, Screens.titles(moods.getListView()).indexOf("Jazz")));
        AbstractListFragment playlist = TidalScreens.loaded(TidalScreens.tap(activity, Screens.titles(jazz.getListView()).indexOf("Jazz Essentials")));

        assertEquals(Arrays.asList("Blue Hour", "Paper Moon", "Static Bloom"), Screens.titles(playlist.getListView()));

        // Position headers + 1 is the second track, Paper Moon. The assertions below show that
        // playback starts at the tapped track while the container stays the playlist.
        Screens.tap(playlist.getListView(), playlist.getListView().getHeaderViewsCount() + 1);

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals("Jazz Essentials", TidalManager.getInstance().getContainerName());
        assertEquals("Paper Moon", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void theAlbumsPlayItemPlaysTheAlbumFromItsFirstTrack() throws Exception {
        TidalScreens.loaded(TidalScreens.tap(activity, 0));
        AbstractListFragment album = TidalScreens.loaded(TidalScreens.tap(activity, 3));

        // The handler is called directly with a bare RoboMenuItem, without inflating or showing
        // the album's menu; the item carries only the id.
        album.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        // Blue Hour is Tidewater's first track, so the play item starts from the top even though
        // no row was tapped.
        assertEquals("Blue Hour", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }
}
