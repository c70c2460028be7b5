/*
 * Shows the songs of album 7 read from the device's media store, taps the first song and checks
 * what the player and media controller report. The song helper writes files with one album title
 * and artist but a chosen album id and size, so each test decides which songs belong to album 7
 * and which file is small. showAlbum always waits for three rows, so both tests add exactly two
 * songs to album 7. One test expects the tapped full-size song to play with both album songs
 * queued; the other taps a 1 KiB song and expects no playback and a recorded too-small error for
 * its path.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.DeviceMusic;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The songs of an album on this device are read from the media store and listed; a tapped song
 * plays on a stand-in speaker, and a file that is too short to stream plays nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongsOfAnAlbumFragmentTest {

    /**
     * Temporary folder for song files; the rule removes it after each test.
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

    /**
     * Returns the file's path, which the second test uses as the key for the play-error lookup.
     */
    private String song(String title, String albumId, int bytes) throws Exception {
        return DeviceMusic.song(folder, title, "John Coltrane", "Blue Train", albumId, 300000L, bytes);
    }

    private static ListView showAlbum() throws Exception {
        SongsOfAnAlbumFragment fragment = new SongsOfAnAlbumFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser.extra.name", "Blue Train");
        // Album id 7 selects the songs; the name and category are passed along with it.
        args.putString("com.solrovia.playfi.mediabrowser.extra.id", "7");
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ALBUMS);
        fragment.setArguments(args);
        Screens.show(fragment, R.style.AppTheme);
        // the shuffle row and the album's two songs
        Wait.until(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() == 3);
        return fragment.getListView();
    }

    /**
     * getChildAt picks the on-screen child at that index, so position and child agree only while
     * the list is unscrolled.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedSongOfTheAlbumPlaysOnTheSpeaker() throws Exception {
        song("Blue Train", "7", 256 * 1024);
        // 1 KiB, the size the second test shows is too small, yet it still counts in the album's
        // rows and the queue.
        song("Moment's Notice", "7", 1024);
        // Album id 8, so it stays out and the list keeps three rows.
        song("Other Album Song", "8", 256 * 1024);
        ListView list = showAlbum();

        // row 0 is the shuffle row, row 1 the album's first song
        tap(list, 1);

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Blue Train", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        // The queue holds both album-7 songs, the short one included, with index 0 being the
        // tapped song.
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals(0, MediaController.getInstance().getQueueIndex());
    }

    @Test
    public void aFileTooShortToStreamPlaysNothing() throws Exception {
        // Added first so it becomes the first song row; its path is kept for the error lookup.
        String shortTake = song("A Short Take", "7", 1024);
        song("Blue Train", "7", 256 * 1024);
        ListView list = showAlbum();

        // No wait follows because nothing should start; the idle inside tap has already run the
        // click.
        tap(list, 1);

        // Not playing and no music source show the zone was left untouched.
        assertFalse(PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.NO_MUSIC_SOURCE, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // the row of that song shows as unplayable from now on
        assertEquals(PlayerError.FILE_SIZE_TOO_SMALL,
                PlayerManager.getInstance().getPlayError(shortTake, Zone.ZONE_0));
    }
}
