/*
 * Opens RhapsodyActivity signed in to the music-service server the test starts, then walks its
 * list screens by tapping rows. tap finds the fragment in the container and taps the row after the
 * header rows. It then runs the fragment transaction at once and waits until the new fragment has
 * items, so each call returns a screen that has loaded. After each test, teardown takes the
 * activity through pause, stop and destroy, then signs out and stops the server.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.genre.GenreListFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreNewReleasesFragment;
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

import java.util.Arrays;

/**
 * Browsing Rhapsody from its main menu against the music-service stand-in: the genres, and a
 * genre's new releases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyBrowseTest {

    /**
     * Kept so that teardown can drive the activity's lifecycle down to destroy.
     */
    private ActivityController<RhapsodyActivity> controller;
    private RhapsodyActivity activity;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");
        controller = Robolectric.buildActivity(RhapsodyActivity.class);
        // The theme is set before setup, because setup runs onCreate, and onCreate inflates the
        // views with the current theme.
        controller.get().setTheme(R.style.Theme_Rhapsody);
        activity = controller.setup().get();
    }

    @After
    public void signOut() {
        // The screen lets go of its broadcast receivers.
        controller.pause().stop().destroy();
        RhapsodyApi.getInstance().logout();
        MusicServiceServer.stop();
    }

    /** Taps the item row (counted without the header rows) of the screen shown and waits for the screen it opens to list its rows. */
    private AbstractListFragment tap(int position) throws Exception {
        AbstractListFragment shown = (AbstractListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Screens.tap(shown.getListView(), shown.getListView().getHeaderViewsCount() + position);
        // Without this the old fragment would still be in the container, and the lookup below
        // would return the screen that was tapped.
        activity.getSupportFragmentManager().executePendingTransactions();
        AbstractListFragment opened = (AbstractListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // opened is effectively final, so the lambda can read it; the wait ends once at least one
        // item row has been filled.
        Wait.until(() -> opened.getItemCount() > 0);
        return opened;
    }

    @Test
    public void aGenresNewReleasesAreTheAlbumsOfThatGenre() throws Exception {
        // The main menu's fifth item row (position 4) opens the genre list.
        AbstractListFragment genres = tap(4);
        assertEquals(GenreListFragment.class, genres.getClass());
        assertEquals(Arrays.asList("Folk", "Pop"), Screens.titles(genres.getListView()));

        // The first genre row, Folk, opens that genre's screen, and the tap after it takes that
        // screen's fourth row (position 3).
        tap(0);
        AbstractListFragment newReleases = tap(3);

        assertEquals(GenreNewReleasesFragment.class, newReleases.getClass());
        assertEquals(Arrays.asList("Winter Standards", "Field Notes"), Screens.titles(newReleases.getListView()));
    }
}
