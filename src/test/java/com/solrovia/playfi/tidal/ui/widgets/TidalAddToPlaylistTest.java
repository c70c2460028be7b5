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
 * The add-to-playlist item of a track row's menu in a Tidal album: the dialog lists the user's
 * playlists after a new one, and the track goes into the new playlist on the music-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalAddToPlaylistTest {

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

    @Test
    public void aTracksMenuAddsItToANewPlaylist() throws Exception {
        TidalActivity activity = controller.get();
        TidalScreens.loaded(TidalScreens.tap(activity, 0));
        TidalTrackMenuFragment album = (TidalTrackMenuFragment) TidalScreens.loaded(TidalScreens.tap(activity, 3));
        ListItem harbourLights = (ListItem) album.getListView().getAdapter().getItem(album.getListView().getHeaderViewsCount() + 1);
        PopupMenu menu = new PopupMenu(activity, album.getListView());
        menu.inflate(R.menu.tidal_album_track_list_item_menu);
        MenuItem addToPlaylist = menu.getMenu().findItem(R.id.addToPlaylist);

        album.onMenuItemClick(menu, addToPlaylist, harbourLights, 1);
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
        });
        ListView playlists = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, playlists.getAdapter().getCount());
        playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ServiceScreen.fields(name.getWindow().getDecorView()).get(0).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TidalManager tidal = TidalManager.getInstance();
        Wait.until(() -> tidal.searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, 0, 10).getTotalNumberOfItems() == 1);
        Playlist roadTrip = tidal.searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, 0, 10).getPlaylists()[0];
        assertEquals("Road Trip", roadTrip.getTitle());
        Wait.until(() -> tidal.getPlaylistTracks(roadTrip.getUuid(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 10).getTotalNumberOfItems() == 1);
        assertEquals("Harbour Lights", tidal.getPlaylistTracks(roadTrip.getUuid(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 10).getTracks()[0].getTitle());
    }
}
