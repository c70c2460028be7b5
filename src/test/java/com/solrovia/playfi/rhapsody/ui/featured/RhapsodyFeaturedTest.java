package com.solrovia.playfi.rhapsody.ui.featured;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void theFeaturedPostsAreListedWithTheirText() throws Exception {
        controller = Robolectric.buildActivity(RhapsodyActivity.class);
        controller.get().setTheme(R.style.Theme_Rhapsody);
        RhapsodyActivity activity = controller.setup().get();
        AbstractListFragment mainMenu = (AbstractListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The main menu's second row is Featured.
        Screens.tap(mainMenu.getListView(), mainMenu.getListView().getHeaderViewsCount() + 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        FeaturedFragment featured = (FeaturedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Wait.until(() -> featured.getItemCount() > 0);

        assertEquals(Arrays.asList("New in Folk", "Pop Picks"), Screens.titles(featured.getListView()));
        ListItem first = (ListItem) featured.getListView().getAdapter().getItem(featured.getListView().getHeaderViewsCount());
        assertEquals("Three new folk albums this week, starting with Field Notes.", String.valueOf(first.getLabel()).trim());
    }
}
