package com.solrovia.playfi.rhapsody.ui.newreleases;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The New Releases item of the Rhapsody main menu, against the music-service stand-in: it lists
 * the service's new albums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyNewReleasesTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signIn() throws Exception {
        RhapsodyScreens.signIn();
    }

    @After
    public void signOut() {
        RhapsodyScreens.signOut(controller);
    }

    @Test
    public void theNewAlbumsAreListed() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        AbstractListFragment mainMenu = RhapsodyScreens.shown(activity);

        // The main menu's third row is New Releases.
        Screens.tap(mainMenu.getListView(), mainMenu.getListView().getHeaderViewsCount() + 2);
        activity.getSupportFragmentManager().executePendingTransactions();
        NewReleasesFragment newReleases = RhapsodyScreens.shown(activity);
        Wait.until(() -> newReleases.getItemCount() > 0);

        assertEquals(Arrays.asList("Winter Standards", "Neon Bloom", "Field Notes"), Screens.titles(newReleases.getListView()));
    }
}
