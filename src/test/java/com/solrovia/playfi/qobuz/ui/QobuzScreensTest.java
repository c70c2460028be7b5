package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.login.LoginFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchFragment2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/**
 * The Qobuz screen, opened as the app's service list opens it, against the music-service
 * stand-in: signing in (a wrong password is refused; the stand-in's account has no subscription)
 * and the main menu's favourites, playlists, purchases and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzScreensTest {

    private final QobuzSession qobuz = QobuzSession.getInstance();
    private ActivityController<QobuzActivity> controller;
    private QobuzActivity activity;

    @Before
    public void start() throws Exception {
        MusicServiceServer.start();
        Application application = RuntimeEnvironment.getApplication();
        // the app starts its core before any screen opens
        ApplicationSingleton.getInstance().initialize(application);
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AsyncTaskExecutorService.class),
                Robolectric.setupService(AsyncTaskExecutorService.class).onBind(new Intent()));
        qobuz.initialize(application);
        qobuz.logout();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        qobuz.logout();
        MusicServiceServer.stop();
    }

    private void open() {
        @SuppressWarnings("unchecked")
        Class<QobuzActivity> screen = (Class<QobuzActivity>) ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.QOBUZ);
        controller = Robolectric.buildActivity(screen);
        controller.get().setTheme(R.style.Theme_Qobuz);
        activity = controller.setup().get();
    }

    private Fragment shown() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void signIn(String password) {
        open();
        LoginFragment login = (LoginFragment) shown();
        ((EditText) login.getView().findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) login.getView().findViewById(R.id.password_edittext)).setText(password);
        login.getView().findViewById(R.id.button1).performClick();
    }

    /** Taps the main menu's row and waits for the list screen that it opens. */
    private AbstractListFragment tap(int row) throws Exception {
        return (AbstractListFragment) tapTabbed(row);
    }

    @Test
    public void anAccountWithoutASubscriptionIsSignedOutAgain() throws Exception {
        // the stand-in's account carries no subscription credential, which the sign-in checks
        signIn("qobuz-secret");

        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("QobuzAlertDialog") != null);
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("QobuzAlertDialog");
        assertEquals(activity.getString(R.string.Qobuz_Service_Unavailable), alert.getArguments().getString("alert_dialog_message"));
        assertTrue(shown() instanceof LoginFragment);
        assertFalse(qobuz.isSignedIn());
    }

    @Test
    public void theSettingsSignOut() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        openMainMenu();
        AbstractListFragment settings = tap(4);
        Wait.until(() -> settings.getItemCount() > 1);
        Screens.tap(settings.getListView(), settings.getListView().getHeaderViewsCount() + 1);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("QobuzAlertDialog") instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("QobuzAlertDialog")).getDialog() != null);
        AlertDialog confirm = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("QobuzAlertDialog")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> shown() instanceof LoginFragment);
        assertFalse(qobuz.isSignedIn());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        signIn("wrong");

        TextView status = activity.findViewById(R.id.status_text);
        Wait.until(status::isShown);
        assertEquals(activity.getString(R.string.Qobuz_Incorrect_Credentials), status.getText().toString());
        assertTrue(shown() instanceof LoginFragment);
        assertFalse(qobuz.isSignedIn());
    }

    /** @return the list screen of the tab at that index of a tabbed screen, once it lists its rows */
    private static AbstractListFragment tab(Fragment tabbed, int index) throws Exception {
        String tag = "android:switcher:" + R.id.viewpager + ":" + index;
        Wait.until(() -> tabbed.getChildFragmentManager().findFragmentByTag(tag) instanceof AbstractListFragment
                && ((AbstractListFragment) tabbed.getChildFragmentManager().findFragmentByTag(tag)).getItemCount() > 0);
        return (AbstractListFragment) tabbed.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the screen once signed in: it shows the main menu. */
    private void openMainMenu() {
        open();
        assertTrue(shown() instanceof MainMenuFragment);
    }

    @Test
    public void theFavouritesListTheFavouriteTracksAndArtists() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        qobuz.addFavorite("401", FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS);
        qobuz.addFavorite("203", FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
        openMainMenu();

        Fragment favourites = tapTabbed(2);

        assertEquals(Arrays.asList("Autumn Standard"), Screens.titles(tab(favourites, 1).getListView()));
        assertEquals(Arrays.asList("Juno Marsh"), Screens.titles(tab(favourites, 2).getListView()));
    }

    @Test
    public void thePlaylistsListTheUsersOwnPlaylists() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        qobuz.createPlaylist("Sunday", "", false, false, "401,405");
        openMainMenu();

        AbstractListFragment playlists = tap(1);
        Wait.until(() -> playlists.getItemCount() > 0);

        assertEquals(Arrays.asList("Sunday"), Screens.titles(playlists.getListView()));
    }

    @Test
    public void aFavouriteAlbumOpensItsTracksAndATappedTrackPlaysOnTheZone() throws Exception {
        Speakers.connectZone("Kitchen");
        try {
            qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
            qobuz.addFavorite("302", FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
            openMainMenu();
            AbstractListFragment albums = tab(tapTabbed(2), 0);
            Screens.tap(albums.getListView(), albums.getListView().getHeaderViewsCount());

            AbstractListFragment tracks = contents(AlbumContentsFragment.class);
            assertEquals(Arrays.asList("Neon Boulevard", "Pink Static"), Screens.titles(tracks.getListView()));
            Screens.tap(tracks.getListView(), tracks.getListView().getHeaderViewsCount() + 1);
            // an earlier test's track may still be the current one: wait for the tapped one
            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && qobuz.getCurrentTrack() != null
                    && "Pink Static".equals(qobuz.getCurrentTrack().getTitle()));
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }

    @Test
    public void discoverListsTheFeaturedAlbumsAndAnAlbumOpensItsTracks() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        openMainMenu();
        AbstractListFragment discover = tap(0);
        Wait.until(() -> discover.getItemCount() > 0);
        assertTrue(Screens.titles(discover.getListView()).containsAll(Arrays.asList("Winter Standards", "Neon Bloom")));

        Screens.tap(discover.getListView(), discover.getListView().getHeaderViewsCount() + Screens.titles(discover.getListView()).indexOf("Winter Standards"));
        assertEquals(Arrays.asList("Autumn Standard", "Cold Coffee"), Screens.titles(contents(AlbumContentsFragment.class).getListView()));
    }

    @Test
    public void aPlaylistOpensItsTracks() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        qobuz.createPlaylist("Sunday", "", false, false, "401,405");
        openMainMenu();
        AbstractListFragment playlists = tap(1);
        Wait.until(() -> playlists.getItemCount() > 0);
        Screens.tap(playlists.getListView(), playlists.getListView().getHeaderViewsCount());

        assertEquals(Arrays.asList("Autumn Standard", "Salt Road"), Screens.titles(contents(PlaylistContentsFragment.class).getListView()));
    }

    /** @return the contents screen shown on top, once it lists its tracks */
    private AbstractListFragment contents(Class<? extends AbstractListFragment> screen) throws Exception {
        Wait.until(() -> screen.isInstance(shown()) && ((AbstractListFragment) shown()).getItemCount() > 0);
        return (AbstractListFragment) shown();
    }

    @Test
    public void thePurchasesListThePurchasedAlbums() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        qobuz.addFavorite("302", FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
        openMainMenu();

        Fragment purchases = tapTabbed(3);

        assertEquals(Arrays.asList("Neon Bloom"), Screens.titles(tab(purchases, 0).getListView()));
    }

    @Test
    public void aSearchFromTheMainMenuListsWhatItFinds() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        openMainMenu();
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment2 search = (SearchFragment2) shown();

        search.onMessage("neon");
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> search.getChildFragmentManager().findFragmentByTag("SearchResultsFragment") != null);
        AbstractListFragment results = (AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultsFragment");
        Wait.until(() -> results.getItemCount() > 0);

        assertTrue(Screens.titles(results.getListView()).containsAll(Arrays.asList("Neon Bloom", "Neon Boulevard")));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        openMainMenu();
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment2 search = (SearchFragment2) shown();

        search.onMessage("zzzz");
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> search.getChildFragmentManager().findFragmentByTag("SearchResultsFragment") != null);
        AbstractListFragment results = (AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultsFragment");
        Wait.until(() -> results.getListView().getEmptyView() instanceof TextView && results.getListView().getEmptyView().isShown());

        assertEquals(0, results.getItemCount());
        assertEquals(activity.getString(R.string.No_Results_Found_For_Your_Search), ((TextView) results.getListView().getEmptyView()).getText().toString());
    }

    /** Taps the main menu's row and waits for the tabbed screen that it opens. */
    private Fragment tapTabbed(int row) throws Exception {
        AbstractListFragment menu = (AbstractListFragment) shown();
        Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + row);
        Wait.until(() -> shown() != menu);
        return shown();
    }
}
