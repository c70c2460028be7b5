/*
 * Drives SiriusXmActivity, opened through the class that ApplicationSingleton maps to the SIRIUSXM
 * service type, against MusicServiceServer. The session is reset before and after each test. Tests
 * sign in through the form, then navigate with menu clicks and list taps. They read results from
 * the AbstractListFragment in fragment_container or, through listed, from anywhere in the nested
 * fragment tree. Every navigation step waits with Wait.until until the target fragment holds rows,
 * so assertions never see an empty list. The helpers build on each other: talkChannels calls
 * signedIn, which calls signIn, and loaded waits for each screen.
 */
package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.channels.ChannelCategoriesFragment;
import com.solrovia.playfi.siriusxm.channels.ChannelsListFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoriteChannelsFragment;
import com.solrovia.playfi.siriusxm.featured.CategoryShowsFragment;
import com.solrovia.playfi.siriusxm.featured.FeaturedFragment;
import com.solrovia.playfi.siriusxm.featured.RecommendedChannelsFragment;
import com.solrovia.playfi.siriusxm.featured.RecommendedShowsFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByGenreFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsMenuFragment;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SiriusXmActivity opened as the app's service list opens it, without a session, against the
 * stand-in server: the account signs in and the featured screen follows; the channels menu lists
 * the categories and a category its channels; a wrong password keeps the form and says the
 * credentials are invalid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiriusXmActivityTest {

    private ActivityController<? extends Activity> controller;
    private SiriusXmActivity activity;

    @Before
    public void open() throws Exception {
        MusicServiceServer.start();
        // Reset before building the screen, so it opens without a session and shows the sign-in
        // form that signIn fills.
        SiriusXmManager.getInstance().resetSession();
        // The class is looked up the way the service list does. asSubclass throws
        // ClassCastException if the mapped class is not an Activity, and the cast below throws if
        // it is not SiriusXmActivity.
        Class<?> screen = ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.SIRIUSXM);
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
        activity = (SiriusXmActivity) controller.setup().get();
    }

    @After
    public void close() {
        // Tears the screen down before clearing the session and stopping the server it talks to.
        controller.pause().stop().destroy();
        SiriusXmManager.getInstance().resetSession();
        MusicServiceServer.stop();
    }

    /**
     * Fills both form fields and clicks sign in without waiting. Callers wait on the outcome
     * themselves: the Featured fragment, or a toast.
     */
    private void signIn(String password) {
        ((EditText) activity.findViewById(R.id.siriusxm_username)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.siriusxm_password)).setText(password);
        activity.findViewById(R.id.siriusxm_sign_in).performClick();
    }

    @Test
    public void theAccountSignsInAndTheFeaturedScreenRecommendsChannelsAndShows() throws Exception {
        signedIn();
        // Once the form is replaced, the sign-in button is no longer in the view tree, so
        // findViewById returns null.
        assertNull(activity.findViewById(R.id.siriusxm_sign_in));
        assertNotNull(SiriusXmManager.getInstance().getUserId());

        // what it recommends: the channels and the shows
        assertEquals(Arrays.asList("Rock Channel", "Classical Channel"), Screens.titles(listed(activity.getSupportFragmentManager(), RecommendedChannelsFragment.class).getListView()));
        assertEquals(Arrays.asList("Morning Commute", "The Garden Hour", "Night Science"),
                Screens.titles(listed(activity.getSupportFragmentManager(), RecommendedShowsFragment.class).getListView()));
    }

    /** @return the list of that class anywhere on the screen, once it has its rows */
    private static AbstractListFragment listed(FragmentManager fragments, Class<? extends AbstractListFragment> screen) throws Exception {
        // Polls until a populated match exists, then searches once more to return it.
        Wait.until(() -> find(fragments, screen) != null);
        return find(fragments, screen);
    }

    /**
     * Depth-first search. A fragment of the requested class is a candidate itself. Any other
     * fragment is searched through its child FragmentManager only when isAdded holds, since
     * getChildFragmentManager throws for a fragment with no host. A candidate counts only once it
     * has a view and at least one item, so a list still loading is passed over and the loop moves
     * on. With no match, the result is null.
     */
    private static AbstractListFragment find(FragmentManager fragments, Class<? extends AbstractListFragment> screen) {
        for (Fragment fragment : fragments.getFragments()) {
            AbstractListFragment found = screen.isInstance(fragment) ? (AbstractListFragment) fragment
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), screen) : null;
            if (found != null && found.getView() != null && found.getItemCount() > 0) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aChannelCategoryListsItsChannels() throws Exception {
        AbstractListFragment channels = talkChannels();
        assertEquals(Arrays.asList("Rock Channel", "Classical Channel"), Screens.titles(channels.getListView()));
    }

    @Test
    public void aShowGenreListsItsShows() throws Exception {
        signedIn();
        // clickMenuItem runs the activity's options-item handling for this id, which the wait
        // below expects to put ShowsMenuFragment in fragment_container.
        shadowOf(activity).clickMenuItem(R.id.siriusxm_menu_shows);
        AbstractListFragment menu = loaded(ShowsMenuFragment.class);
        // Header count plus 3 picks the fourth data row. ShowsMenuFragmentTest shows that this row
        // asks for the shows-by-genre screen.
        Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + 3);

        // the genres of the shows, without the favourite channels
        AbstractListFragment genres = loaded(ShowsByGenreFragment.class);
        assertEquals(Arrays.asList("Rock", "Classical"), Screens.titles(genres.getListView()));
        // The first data row, Rock, opens its shows.
        Screens.tap(genres.getListView(), genres.getListView().getHeaderViewsCount());

        AbstractListFragment shows = loaded(CategoryShowsFragment.class);
        assertEquals(Arrays.asList("Morning Commute"), Screens.titles(shows.getListView()));
    }

    @Test
    public void aChannelTappedInItsCategoryPlaysOnTheZone() throws Exception {
        // Speakers are connected before the tap so zone 0 has a device to play on. The finally
        // block stops and releases them even when an assertion fails, so no playback carries into
        // later tests.
        Speakers.connectZone("Kitchen");
        try {
            AbstractListFragment channels = talkChannels();
            // Taps the first channel row, which the other test shows is Rock Channel.
            Screens.tap(channels.getListView(), channels.getListView().getHeaderViewsCount());

            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
            assertEquals(PlaybackSource.SIRIUSXM_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }

    @Test
    public void aChannelAddedFromItsMenuBecomesAFavouriteThatTheFavouritesTabLists() throws Exception {
        AbstractListFragment channels = talkChannels();
        int row = channels.getListView().getHeaderViewsCount();
        // Snapshot of the dialogs shown so far. The add-favourite dialog is then any showing
        // AlertDialog that is absent from it.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Builds the first channel row through the adapter and clicks its context_menu button. The
        // wait below expects this click to open a new AlertDialog.
        channels.getListView().getAdapter().getView(row, null, channels.getListView()).findViewById(R.id.context_menu).performClick();
        // the add-favourite dialog: a new one (a screen left by an earlier test may show its own dialogs meanwhile)
        Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing() && !before.contains(d)));
        // reduce((a, b) -> b) keeps the last matching dialog, the most recently shown new one. get
        // would throw on none, but the wait above has already seen one.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing() && !before.contains(d)).reduce((a, b) -> b)
                .map(d -> ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).get().performClick();

        // The channel favourites reach a length of 1 only once the add has gone through.
        Wait.until(() -> SiriusXmManager.getInstance().getFavorites("channel").getChannels().length == 1);
        assertEquals("Rock Channel", SiriusXmManager.getInstance().getFavorites("channel").getChannels()[0].getName());

        // the favourites' Channels tab lists it
        shadowOf(activity).clickMenuItem(R.id.siriusxm_menu_favorites);
        assertEquals(Arrays.asList("Rock Channel"), Screens.titles(listed(activity.getSupportFragmentManager(), FavoriteChannelsFragment.class).getListView()));
    }

    /** Signs in and waits for the Featured screen that follows. */
    private void signedIn() throws Exception {
        signIn("siriusxm-secret");
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FeaturedFragment);
    }

    /** Signed in, the Channels menu's Talk category: its channels, once listed. */
    private AbstractListFragment talkChannels() throws Exception {
        signedIn();
        shadowOf(activity).clickMenuItem(R.id.siriusxm_menu_channels);
        AbstractListFragment categories = loaded(ChannelCategoriesFragment.class);
        // indexOf finds Talk among the shown titles, and the header count turns that into a list
        // position. For example, with 1 header and Talk third, the tapped position is 1 + 2 = 3.
        Screens.tap(categories.getListView(), categories.getListView().getHeaderViewsCount() + Screens.titles(categories.getListView()).indexOf("Talk"));
        return loaded(ChannelsListFragment.class);
    }

    private AbstractListFragment loaded(Class<? extends AbstractListFragment> screen) throws Exception {
        // Looks only at the container's current fragment, not the whole tree. A previous screen
        // still in the container therefore fails the class check, and a new screen with no rows
        // fails the count check.
        Wait.until(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                && ((AbstractListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getItemCount() > 0);
        return (AbstractListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aWrongPasswordKeepsTheFormAndSaysTheCredentialsAreInvalid() throws Exception {
        signIn("wrong");

        // The latest toast text stays null until some toast is shown, so the wait ends at the
        // first toast.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.SiriusXm_Invalid_Credentials), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.siriusxm_sign_in));
        // isLoggedIn being false confirms that the failed attempt left no session.
        assertFalse(SiriusXmManager.getInstance().isLoggedIn());
    }
}
