package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static com.solrovia.playfi.testing.ServiceScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.ui.search.AutoCompleteSearchResultFragment;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Pandora screens as PandoraActivity joins them, opened signed in as the app's service list
 * opens it, against the stand-in server and speakers: a saved station plays from the station
 * list and its track is bookmarked, variety added to a station (as its menu asks) is confirmed, a genre
 * lists its stations, and a search result played from Create Station makes the station that plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PandoraActivityTest {

    private ActivityController<? extends Activity> controller;
    private PandoraActivity activity;

    @Before
    public void signIn() throws Exception {
        ServiceScreens.prepare();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the device's linked account
        System.setProperty("playfi.pandora.user", "listener@example.com");
        System.setProperty("playfi.pandora.password", "pandora-secret");
        UserSettings.getInstance().login();
    }

    @After
    public void close() throws Exception {
        UserSettings.getInstance().logout();
        System.clearProperty("playfi.pandora.user");
        System.clearProperty("playfi.pandora.password");
        ServiceScreens.close(controller);
    }

    private void open() {
        controller = ServiceScreens.open(ApplicationSingleton.ServiceType.PANDORA, R.style.Theme_Pandora);
        activity = (PandoraActivity) controller.get();
    }

    private AbstractListFragment loaded(String tag) throws Exception {
        return ServiceScreens.loaded(activity, tag);
    }

    /** Taps the button on the screen shown to an account without stations. */
    private void noSavedStations(int button) throws Exception {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("NoSavedStationsFragment") instanceof NoSavedStationsFragment
                && activity.findViewById(button) != null);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playsOnTheZone(String station) throws Exception {
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && UserSettings.getInstance().getCurrentStation() != null);
        assertEquals(PlaybackSource.PANDORA_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(station, UserSettings.getInstance().getCurrentStation().getName());
    }

    @Test
    public void aSavedStationPlaysFromTheStationList() throws Exception {
        UserSettings.getInstance().createStation(UserSettings.getInstance().getGenreStations("Jazz").getStations()[0]);
        open();

        tap(loaded("StationsListFragment"), "Jazz Radio");

        playsOnTheZone("Jazz Radio");
    }

    @Test
    public void thePlayingTrackIsBookmarked() throws Exception {
        UserSettings.getInstance().createStation(UserSettings.getInstance().getGenreStations("Jazz").getStations()[0]);
        open();
        tap(loaded("StationsListFragment"), "Jazz Radio");
        playsOnTheZone("Jazz Radio");
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("NowPlayingStationsFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.action_bookmark);

        String title = UserSettings.getInstance().getCurrentTrack().getTitle();
        Wait.until(() -> String.format(activity.getString(R.string.Track_BookMarked), title).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void varietyAddedToAStationIsConfirmed() throws Exception {
        UserSettings.getInstance().createStation(UserSettings.getInstance().getGenreStations("Jazz").getStations()[0]);
        open();
        PandoraStation station = (PandoraStation) loaded("StationsListFragment").getItemAt(0).getData();
        // what the station row's Add Variety menu item sends
        Intent addVariety = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
        addVariety.putExtra("com.solrovia.playfi.pandora.extra.add_variety", true);
        addVariety.putExtra("com.solrovia.playfi.pandora.extra.station_token", station.getStationToken());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(addVariety);
        AbstractListFragment results = searchResults("Mira");

        tap(results, "Mira Calloway");

        String confirmation = activity.getString(R.string.Pandora_Variety_Added);
        Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.isShowing()
                && shown.findViewById(android.R.id.message) instanceof TextView
                && confirmation.contentEquals(((TextView) shown.findViewById(android.R.id.message)).getText())));
    }

    /** Types the query into Create Station's search field and waits for its results. */
    private AbstractListFragment searchResults(String text) throws Exception {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("CreateStationFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("CreateStationFragment");
        SearchView query = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
        query.setQuery(text, false);
        Wait.until(() -> search.getChildFragmentManager().getFragments().stream().anyMatch(AutoCompleteSearchResultFragment.class::isInstance));
        AbstractListFragment results = (AbstractListFragment) search.getChildFragmentManager().getFragments().stream()
                .filter(AutoCompleteSearchResultFragment.class::isInstance).findFirst().get();
        Wait.until(() -> results.getItemCount() > 0);
        return results;
    }

    @Test
    public void aGenreListsItsStations() throws Exception {
        open();
        noSavedStations(R.id.menu_browse_genres);
        tap(loaded("BrowseGenresFragment"), "Jazz");

        assertEquals("Jazz Radio", Screens.titles(loaded("GenreStationsFragment").getListView()).get(0));
    }

    @Test
    public void aSearchResultPlayedFromCreateStationMakesTheStation() throws Exception {
        open();
        noSavedStations(R.id.menu_create_station);
        AbstractListFragment results = searchResults("Harbour");

        tap(results, "The Blue Harbour FM");

        playsOnTheZone("The Blue Harbour FM");
    }
}
