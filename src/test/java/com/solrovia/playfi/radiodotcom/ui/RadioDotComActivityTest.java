package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivityTest;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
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
        MusicServiceServer.start();
        QQMusicActivityTest.bindLoaderService();
        Speakers.connectZone("Kitchen");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Class<?> screen = ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.RADIODOTCOM);
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
        activity = (RadioDotComActivity) controller.setup().get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        Speakers.stopPlayback();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /** @return the list under the tag, once it is shown and has rows */
    private AbstractListFragment loaded(String tag) throws Exception {
        Wait.until(() -> {
            Fragment top = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return top instanceof AbstractListFragment && top.isResumed() && ((AbstractListFragment) top).getItemCount() > 0;
        });
        return (AbstractListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(AbstractListFragment list, String title) {
        int row = Screens.titles(list.getListView()).indexOf(title);
        assertTrue(title + " in " + Screens.titles(list.getListView()), row >= 0);
        Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + row);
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
