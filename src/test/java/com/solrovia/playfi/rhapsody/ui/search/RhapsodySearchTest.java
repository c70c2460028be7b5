/*
 * Shows the albums results fragment on its own with a query argument and waits for the first
 * result set. It then changes the query on the same instance and waits until the list holds
 * exactly the new results. Setup starts the server before sign-in, and teardown stops it after
 * sign-out.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Searching Rhapsody against the music-service stand-in: the albums tab of the search results
 * lists the albums that match the query, and a new query replaces them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySearchTest {

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");
    }

    @After
    public void signOut() {
        RhapsodyApi.getInstance().logout();
        MusicServiceServer.stop();
    }

    @Test
    public void theAlbumsMatchingTheQueryAreListed() throws Exception {
        PredictiveAlbumsSearchFragment albums = Screens.show(Screens.withArgument(new PredictiveAlbumsSearchFragment(),
                "com.solrovia.playfi.rhapsody.extra.search_query", "neon"), R.style.Theme_Rhapsody);
        Wait.until(() -> albums.getItemCount() > 0);
        assertEquals(Collections.singletonList("Neon Bloom"), Screens.titles(albums.getListView()));

        // The same fragment instance takes the new query. The wait below ends only when the old
        // album is gone and the new one is the only row, so the list has to be reloaded, not
        // appended to.
        albums.onQueryChanged("field");
        Wait.until(() -> Screens.titles(albums.getListView()).equals(Collections.singletonList("Field Notes")));
    }
}
