/*
 * Adds and then removes the same album through one helper. The helper finds the row by title,
 * inflates that row's own menu into a PopupMenu, and hands the library item to the fragment's
 * context-item handler as if it had been picked. The first pick comes from a genre's album list
 * and the second from the user's albums list. The API's library state is polled after each pick,
 * and the second list is then polled until it is empty.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library item of an album row's menu in Rhapsody, against the music-service stand-in: a
 * genre's album is added to the user's library, then removed again from My Music, Albums, whose
 * list then goes empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyLibraryMenuTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    private AlbumListFragment open(RhapsodyActivity activity, String fragment, String... extras) throws Exception {
        AlbumListFragment albums = RhapsodyScreens.openByBroadcast(activity, fragment, extras);
        // Waits for the very title picked later, not just any row, because both lists are searched
        // for it by name.
        Wait.until(() -> Screens.titles(albums.getListView()).contains("Field Notes"));
        return albums;
    }

    /** Picks the library item of the album row's menu. */
    private static void pickLibraryItem(AlbumListFragment albums, String title) {
        int position = albums.getListView().getHeaderViewsCount() + Screens.titles(albums.getListView()).indexOf(title);
        // ListView.getAdapter wraps header views when there are any, so getItem takes the same
        // header-offset position as the tap helpers.
        ListItem row = (ListItem) albums.getListView().getAdapter().getItem(position);
        PopupMenu menu = new PopupMenu(albums.requireContext(), albums.getListView());
        // Inflating the row's own menu resource gives the items that this row offers, and findItem
        // then looks up addToLibrary among them.
        menu.inflate(row.getMenuRes());
        // One menu item serves both directions. On the genre list the album is added, and on the
        // user's albums it is removed, as the waits after each pick check.
        albums.onContextItemSelected(menu, menu.getMenu().findItem(R.id.addToLibrary), row, position);
    }

    @Test
    public void aGenresAlbumIsAddedAndRemovedAgain() throws Exception {
        RhapsodyActivity activity = screen.open();
        pickLibraryItem(open(activity, "browse_albums_fragment", "genre_id", "101", "genre_name", "Folk"), "Field Notes");
        // "303" is the id under which the server lists the picked title, so the library state is
        // checked by id, not by name.
        Wait.until(() -> RhapsodyApi.getInstance().isAlbumInLibrary("303"));

        AlbumListFragment myAlbums = open(activity, "my_music_albums_fragment");
        pickLibraryItem(myAlbums, "Field Notes");
        Wait.until(() -> !RhapsodyApi.getInstance().isAlbumInLibrary("303"));
        // The library change and the list refresh are waited for separately, because the list can
        // still hold the row after the API reports the removal.
        Wait.until(() -> myAlbums.getItemCount() == 0);
        assertFalse(Screens.titles(myAlbums.getListView()).contains("Field Notes"));
    }
}
