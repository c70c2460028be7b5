package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * IHeartRadioActivity opened as the app's service list opens it (phone state allowed), on a device
 * not yet set up for iHeartRadio, against the stand-in server: the sign-in screen comes first, and the account that
 * signs in there reaches the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioActivityTest {

    private ActivityController<? extends Activity> controller;
    private IHeartRadioActivity activity;

    @Before
    public void open() throws Exception {
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        MusicServiceServer.start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Class<?> screen = ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.IHEARTRADIO);
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
        controller.get().setTheme(R.style.Theme_IHeartRadio);
        activity = (IHeartRadioActivity) controller.setup().get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        IHeartRadioManager2.getInstance().logout();
        MusicServiceServer.stop();
    }

    private Fragment shown(String tag) throws Exception {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theSignInScreenLeadsToTheMainMenu() throws Exception {
        View signIn = shown("LoginFragment").getView();
        ((EditText) signIn.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) signIn.findViewById(R.id.password_edittext)).setText("iheartradio-secret");
        signIn.findViewById(R.id.button1).performClick();

        AbstractListFragment menu = (AbstractListFragment) shown("MainMenuFragment");
        Wait.until(() -> menu.getItemCount() > 0);
        assertEquals(8, menu.getItemCount());
    }

    private AbstractListFragment signedInMenu() throws Exception {
        View signIn = shown("LoginFragment").getView();
        ((EditText) signIn.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) signIn.findViewById(R.id.password_edittext)).setText("iheartradio-secret");
        signIn.findViewById(R.id.button1).performClick();
        AbstractListFragment menu = (AbstractListFragment) shown("MainMenuFragment");
        Wait.until(() -> menu.getItemCount() > 0);
        return menu;
    }

    private AbstractListFragment loaded(String tag) throws Exception {
        AbstractListFragment screen = (AbstractListFragment) shown(tag);
        Wait.until(() -> screen.getItemCount() > 0);
        return screen;
    }

    @Test
    public void podcastsListTheCategoriesAndACategoryItsPodcasts() throws Exception {
        AbstractListFragment menu = signedInMenu();
        Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + 5);

        AbstractListFragment categories = loaded("PodcastsFragment");
        assertEquals(Arrays.asList("Talk", "Science"), Screens.texts(categories));
        Screens.tap(categories.getListView(), categories.getListView().getHeaderViewsCount());
        AbstractListFragment podcasts = loaded("PodcastsContentsFragment");
        assertEquals(Arrays.asList("Morning Commute", "Night Science"), Screens.titles(podcasts.getListView()));
    }

    @Test
    public void liveRadioByGenreListsTheGenresStations() throws Exception {
        AbstractListFragment menu = signedInMenu();
        Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + 3);
        AbstractListFragment liveRadio = loaded("LiveRadioFragment");
        Screens.tap(liveRadio.getListView(), liveRadio.getListView().getHeaderViewsCount() + 2);
        AbstractListFragment genres = loaded("MusicAndEntertainmentFragment");
        Screens.tap(genres.getListView(), genres.getListView().getHeaderViewsCount() + Screens.texts(genres).indexOf("Jazz"));

        assertEquals(Arrays.asList("Kaito Mori FM"), Screens.titles(loaded("GenreContentsFragment").getListView()));
    }

    @Test
    public void aSubmittedSearchIsListedInTheSearchHistory() throws Exception {
        AbstractListFragment menu = signedInMenu();
        Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + 6);
        Fragment first = shown("SearchFragment");
        try {
            ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query)).setQuery("kaito", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.iheartradio.search_fragment"));
            Wait.until(() -> shown("SearchFragment") != first
                    && shown("SearchFragment").getChildFragmentManager().findFragmentByTag("SearchHistoryFragment") != null);
            AbstractListFragment history = (AbstractListFragment) shown("SearchFragment").getChildFragmentManager().findFragmentByTag("SearchHistoryFragment");
            Wait.until(() -> history.getItemCount() > 0);
            assertEquals(Arrays.asList("PREVIOUS SEARCHES", "kaito"), Screens.texts(history));
        } finally {
            IHeartRadioManager2.getInstance().clearSearchHistory();
        }
    }

    @Test
    public void aStationPlayedFromMyStationsIsSavedAsAPresetFromNowPlaying() throws Exception {
        Speakers.connectZone("Kitchen");
        PresetRepository presets = new PresetRepository(activity.getApplication());
        try {
            AbstractListFragment menu = signedInMenu();
            IHeartRadioManager2.getInstance().addForYou("602", "LR");
            Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + 1);
            AbstractListFragment myStations = loaded("MyStationsFragment");
            Wait.until(() -> Screens.titles(myStations.getListView()).contains("Kaito Mori FM"));
            Screens.tap(myStations.getListView(), myStations.getListView().getHeaderViewsCount() + Screens.titles(myStations.getListView()).indexOf("Kaito Mori FM"));
            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

            Fragment nowPlaying = shown("NowPlayingLiveRadioFragment");
            nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_preset));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("iheartradio.SavePresetDialogFragment") != null);
            Wait.until(() -> CompletableFuture.supplyAsync(presets::getAllPresets).get().stream().anyMatch(preset -> "Kaito Mori FM".equals(preset.getName())));
        } finally {
            CompletableFuture.runAsync(() -> PresetRoomDatabase.getDatabase(activity.getApplication()).clearAllTables()).get();
            Speakers.stopPlayback();
            Speakers.release();
        }
    }

    @Test
    public void anArtistFoundInCreateStationStartsItsStationWhichMyStationsThenLists() throws Exception {
        Speakers.connectZone("Kitchen");
        try {
            AbstractListFragment menu = signedInMenu();
            Screens.tap(menu.getListView(), menu.getListView().getHeaderViewsCount() + 4);
            Fragment create = shown("CreateStationFragment");
            ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query)).setQuery("kaito", false);
            Wait.until(() -> create.getChildFragmentManager().findFragmentByTag("PredictiveSearchResultFragment") != null);
            AbstractListFragment predictive = (AbstractListFragment) create.getChildFragmentManager().findFragmentByTag("PredictiveSearchResultFragment");
            Wait.until(() -> predictive.getItemCount() > 0);
            int allArtists = 0;
            while (!(predictive.getItemAt(allArtists).getTag() instanceof StationListFragment.SectionHeader)) {
                allArtists++;
            }
            Screens.tap(predictive.getListView(), predictive.getListView().getHeaderViewsCount() + allArtists);
            AbstractListFragment artists = loaded("MoreSearchResultsFragment");
            Screens.tap(artists.getListView(), artists.getListView().getHeaderViewsCount() + Screens.titles(artists.getListView()).indexOf("Kaito Mori"));

            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
            assertEquals(PlaybackSource.IHEARTRADIO_CUSTOM_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));

            // the station created is one of the user's stations
            shown("NowPlayingCustomRadioFragment");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.iheartradio.my_stations_fragment"));
            AbstractListFragment myStations = loaded("MyStationsFragment");
            Wait.until(() -> Screens.titles(myStations.getListView()).contains("Kaito Mori Radio"));
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }
}
