/*
 * Exercises Tidal search on a signed-in activity. The helper opens the search screen from the main
 * menu, submits a query and returns the results list, which the search screen adds as a child
 * fragment. The tests compare result titles, where section rows such as ARTISTS, ALBUMS and TRACKS
 * sit between the items. They also follow an artist row to its contents and check the empty state.
 * The last test opens an album from What's New instead and reads its track list.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.artist.ArtistContentsFragment;
import com.solrovia.playfi.tidal.ui.search.SearchFragment;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/**
 * Searching Tidal from its main menu against the music-service stand-in: what is found, an
 * artist found, and a query that finds nothing; an album's tracks from What's New.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalSearchTest {

    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void openSignedIn() throws Exception {
        TidalScreens.start("tidal-secret");
        controller = TidalScreens.open();
        activity = controller.get();
    }

    @After
    public void close() {
        TidalScreens.close(controller);
    }

    /** Opens the search from the main menu's search item and submits the query; @return the results screen */
    private AbstractListFragment search(String query) throws Exception {
        Fragment mainMenu = TidalScreens.shown(activity);
        // The item is delivered straight to the main-menu fragment. The idle afterwards runs the
        // posted main-looper work, so the next shown call returns the SearchFragment.
        mainMenu.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = TidalScreens.shown(activity);
        // onMessage receives the query text. The results fragment appears later, hence the idle
        // and the wait on its tag.
        search.onMessage(query);
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> search.getChildFragmentManager().findFragmentByTag("SearchResultFragment") != null);
        // The results fragment is looked up through the search fragment's child manager, not the
        // activity's.
        return (AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultFragment");
    }

    @Test
    public void aSearchListsWhatItFinds() throws Exception {
        AbstractListFragment results = TidalScreens.loaded(search("paper"));

        assertEquals(Arrays.asList("ALBUMS", "Paper Moons", "TRACKS", "Paper Moon", "Glass Rivers"), Screens.titles(results.getListView()));
    }

    @Test
    public void anArtistFoundShowsTheArtistsAlbumsAndTracks() throws Exception {
        AbstractListFragment results = TidalScreens.loaded(search("static"));
        assertEquals(Arrays.asList("ARTISTS", "Northern Static", "ALBUMS", "Low Frequencies", "TRACKS", "Static Bloom", "Night Transit"),
                Screens.titles(results.getListView()));

        // headers + 1 skips the ARTISTS section row and taps Northern Static.
        Screens.tap(results.getListView(), results.getListView().getHeaderViewsCount() + 1);
        Wait.until(() -> TidalScreens.shown(activity) instanceof ArtistContentsFragment);
        // loaded is applied to the shown fragment so that the artist's rows have arrived before
        // they are read.
        AbstractListFragment artist = TidalScreens.loaded(TidalScreens.shown(activity));

        // the stand-in keeps no album types: the album is listed under each of them after these rows
        assertEquals(Arrays.asList("TRACKS", "Static Bloom", "Night Transit", "ALBUMS", "Low Frequencies"),
                Screens.titles(artist.getListView()).subList(0, 5));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        // loaded is not used for this query; the wait is on the list's empty view being shown
        // instead.
        AbstractListFragment results = search("nothing like this");
        Wait.until(() -> results.getListView().getEmptyView() != null && results.getListView().getEmptyView().isShown());

        // Zero items and the no-results string in the empty view show that the screen reports the
        // empty result, not only that the list stays blank.
        assertEquals(0, results.getItemCount());
        assertEquals(activity.getString(R.string.No_Search_Results_Found), ((TextView) results.getListView().getEmptyView()).getText().toString());
    }

    @Test
    public void anAlbumOfWhatsNewListsItsTracks() throws Exception {
        AbstractListFragment whatsNew = TidalScreens.loaded(TidalScreens.tap(activity, 0));
        // headers + 3 is Tidewater, after MOODS, Jazz Essentials and ALBUMS.
        Screens.tap(whatsNew.getListView(), whatsNew.getListView().getHeaderViewsCount() + 3);
        Wait.until(() -> TidalScreens.shown(activity) instanceof TidalAlbumContentsFragment);
        AbstractListFragment album = TidalScreens.loaded(TidalScreens.shown(activity));

        // Tidewater holds exactly these two tracks, the same two that are queued when one of its
        // tracks plays.
        assertEquals(Arrays.asList("Blue Hour", "Harbour Lights"), Screens.titles(album.getListView()));
    }
}
