/*
 * Checks that the library screens list the signed-in account's artists, albums and playlists in
 * the order the local MusicServiceServer gives them. Before each test, setup starts the server,
 * signs in and refreshes the library on the manager, so the screens opened afterwards find a
 * loaded library. After each test, teardown signs out and stops the server. open builds a themed
 * activity, shown polls until a fragment of a wanted type has its list adapter, and names turns
 * each adapter row into its display text so a whole list can be compared at once.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My library and the playlists of the signed-in account, from the music-service stand-in's
 * catalogue: the artists and albums tabs, and the playlists screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayMusicLibraryTest {

    /**
     * The manager comes from getInstance rather than being built per test, so the logout in
     * signOut is what keeps one test's sign-in from carrying into the next.
     */
    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();

    @Before
    public void signIn() throws Exception {
        // The server is started first so that the sign-in and library refresh below have a server
        // to answer them.
        MusicServiceServer.start();
        manager.login("listener@example.com", "googleplaymusic-secret");
        manager.refreshLibrary();
    }

    @After
    public void signOut() throws Exception {
        manager.logout();
        MusicServiceServer.stop();
    }

    private static <A extends AppCompatActivity> A open(Class<A> screen) {
        ActivityController<A> controller = Robolectric.buildActivity(screen);
        // The theme is set on the activity before setup runs onCreate, because Android needs a
        // theme set before the layout is inflated and the screen's views read their attributes
        // from it.
        controller.get().setTheme(R.style.Theme_Brandable);
        return controller.setup().get();
    }

    /**
     * Polls with Wait.until for a fragment of the given type whose list adapter is set, and
     * returns it; checking the adapter matters because a fragment can be attached before its list
     * data is in place.
     */
    private static <F extends ListFragment> F shown(AppCompatActivity activity, Class<F> type) throws Exception {
        List<F> found = new ArrayList<>();
        Wait.until(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && ((ListFragment) fragment).getListAdapter() != null) {
                    // found is a list only because a lambda cannot assign a local variable; the
                    // lambda returns as soon as it adds a match.
                    found.add(type.cast(fragment));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /**
     * Maps each row to text by its runtime type: an artist gives its name, an album its title,
     * anything else is cast to a playlist for its name, so a row of another type would end in a
     * ClassCastException.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof GooglePlayArtist ? ((GooglePlayArtist) item).getArtistName()
                    : item instanceof GooglePlayAlbum ? ((GooglePlayAlbum) item).getAlbumTitle()
                    : ((GooglePlayPlaylist) item).getPlaylistName());
        }
        return names;
    }

    @Test
    public void myLibraryShowsTheArtistsAndAlbums() throws Exception {
        GooglePlayMyLibraryFragmentActivity library = open(GooglePlayMyLibraryFragmentActivity.class);

        // The expected lists are in adapter order, not sorted, so this also checks that each tab
        // keeps the order the library gives it.
        assertEquals(Arrays.asList("Kaito Mori", "Lumen Drift", "Rosa Feld Quartet"),
                names(shown(library, GooglePlayMusicArtistsListFragment.class).getListAdapter()));
        assertEquals(Arrays.asList("Kyoto Rain", "Afterglow", "Chamber Light"),
                names(shown(library, GooglePlayAlbumsListFragment.class).getListAdapter()));
    }

    @Test
    public void thePlaylistsScreenShowsThePlaylists() throws Exception {
        GooglePlayPlaylistListFragmentActivity playlists = open(GooglePlayPlaylistListFragmentActivity.class);

        assertEquals(Arrays.asList("Soul Essentials", "Late Night Jazz"),
                names(shown(playlists, GooglePlayPlaylistListFragment.class).getListAdapter()));
    }
}
