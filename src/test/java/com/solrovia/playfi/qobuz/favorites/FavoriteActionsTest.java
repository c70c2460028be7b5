/*
 * Signs in to Qobuz against a local music service server and drives FavoriteActions with a
 * Robolectric menu item. The item's title chooses add or remove, and its enabled flag is cleared
 * while a request runs. The test adds a track found by search, reloads the item's state so it
 * offers removal, and removes the track. It then checks that a title matching neither label starts
 * nothing. Each step waits on the session's own favourite check or on the item, because the
 * actions finish asynchronously.
 */
package com.solrovia.playfi.qobuz.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The favourite item of a Qobuz track menu adds the track to the user's favourites on the service
 * and, once the menu is checked again, offers to remove it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteActionsTest {

    /**
     * The shared session that the setup signs in and the teardown signs out.
     */
    private final QobuzSession qobuz = QobuzSession.getInstance();

    @Before
    public void signIn() throws Exception {
        // The server is started before the session is initialized and logged in, and it is stopped
        // only after logout.
        MusicServiceServer.start();
        qobuz.initialize(RuntimeEnvironment.getApplication());
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
    }

    @After
    public void signOut() {
        qobuz.logout();
        MusicServiceServer.stop();
    }

    @Test
    public void theMenuItemAddsAndThenRemovesAFavourite() throws Exception {
        // Uses the first search result, so it relies on the server returning at least one track.
        Track track = qobuz.searchTracks("standard", 10, 0).getItems()[0];
        String id = track.getID();
        // actions of this test's application (the shared ones may hold an earlier test's, which their weak reference loses)
        FavoriteActions favourites = QobuzFactory.getInstance().createFavoriteActions(RuntimeEnvironment.getApplication());
        FeaturedCategory.FavoriteType type = FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS;
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle("Add to Favourites");

        // Adding disables the item while it runs; the test waits for both the service's favourite
        // state and the toast, which names the track.
        favourites.toggleFavorite(item, id, track.getTitle(), type);
        Wait.until(() -> qobuz.isFavorite(id, type) && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(track.getTitle() + " added", ShadowToast.getTextOfLatestToast());
        // The item is still disabled after the add; loading its state below enables it again.
        assertFalse(item.isEnabled());

        // Reads the favourite state from the service and relabels the item; the item becoming
        // enabled is the sign that loading has finished.
        favourites.loadFavoriteState(id, item, type);
        Wait.until(item::isEnabled);
        assertEquals("Remove from Favourites", item.getTitle().toString());

        favourites.toggleFavorite(item, id, track.getTitle(), type);
        // With the item now labelled for removal, the same call removes the favourite.
        Wait.until(() -> !qobuz.isFavorite(id, type));

        // A title that is neither label starts nothing.
        item.setTitle("Share");
        item.setEnabled(true);
        // The item stays enabled and the track stays out of the favourites, which shows that no
        // request was started.
        favourites.toggleFavorite(item, id, track.getTitle(), type);
        assertTrue(item.isEnabled());
        assertFalse(qobuz.isFavorite(id, type));
    }
}
