/*
 * Before each test, starts the music service server, connects a zone, signs in and plays the first
 * station of a genre, waiting until the zone plays. The test then opens the timeout dialog
 * activity twice, once per answer, and checks the activity's result code and the zone's playback.
 * Teardown undoes the setup in reverse order.
 */
package com.solrovia.playfi.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Pandora playback-timeout dialog over a station that plays on a stand-in speaker: Continue
 * leaves it playing, Stop stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PandoraPlaybackTimeoutDialogActivityTest {

    @Before
    public void playAStation() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        UserSettings.getInstance().login("listener@example.com", "pandora-secret");
        // Playing must report no error; otherwise the wait below would be on a station that never
        // started.
        assertEquals(PlayerError.NO_ERROR, UserSettings.getInstance().playItem(
                UserSettings.getInstance().getGenreStations("Jazz").getStations()[0], Zone.ZONE_0));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @After
    public void stopEverything() throws Exception {
        Speakers.stopPlayback();
        UserSettings.getInstance().logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /**
     * Builds a fresh dialog activity, finds the alert dialog it shows, clicks the given button and
     * runs the main looper so the click's effects land before the activity is returned. Only
     * dialogs still showing are taken, and when several are, the last in the list wins. With none,
     * the null dialog throws and fails the test.
     */
    private static Activity answer(int button) {
        ActivityController<PandoraPlaybackTimeoutDialogActivity> screen =
                Robolectric.buildActivity(PandoraPlaybackTimeoutDialogActivity.class).setup();
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                dialog = (AlertDialog) shown;
            }
        }
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @Test
    public void continueKeepsTheStationPlayingAndStopStopsIt() throws Exception {
        // Continue finishes the activity with RESULT_OK while the zone keeps playing.
        Activity continued = answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(continued.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(continued).getResultCode());
        assertTrue(PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

        Activity stopped = answer(DialogInterface.BUTTON_NEGATIVE);
        // Stop answers RESULT_CANCELED; the stop reaches the zone asynchronously, so the test
        // waits before asserting.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stopped).getResultCode());
        Wait.until(() -> !PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertFalse(PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }
}
