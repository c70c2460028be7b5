/*
 * Covers three song lists read from the device's media store: by folder, by genre and by playlist.
 * Each test writes song files under named subfolders of a temporary folder, adds genre or playlist
 * membership where needed, shows the matching fragment and waits for the shuffle row plus the
 * expected song rows. tapAndWaitForPlay then taps a row, polls until zone 0 plays and checks
 * source and song, after which each test checks the queue the media controller built. Setup
 * connects a zone and installs the device music; teardown stops playback and releases the
 * speakers.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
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

import java.io.File;

/**
 * The songs of a folder, a genre and a playlist on this device are read from the media store and
 * listed; a tapped song plays on a stand-in speaker with the rest of the list queued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderGenrePlaylistSongsTest {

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

    /** @return the path of the song's file, made in the folder of that name */
    private String song(String folderName, String title) throws Exception {
        // Every song shares artist, album, album id 7 and a size of 256 KiB; only the subfolder
        // and title vary, so the folder is what separates them.
        return DeviceMusic.song(new File(folder.getRoot(), folderName), title, "Miles Davis", "Kind of Blue", "7", 300000L, 256 * 1024);
    }

    /** Shows the screen and waits for its shuffle row and the rows of its songs. */
    private static ListView show(MediaBrowserFragment fragment, Bundle args, int songs) throws Exception {
        fragment.setArguments(args);
        Screens.show(fragment, R.style.AppTheme);
        // Waits for exactly songs plus 1 rows, the extra one being the shuffle row, so any other
        // count keeps the poll going.
        Wait.until(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() == songs + 1);
        return fragment.getListView();
    }

    private static void tapAndWaitForPlay(ListView list, int position, String expectedSong) throws Exception {
        // getChildAt takes the on-screen child at that index, which matches the adapter position
        // only while the list is unscrolled.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Idling runs the click's main-thread work before the player is polled.
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(expectedSong, PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }

    /**
     * Name, id and category under the media browser's extra keys; the playlist test builds its own
     * bundle instead.
     */
    private static Bundle args(String name, String id, MediaCategory category) {
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser.extra.name", name);
        args.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        return args;
    }

    @Test
    public void aTappedSongOfAFolderPlaysOnTheSpeaker() throws Exception {
        song("Jazz", "So What");
        // Same album data in another folder; it must not show in the Jazz list.
        song("Rock", "Other Folder Song");
        song("Jazz", "Blue in Green");
        // Both the name and the id are the folder name; the Rock song is excluded, so two songs
        // are expected.
        ListView list = show(new FolderSongsFragment(), args("Jazz", "Jazz", MediaCategory.FOLDERS), 2);

        // row 0 is the shuffle row; the folder's songs come in the media store's order
        tapAndWaitForPlay(list, 2, "Blue in Green");
        // The queue holds the folder's two songs, and index 1 is the tapped second one.
        assertEquals(2, MediaController.getInstance().getQueue().size());
        assertEquals(1, MediaController.getInstance().getQueueIndex());
    }

    @Test
    public void aTappedSongOfAGenrePlaysOnTheSpeaker() throws Exception {
        song("Jazz", "So What");
        // Only Freddie Freeloader is made a member of genre 3; So What sits in the same folder but
        // is not a member, so the list has one song.
        DeviceMusic.member(MediaStore.Audio.Genres.Members.getContentUri("external", 3), song("Jazz", "Freddie Freeloader"));
        ListView list = show(new GenreSongsFragment(), args("Jazz", "3", MediaCategory.GENRES), 1);

        tapAndWaitForPlay(list, 1, "Freddie Freeloader");
        // The queued song carries the genre id 3 from the arguments.
        assertEquals("3", MediaController.getInstance().getQueue().get(0).getGenreId());
    }

    @Test
    public void aTappedSongOfAPlaylistPlaysOnTheSpeaker() throws Exception {
        // Playlist 5 gets two songs from different folders, and both are listed.
        DeviceMusic.member(MediaStore.Audio.Playlists.Members.getContentUri("external", 5), song("Jazz", "All Blues"));
        DeviceMusic.member(MediaStore.Audio.Playlists.Members.getContentUri("external", 5), song("Rock", "Flamenco Sketches"));
        Bundle args = new Bundle();
        // The playlist object with id 5 takes the place of the name and id extras; its third
        // argument is null.
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.playlist", new Playlist2(5, "Road Trip", null));
        args.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.PLAYLISTS);
        ListView list = show(new PlaylistSongsFragment(), args, 2);

        tapAndWaitForPlay(list, 2, "Flamenco Sketches");
        // the queue is the playlist's, marked with its id
        assertEquals(2, MediaController.getInstance().getQueue().size());
        // For a playlist queue, getGenreId reports "5", the playlist's id.
        assertEquals("5", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getGenreId());
    }
}
