/*
 * Builds QQMusicActivity with Robolectric against the local music-service server and walks its
 * screens by fragment tag: signing in to My Music, the music library from a category to an
 * artist's songs, and a search. The test passes the account through the system properties
 * playfi.qqmusic.user, set in setup, and playfi.qqmusic.password, set by signIn before the sign-in
 * button is tapped. Teardown destroys the activity, logs out and clears both properties. Screens
 * load off the main thread, so the helpers wait for a tagged fragment to appear or for a list to
 * reach an exact row count, and they idle the main looper where results are posted back to it.
 */
package com.solrovia.playfi.qqmusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.musiclibrary.CategoryByFragment;
import com.solrovia.playfi.qqmusic.ui.mymusic.MyMusicFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The QQ Music screens as QQMusicActivity joins them, against the music-service stand-in: signing
 * in opens My Music with the account's stations (a wrong password keeps the sign-in screen), the
 * music library leads from a category to its artists and an artist's songs, and a search lists the
 * songs found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQMusicActivityTest {

    private ActivityController<QQMusicActivity> controller;
    private QQMusicActivity activity;

    @Before
    public void start() throws Exception {
        // as the app does at its start (the screens' master volume footer reads the zone's name from it)
        com.solrovia.playfi.ApplicationSingleton.getInstance().initialize(RuntimeEnvironment.getApplication());
        MusicServiceServer.start();
        Screens.bindLoaderService();
        System.setProperty("playfi.qqmusic.user", "listener@example.com");
        controller = Robolectric.buildActivity(QQMusicActivity.class);
        // The theme is set on the controller's activity before setup creates it, so its views are
        // inflated with the QQ Music theme.
        controller.get().setTheme(R.style.Theme_QQMusic);
        activity = controller.setup().get();
    }

    @After
    public void stop() {
        // The activity runs through pause, stop and destroy in lifecycle order before the logout
        // and the clearing of the properties.
        controller.pause().stop().destroy();
        QQMusicManager.getInstance().logout();
        System.clearProperty("playfi.qqmusic.user");
        System.clearProperty("playfi.qqmusic.password");
        MusicServiceServer.stop();
    }

    private Fragment top(String tag) throws Exception {
        // A tapped row's fragment is added later, so the lookup polls until the tag appears.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(AbstractListFragment screen, int row) {
        ListView list = screen.getListView();
        // ListView positions count header views first, so data row 0 sits at
        // getHeaderViewsCount().
        Screens.tap(list, list.getHeaderViewsCount() + row);
    }

    private static <F extends AbstractListFragment> F loaded(F screen, int rows) throws Exception {
        try {
            // Waits for an exact count rather than any rows, so a partly loaded list does not
            // pass; on timeout the error reports the row count seen and the latest toast.
            Wait.until(() -> screen.getItemCount() == rows);
        } catch (AssertionError e) {
            throw new AssertionError(screen.getItemCount() + " rows, toast " + ShadowToast.getTextOfLatestToast(), e);
        }
        return screen;
    }

    /** Opens My Music from the main menu and signs in on the sign-in screen that it shows. */
    private void signIn(String password) throws Exception {
        System.setProperty("playfi.qqmusic.password", password);
        // Row 0 of the main menu is My Music, which shows the sign-in fragment while nobody is
        // signed in.
        tap((AbstractListFragment) top("MainMenuFragment"), 0);
        top("LoginFragment").requireView().findViewById(R.id.sign_in_button).performClick();
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and then builds QQMusicLoginAuthActivity itself from the same intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQMusicLoginAuthActivity.class.getName(), started.getComponent().getClassName());
        QQMusicLoginAuthActivity signInScreen = Robolectric.buildActivity(QQMusicLoginAuthActivity.class, started).setup().get();
        // the sign-in runs in the background and reports on the main thread
        Wait.until(signInScreen::isFinishing);
        // Idling runs what the sign-in posted back to the main thread, such as the fragment change
        // or the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signingInOpensMyMusicWithTheAccountsStations() throws Exception {
        signIn("qqmusic-secret");

        assertTrue(QQMusicManager.getInstance().isLoggedIn());
        // My Music is expected to list exactly the account's two stations, in this order.
        MyMusicFragment myMusic = loaded((MyMusicFragment) top("MyMusicFragment"), 2);
        assertEquals(Arrays.asList("My Favourites", "Late Night Mix"), Screens.titles(myMusic.getListView()));
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreen() throws Exception {
        signIn("wrong");

        assertFalse(QQMusicManager.getInstance().isLoggedIn());
        // A failed sign-in shows this toast and leaves LoginFragment as the newest back-stack
        // entry.
        assertEquals("Could not sign in to QQ Music.", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginFragment", topName());
    }

    private String topName() {
        int count = activity.getSupportFragmentManager().getBackStackEntryCount();
        // The newest back-stack entry is at index count - 1, so callers need at least one entry on
        // the stack.
        return activity.getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
    }

    @Test
    public void theMusicLibraryLeadsFromACategoryToAnArtistsSongs() throws Exception {
        // Row 2 of the main menu is the music library, whose category screen is expected to list
        // ten categories.
        tap((AbstractListFragment) top("MainMenuFragment"), 2);
        AbstractListFragment categories = loaded((AbstractListFragment) top("CategoryFragment"), 10);
        tap(categories, 0);

        CategoryByFragment categoryBy = (CategoryByFragment) top("CategoryByFragment");
        View content = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 1080 by 1920 pixels, so the screen's
        // views have a size before the test waits for the child list.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        Wait.until(() -> !categoryBy.getChildFragmentManager().getFragments().isEmpty());
        // The first child fragment is the artist list, expected to hold three artists.
        AbstractListFragment artists = loaded((AbstractListFragment) categoryBy.getChildFragmentManager().getFragments().get(0), 3);
        assertEquals("Copper Lanterns", Screens.titles(artists.getListView()).get(0));
        tap(artists, 0);

        // Tapping the first artist opens its songs under the ArtistTracksFragment tag.
        AbstractListFragment songs = loaded((AbstractListFragment) top("ArtistTracksFragment"), 2);
        assertEquals(Arrays.asList("Slow Burn", "Lantern Dance"), Screens.titles(songs.getListView()));
    }

    @Test
    public void aSearchListsTheSongsFound() throws Exception {
        // The search screen is opened by a local broadcast of its action, not by a tap.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.qqmusic.search_fragment"));
        Fragment search = top("SearchFragment");
        shadowOf(Looper.getMainLooper()).idle();

        // The query field lives in the action bar's custom view, not in the search fragment's own
        // layout.
        SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
        // Passing true submits the query as if the user pressed search; idling then lets the
        // result fragment be added.
        searchView.setQuery("lantern", true);
        shadowOf(Looper.getMainLooper()).idle();

        Wait.until(() -> search.getChildFragmentManager().findFragmentByTag("SearchResultFragment") != null);
        AbstractListFragment results = loaded((AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultFragment"), 2);
        assertEquals(Arrays.asList("Slow Burn", "Lantern Dance"), Screens.titles(results.getListView()));
    }
}
