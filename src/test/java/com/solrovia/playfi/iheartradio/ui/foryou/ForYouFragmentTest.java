/*
 * Hosts ForYouFragment in an activity under Robolectric and checks the rows it lists and the local
 * broadcasts it sends. Setup starts the server, initialises the app session and the manager, and
 * registers one receiver for the now-playing and load-failure actions, so every test reads the
 * fragment's broadcasts from the broadcasts list. show hosts a fragment and records its controller
 * in screens, while row and tap address list positions counted past the header views. Teardown
 * destroys every recorded screen before unregistering the receiver, then stops playback, signs
 * out, releases the speakers and stops the server.
 */
package com.solrovia.playfi.iheartradio.ui.foryou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The For You page loaded from the music-service stand-in: artist stations with the artists like
 * them and live stations for a signed-in user, a live station played from it on a stand-in speaker,
 * and the failure that a page without a signed-in user reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForYouFragmentTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();

    /**
     * LocalBroadcastManager delivers on the main looper, so entries appear only when that looper
     * runs; tests clear the list before a step whose broadcasts they count.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    /** The screens shown: closed after each test, as a screen left open hears the next test's pages as its own. */
    private static final List<ActivityController<AppCompatActivity>> screens = new ArrayList<>();

    @Before
    public void startTheClient() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        // Only these two actions are recorded; any other broadcast the fragment sends is not heard
        // by the tests.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        filter.addAction("com.solrovia.playfi.iheartradio.load_failure");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
    }

    @After
    public void stopEverything() {
        // Pause, stop and destroy run in lifecycle order, and clearing the static list afterwards
        // keeps the next test from closing the same screens again.
        for (ActivityController<AppCompatActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        Speakers.stopPlayback();
        manager.logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /**
     * The controller returned by Screens.host is kept only so teardown can close it.
     */
    private static ForYouFragment show() {
        ForYouFragment forYou = new ForYouFragment();
        screens.add(Screens.host(forYou, R.style.Theme_IHeartRadio));
        return forYou;
    }

    /**
     * Row numbers start at zero past the header views, so row 0 is the first data row whatever
     * headers the list carries.
     */
    private static ListItem row(ForYouFragment forYou, int row) {
        ListView list = forYou.getListView();
        return (ListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    private static void tap(ForYouFragment forYou, int row) {
        ListView list = forYou.getListView();
        // A view is built for the position so performItemClick receives a real row, as a user tap
        // would; the header offset is applied to both the view and the position.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        list.performItemClick(view, list.getHeaderViewsCount() + row, 0);
    }

    @Test
    public void showsTheUsersStationsWithTheArtistsLikeThem() throws Exception {
        manager.login("listener@example.com", "iheartradio-secret");
        ForYouFragment forYou = show();
        // Waiting for at least five rows and then asserting exactly five catches extra rows
        // without racing a partly loaded page.
        Wait.until(() -> forYou.getItemCount() >= 5);

        // a free account has no collections: the curated playlists are left out
        assertEquals(5, forYou.getItemCount());
        assertEquals("Kaito Mori Radio", row(forYou, 0).getText().toString());
        assertEquals("Rosa Feld Quartet Radio", row(forYou, 2).getText().toString());
        assertEquals("Soul Radio", row(forYou, 3).getText().toString());
        assertEquals("Kaito Mori FM", row(forYou, 4).getText().toString());

        // each station's similar artists load on their own
        Wait.until(() -> "Featuring Rosa Feld Quartet".equals(String.valueOf(row(forYou, 0).getSubtitle()))
                && !" ".equals(String.valueOf(row(forYou, 2).getSubtitle())));
        assertEquals("Featuring Rosa Feld Quartet", String.valueOf(row(forYou, 0).getSubtitle()));
        assertEquals("Featuring Kaito Mori", String.valueOf(row(forYou, 2).getSubtitle()));
    }

    @Test
    public void aLiveStationTappedPlaysOnTheSpeakerAndATapAgainOpensNowPlaying() throws Exception {
        Speakers.connectZone("Kitchen");
        manager.login("listener@example.com", "iheartradio-secret");
        ForYouFragment forYou = show();
        Wait.until(() -> forYou.getItemCount() >= 5);

        // Row 3 is expected to start station 601, and the first broadcast must flag a new playback
        // request.
        tap(forYou, 3);
        Wait.until(() -> !broadcasts.isEmpty() && PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.IHEARTRADIO_LIVE_RADIO, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(601, manager.getCurrentLiveStation().getId());
        assertTrue(broadcasts.get(0).getBooleanExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", false));

        // the station plays: the row opens its now playing screen instead of starting it again
        Wait.until(() -> forYou.getItemCount() >= 5);
        // Cleared so the count below covers only the second tap.
        broadcasts.clear();
        tap(forYou, 3);
        // Idling the main looper delivers the second tap's broadcast before the checks, so exactly
        // one is expected and its new-request extra must be absent altogether, not merely false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertFalse(broadcasts.get(0).hasExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request"));
    }

    @Test
    public void withoutASignedInUserThePageReportsTheFailure() throws Exception {
        ForYouFragment forYou = show();
        // No login happens in this test, so the first broadcast heard is expected to be the load
        // failure.
        Wait.until(() -> !broadcasts.isEmpty());

        // the activity is told, with the service's answer: the user's recent stations need a sign-in
        assertEquals("com.solrovia.playfi.iheartradio.load_failure", broadcasts.get(0).getAction());
        assertEquals(IHeartRadioErrorCode.IHEARTRADIO_UNAUTHORIZED,
                broadcasts.get(0).getSerializableExtra("com.solrovia.playfi.iheartradio.error_code"));
        // The failed page lists no rows at all.
        assertEquals(0, forYou.getItemCount());
    }
}
