/*
 * Opens the Tidal activity signed in and checks what each main-menu row lists. Each test taps a
 * row, waits for its list to load and compares the row titles in order. Every test gets a fresh
 * activity from openSignedIn and hands it to close afterwards. The titles include section rows
 * such as MOODS, ALBUMS and TRACKS between the items, so each expected list mixes headings and
 * names.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.discovery.DiscoveryFragment;
import com.solrovia.playfi.tidal.ui.genres.GenreDetailFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresMainFragment;
import com.solrovia.playfi.tidal.ui.mymusic.MyMusicFragment;
import com.solrovia.playfi.tidal.ui.rising.RisingFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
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
 * Browsing Tidal from its main menu against the music-service stand-in: what's new, rising,
 * discovery, the genres and their playlists, and the user's collection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalBrowseTest {

    /**
     * Built in openSignedIn for each test and passed back to TidalScreens.close afterwards;
     * activity is the instance it created.
     */
    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void openSignedIn() throws Exception {
        // The account's password is passed here. The sign-in tests pass null instead and then see
        // the launch screen, so with this value the activity opens past it.
        TidalScreens.start("tidal-secret");
        controller = TidalScreens.open();
        activity = controller.get();
    }

    @After
    public void close() {
        TidalScreens.close(controller);
    }

    /**
     * Taps a row of the screen shown at the time and waits for the resulting list to finish
     * loading. When called first, that screen is the main menu, whose rows count from 0: row 0
     * opens What's New and row 4 the genres, as the tests assert by class.
     */
    private AbstractListFragment open(int mainMenuRow) throws Exception {
        return TidalScreens.loaded(TidalScreens.tap(activity, mainMenuRow));
    }

    @Test
    public void whatsNewListsTheNewGenresPlaylistsAlbumsAndTracks() throws Exception {
        AbstractListFragment whatsNew = open(0);

        assertEquals(WhatsNewFragment.class, whatsNew.getClass());
        assertEquals(Arrays.asList("MOODS", "Jazz Essentials", "ALBUMS", "Tidewater", "TRACKS", "Blue Hour"), Screens.titles(whatsNew.getListView()));
    }

    @Test
    public void risingShowsTheFirstFeaturedGenresAlbumsAndTracks() throws Exception {
        // Rising and Discovery hold their lists in tabs, so tab picks a tab before the titles are
        // read. Here tab 0 lists the albums Tidewater and Low Frequencies, and tab 1 lists tracks.
        RisingFragment rising = TidalScreens.tap(activity, 1);

        assertEquals(Arrays.asList("Tidewater", "Low Frequencies"), Screens.titles(TidalScreens.tab(rising, 0).getListView()));
        assertEquals(Arrays.asList("Blue Hour", "Harbour Lights", "Static Bloom", "Night Transit"),
                Screens.titles(TidalScreens.tab(rising, 1).getListView()));
    }

    @Test
    public void discoveryShowsTheFirstDiscoveryGenresAlbums() throws Exception {
        DiscoveryFragment discovery = TidalScreens.tap(activity, 2);

        assertEquals(Arrays.asList("Tidewater", "Low Frequencies"), Screens.titles(TidalScreens.tab(discovery, 0).getListView()));
    }

    @Test
    public void aGenreShowsItsPlaylistsAlbumsAndTracks() throws Exception {
        AbstractListFragment genres = open(4);
        assertEquals(GenresMainFragment.class, genres.getClass());
        assertEquals(Arrays.asList("Jazz", "Rock", "New"), Screens.titles(genres.getListView()));

        // This tap acts on the genres list now shown, not on the main menu. Index 1 is Rock in the
        // titles Jazz, Rock, New.
        AbstractListFragment rock = TidalScreens.loaded(TidalScreens.tap(activity, 1));

        assertEquals(GenreDetailFragment.class, rock.getClass());
        assertEquals(Arrays.asList("MOODS", "Late Night Rock", "ALBUMS", "Paper Moons", "TRACKS", "Paper Moon", "Glass Rivers"), Screens.titles(rock.getListView()));
    }

    @Test
    public void myCollectionListsTheFavourites() throws Exception {
        // Album 302 is made a favourite before the screen opens, so My Collection lists it when it
        // loads; it appears as Paper Moons in tab 2.
        TidalManager.getInstance().addFavoriteAlbum(302L);
        MyMusicFragment collection = TidalScreens.tap(activity, 5);

        assertEquals(Arrays.asList("Paper Moons"), Screens.titles(TidalScreens.tab(collection, 2).getListView()));
        // The favourite is kept on the shared TidalManager instance, not in the activity that
        // close tears down, so it is removed here by hand.
        TidalManager.getInstance().removeFavoriteAlbum(302L);
    }
}
