package com.solrovia.playfi.rhapsody.ui.userlibrary;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The library item of an album row's menu in Rhapsody, against the music-service stand-in: a
 * genre's album is added to the user's library, then removed again from My Music, Albums, whose
 * list then goes empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyLibraryMenuTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signIn() throws Exception {
        RhapsodyScreens.signIn();
    }

    @After
    public void signOut() {
        RhapsodyScreens.signOut(controller);
    }

    private AlbumListFragment open(RhapsodyActivity activity, Intent open) throws Exception {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(open);
        shadowOf(Looper.getMainLooper()).idle();
        AlbumListFragment albums = RhapsodyScreens.shown(activity);
        Wait.until(() -> Screens.titles(albums.getListView()).contains("Field Notes"));
        return albums;
    }

    /** Picks the library item of the album row's menu. */
    private static void pickLibraryItem(AlbumListFragment albums, String title) {
        int position = albums.getListView().getHeaderViewsCount() + Screens.titles(albums.getListView()).indexOf(title);
        ListItem row = (ListItem) albums.getListView().getAdapter().getItem(position);
        PopupMenu menu = new PopupMenu(albums.requireContext(), albums.getListView());
        menu.inflate(row.getMenuRes());
        albums.onContextItemSelected(menu, menu.getMenu().findItem(R.id.addToLibrary), row, position);
    }

    @Test
    public void aGenresAlbumIsAddedAndRemovedAgain() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        Intent genreAlbums = new Intent("com.solrovia.playfi.rhapsody.browse_albums_fragment");
        genreAlbums.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", "101");
        genreAlbums.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", "Folk");

        pickLibraryItem(open(activity, genreAlbums), "Field Notes");
        Wait.until(() -> RhapsodyApi.getInstance().isAlbumInLibrary("303"));

        AlbumListFragment myAlbums = open(activity, new Intent("com.solrovia.playfi.rhapsody.my_music_albums_fragment"));
        pickLibraryItem(myAlbums, "Field Notes");
        Wait.until(() -> !RhapsodyApi.getInstance().isAlbumInLibrary("303"));
        Wait.until(() -> myAlbums.getItemCount() == 0);
        assertFalse(Screens.titles(myAlbums.getListView()).contains("Field Notes"));
    }
}
