package com.solrovia.playfi.rhapsody.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

/**
 * Searching Rhapsody from the search item of its main menu against the music-service stand-in:
 * the albums tab of the results lists the albums that match the query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySearchScreenTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");
    }

    @After
    public void signOut() {
        controller.pause().stop().destroy();
        RhapsodyApi.getInstance().logout();
        MusicServiceServer.stop();
    }

    @Test
    public void theAlbumsMatchingTheQueryAreListed() throws Exception {
        controller = Robolectric.buildActivity(RhapsodyActivity.class);
        controller.get().setTheme(R.style.Theme_Rhapsody);
        RhapsodyActivity activity = controller.setup().get();
        Fragment mainMenu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        mainMenu.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment2 search = (SearchFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        search.onMessage("neon");
        shadowOf(Looper.getMainLooper()).idle();

        Fragment results = search.getChildFragmentManager().findFragmentByTag("PredictiveSearchResultFragment");
        Wait.until(() -> {
            Fragment albums = results.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
            return albums instanceof AbstractListFragment && ((AbstractListFragment) albums).getItemCount() > 0;
        });
        AbstractListFragment albums = (AbstractListFragment) results.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
        assertEquals(Collections.singletonList("Neon Bloom"), Screens.titles(albums.getListView()));
    }
}
