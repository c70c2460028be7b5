package com.solrovia.playfi.tidal.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalManager;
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

/**
 * The favourite item of a track row's menu in a Tidal album adds the track to the user's
 * favourites on the music-service stand-in and, once the menu is prepared again, removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalFavouritesTest {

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
    public void aTracksMenuAddsItToTheFavouritesAndRemovesIt() throws Exception {
        TidalActivity activity = controller.get();
        TidalScreens.loaded(TidalScreens.tap(activity, 0));
        TidalTrackMenuFragment album = (TidalTrackMenuFragment) TidalScreens.loaded(TidalScreens.tap(activity, 3));
        ListItem harbourLights = (ListItem) album.getListView().getAdapter().getItem(album.getListView().getHeaderViewsCount() + 1);
        PopupMenu menu = new PopupMenu(activity, album.getListView());
        menu.inflate(R.menu.tidal_album_track_list_item_menu);
        MenuItem favourite = menu.getMenu().findItem(R.id.addToFavorites);

        album.onPrepareMenu(menu, harbourLights, 1);
        Wait.until(favourite::isEnabled);
        assertEquals(activity.getString(R.string.Tidal_Add_To_Favorite), favourite.getTitle().toString());
        album.onMenuItemClick(menu, favourite, harbourLights, 1);
        Wait.until(() -> TidalManager.getInstance().isFavoriteTrack(402));

        album.onPrepareMenu(menu, harbourLights, 1);
        Wait.until(() -> favourite.isEnabled() && activity.getString(R.string.Tidal_Remove_From_Favorite).equals(favourite.getTitle().toString()));
        album.onMenuItemClick(menu, favourite, harbourLights, 1);
        Wait.until(() -> !TidalManager.getInstance().isFavoriteTrack(402));
    }
}
