/*
 * Manages a user playlist from its row menu in My Collection. Setup creates the playlist Road Trip
 * on TidalManager before the activity opens. It then opens My Collection's first tab and checks
 * that only that playlist is listed. The choose helper triggers a row-menu item and returns the
 * dialog it raises. Each test answers that dialog, then waits for both the service's playlists and
 * the screen to show the rename or the removal.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalPlaylistSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The user's own playlists in My Collection: a row's menu renames the playlist and deletes it on
 * the music-service stand-in, and the list shows the change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalOwnPlaylistsTest {

    private ActivityController<TidalActivity> controller;
    private AbstractListFragment own;

    @Before
    public void openTheOwnPlaylists() throws Exception {
        TidalScreens.start("tidal-secret");
        // Created before the activity opens, so the collection already holds it when it first
        // loads.
        TidalManager.getInstance().createPlaylist("Road Trip");
        controller = TidalScreens.open();
        // Main-menu row 5 is My Collection, and its tab 0 holds the user's own playlists.
        own = TidalScreens.tab(TidalScreens.tap(controller.get(), 5), 0);
        assertEquals(Collections.singletonList("Road Trip"), Screens.titles(own.getListView()));
    }

    @After
    public void close() {
        TidalScreens.close(controller);
    }

    /** Opens the first row's menu, chooses the item and answers its dialog. */
    private AlertDialog choose(int item) throws Exception {
        ListView rows = own.getListView();
        // Builds the view of the first data row, just past any header views, and clicks its menu
        // button.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.context_menu).performClick();
        // The menu is reached through the adapter's private popupMenu field, which the click above
        // is relied on to fill. The item is then run through performIdentifierAction with no
        // flags.
        Field popup = GenericListAdapter.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(rows.getAdapter())).getMenu().performIdentifierAction(item, 0);
        // Runs the posted main-looper work so that the item's dialog exists before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Playlist[] onTheService() throws Exception {
        // The first ten playlists by name, ascending, are enough because setup creates only one.
        Playlist[] own = TidalManager.getInstance().searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, 0, 10).getPlaylists();
        // A null array becomes an empty one, so the callers' length checks hold either way.
        return own != null ? own : new Playlist[0];
    }

    @Test
    public void aPlaylistIsRenamedFromItsMenu() throws Exception {
        AlertDialog name = choose(R.id.renamePlaylist);
        // The rename dialog's first text field is prefilled with the current name, Road Trip.
        EditText field = ServiceScreen.fields(name.getWindow().getDecorView()).get(0);
        assertEquals("Road Trip", field.getText().toString());
        field.setText("Long Drive");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits on the service first and then on the list, so a passing test shows that the rename
        // reached both.
        Wait.until(() -> onTheService().length == 1 && onTheService()[0].getTitle().equals("Long Drive"));
        Wait.until(() -> Collections.singletonList("Long Drive").equals(Screens.titles(own.getListView())));
    }

    @Test
    public void aPlaylistIsDeletedFromItsMenu() throws Exception {
        choose(R.id.deletePlaylist).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> onTheService().length == 0);
        // An item count of 0 shows that the deleted playlist left the list, not only the service.
        Wait.until(() -> own.getItemCount() == 0);
    }
}
