/*
 * Adds an album to the signed-in user's library through RhapsodyApi, then opens the screen. It
 * taps from the main menu into My Music and then into its albums list, and checks that the list
 * holds just that album. The SignedIn rule starts the server and signs in before the test, and
 * closes the screen and signs out after it.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.userlibrary.AlbumLibraryFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The user's Rhapsody library against the music-service stand-in: an album that the user added
 * is listed under My Music, Albums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyLibraryTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void anAddedAlbumIsListedInMyMusic() throws Exception {
        // Added before the screen opens, so the albums list loads with the album already in the
        // library.
        RhapsodyApi.getInstance().addAlbumToLibrary("303");
        RhapsodyActivity activity = screen.open();

        AbstractListFragment mainMenu = RhapsodyScreens.shown(activity);
        // The header count alone is the index of the first item row, My Music.
        Screens.tap(mainMenu.getListView(), mainMenu.getListView().getHeaderViewsCount());
        AbstractListFragment myMusic = RhapsodyScreens.shown(activity);
        // The fourth item row under My Music (header count + 3) opens the albums list.
        Screens.tap(myMusic.getListView(), myMusic.getListView().getHeaderViewsCount() + 3);
        AbstractListFragment albums = RhapsodyScreens.shown(activity);
        // The albums list loads in the background, so the test waits until it has a row.
        Wait.until(() -> albums.getItemCount() > 0);

        assertEquals(AlbumLibraryFragment.class, albums.getClass());
        // singletonList makes the check fail if any other album is listed as well.
        assertEquals(Collections.singletonList("Field Notes"), Screens.titles(albums.getListView()));
    }
}
