package com.solrovia.playfi.rhapsody.ui.featured;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Featured item of the Rhapsody main menu, against the music-service stand-in: it lists the
 * featured posts, each with its text under its title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyFeaturedTest {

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
    public void theFeaturedPostsAreListedWithTheirText() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        AbstractListFragment mainMenu = RhapsodyScreens.shown(activity);

        // The main menu's second row is Featured.
        Screens.tap(mainMenu.getListView(), mainMenu.getListView().getHeaderViewsCount() + 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        FeaturedFragment featured = RhapsodyScreens.shown(activity);
        Wait.until(() -> featured.getItemCount() > 0);

        assertEquals(Arrays.asList("New in Folk", "Pop Picks"), Screens.titles(featured.getListView()));
        ListItem first = (ListItem) featured.getListView().getAdapter().getItem(featured.getListView().getHeaderViewsCount());
        assertEquals("Three new folk albums this week, starting with Field Notes.", String.valueOf(first.getLabel()).trim());
    }
}
