/*
 * Drives a track row's popup menu in a Tidal album screen under Robolectric and checks the effect
 * on the TidalManager singleton. openSignedIn starts the Tidal screens and opens the activity.
 * Each test then calls openTheAlbumsTrackMenu, which fills the activity, album, harbourLights and
 * menu fields that the test methods share. The menu is inflated but never shown, so the tests call
 * the fragment's onPrepareMenu and onMenuItemClick hooks by hand. Each asynchronous result is
 * polled for with Wait.until rather than asserted at once.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalPlaylistSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A track row's menu in a Tidal album: the favourite item adds the track to the user's favourites
 * on the music-service stand-in and, once the menu is prepared again, removes it; the
 * add-to-playlist item's dialog lists the user's playlists after a new one, and the track goes
 * into the new playlist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalFavouritesTest {

    /**
     * Created in openSignedIn and closed in close, so each test has its own activity.
     */
    private ActivityController<TidalActivity> controller;

    @Before
    public void openSignedIn() throws Exception {
        TidalScreens.start("tidal-secret");
        controller = TidalScreens.open();
    }

    @After
    public void close() {
        TidalScreens.close(controller);
    }

    /**
     * These fields are set only by openTheAlbumsTrackMenu, so a test that reads them before
     * calling it sees null.
     */
    private TidalActivity activity;
    private TidalTrackMenuFragment album;
    private ListItem harbourLights;
    private PopupMenu menu;

    /** Opens an album and the menu of its track Harbour Lights. */
    private void openTheAlbumsTrackMenu() throws Exception {
        activity = controller.get();
        TidalScreens.loaded(TidalScreens.tap(activity, 0));
        // The cast throws ClassCastException if the screen that the second tap reaches is not a
        // TidalTrackMenuFragment.
        album = (TidalTrackMenuFragment) TidalScreens.loaded(TidalScreens.tap(activity, 3));
        // Adapter positions count the list's header views first. With one header, for example, the
        // index is 1 + 1 = 2, which is the second track row after the headers.
        harbourLights = (ListItem) album.getListView().getAdapter().getItem(album.getListView().getHeaderViewsCount() + 1);
        // The popup is anchored to the list but never shown. It only supplies a Menu whose items
        // the fragment's hooks can change.
        menu = new PopupMenu(activity, album.getListView());
        menu.inflate(R.menu.tidal_album_track_list_item_menu);
    }

    @Test
    public void aTracksMenuAddsItToTheFavouritesAndRemovesIt() throws Exception {
        openTheAlbumsTrackMenu();
        MenuItem favourite = menu.getMenu().findItem(R.id.addToFavorites);

        // Preparing the menu is what sets the favourite item's title and enabled state, so the
        // test waits for the item to be enabled before it reads the title. Position 1 is the same
        // row counted without headers.
        album.onPrepareMenu(menu, harbourLights, 1);
        Wait.until(favourite::isEnabled);
        assertEquals(activity.getString(R.string.Tidal_Add_To_Favorite), favourite.getTitle().toString());
        album.onMenuItemClick(menu, favourite, harbourLights, 1);
        // The click takes effect asynchronously, so the test polls the manager until track 402
        // counts as a favourite.
        Wait.until(() -> TidalManager.getInstance().isFavoriteTrack(402));

        // Preparing the menu again switches the title to the remove text. The wait checks the
        // title and the enabled state together, because both are read only after they have
        // changed.
        album.onPrepareMenu(menu, harbourLights, 1);
        Wait.until(() -> favourite.isEnabled() && activity.getString(R.string.Tidal_Remove_From_Favorite).equals(favourite.getTitle().toString()));
        album.onMenuItemClick(menu, favourite, harbourLights, 1);
        Wait.until(() -> !TidalManager.getInstance().isFavoriteTrack(402));
    }

    @Test
    public void aTracksMenuAddsItToANewPlaylist() throws Exception {
        openTheAlbumsTrackMenu();
        MenuItem addToPlaylist = menu.getMenu().findItem(R.id.addToPlaylist);

        // The click opens a dialog. Each poll idles the main looper so the dialog can be posted
        // and shown, and polling goes on until the newest dialog is an AlertDialog with a list
        // view.
        album.onMenuItemClick(menu, addToPlaylist, harbourLights, 1);
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
        });
        ListView playlists = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The user has no playlists yet, so only the new-playlist entry is listed. Clicking that
        // entry opens the name dialog.
        assertEquals(1, playlists.getAdapter().getCount());
        playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, 0);
        // Idling lets the name dialog show before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first text field found under the dialog's decor view is taken as the name field.
        ServiceScreen.fields(name.getWindow().getDecorView()).get(0).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TidalManager tidal = TidalManager.getInstance();
        // Ascending by name, from offset 0 with a limit of 10, is enough to return the single
        // playlist. The wait polls until exactly one playlist exists.
        Wait.until(() -> tidal.searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, 0, 10).getTotalNumberOfItems() == 1);
        Playlist roadTrip = tidal.searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, 0, 10).getPlaylists()[0];
        assertEquals("Road Trip", roadTrip.getTitle());
        // The track is added after the playlist is created, so a second wait polls the new
        // playlist's uuid until it holds one track.
        Wait.until(() -> tidal.getPlaylistTracks(roadTrip.getUuid(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 10).getTotalNumberOfItems() == 1);
        assertEquals("Harbour Lights", tidal.getPlaylistTracks(roadTrip.getUuid(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 10).getTracks()[0].getTitle());
    }
}
