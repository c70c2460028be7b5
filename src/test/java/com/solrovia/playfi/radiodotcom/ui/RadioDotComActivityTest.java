package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertEquals;
import static com.solrovia.playfi.testing.ServiceScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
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

/**
 * The Radio.com screens as RadioDotComActivity joins them, opened as the app's service list opens
 * it (location allowed), against the stand-in server and speakers: the main menu leads through the
 * markets to a station that plays on the current zone, through the genres to their stations, and
 * to the local podcasts and their episodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioDotComActivityTest {

    private ActivityController<? extends Activity> controller;
    private RadioDotComActivity activity;

    @Before
    public void open() throws Exception {
        ServiceScreens.prepare();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        controller = ServiceScreens.open(ApplicationSingleton.ServiceType.RADIODOTCOM, 0);
        activity = (RadioDotComActivity) controller.get();
    }

    @After
    public void close() {
        ServiceScreens.close(controller);
    }

    private AbstractListFragment loaded(String tag) throws Exception {
        return ServiceScreens.loaded(activity, tag);
    }

    private void menu(int titleRes) throws Exception {
        tap(loaded("MainMenuFragment"), activity.getString(titleRes));
    }

    @Test
    public void aMarketLeadsToAStationThatPlaysOnTheZone() throws Exception {
        menu(R.string.RadioDotCom_Browse_By_Location);
        tap(loaded("GenresFragmentTag"), "Riverside");

        tap(loaded("LocationStationsFragmentTag"), "Classical Radio");

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.RADIODOTCOM_STATION, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
    }

    @Test
    public void aGenreListsItsStations() throws Exception {
        menu(R.string.RadioDotCom_Browse_By_Genre);
        tap(loaded("GenresFragmentTag"), "Electronic");

        assertEquals("Copper Lanterns FM", Screens.titles(loaded("GenreStationsFragmentTag").getListView()).get(0));
    }

    @Test
    public void aLocalPodcastListsItsEpisodes() throws Exception {
        menu(R.string.RadioDotCom_Local_Podcasts);
        tap(loaded("LocalPodcstFragmentTag"), "Morning Commute");

        assertEquals("Morning Commute, part 1", Screens.titles(loaded("LocationStationsFragmentTag").getListView()).get(0));
    }
}
