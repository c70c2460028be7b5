/*
 * Tests the playback-timeout dialog of SiriusXMPlaybackTimeoutDialogActivity while a channel is
 * already playing on zone 0. Setup starts MusicServiceServer, connects the Kitchen zone, signs in
 * through SiriusXmManager, plays the first channel it reaches and waits until PlayerManager
 * reports playback. Teardown stops playback, releases the speakers and stops the server, in that
 * order. Each test builds the screen and presses one dialog button through answer. It then checks
 * that the screen is finishing, its result code and whether zone 0 still plays.
 */
package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SiriusXM playback-timeout dialog over a channel that plays on a stand-in speaker: Continue
 * leaves it playing, Stop stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiriusXMPlaybackTimeoutDialogActivityTest {

    @Before
    public void playAChannel() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");

        SiriusXmManager sxm = SiriusXmManager.getInstance();
        sxm.login("listener@example.com", "siriusxm-secret");
        Category category = sxm.getCategories().getCategories()[0];
        // Takes index 0 at each level: the first category, that category's first subcategory, then
        // the first channel of its channel set. An empty array at any level throws and fails
        // setup.
        Channel channel = sxm.getCategory(category.getKey()).getCategories()[0].getChannelInfoDataSet().getChannels()[0];
        // NO_ERROR is asserted before the wait, so a refused play fails here rather than in the
        // wait below.
        assertEquals(PlayerError.NO_ERROR, sxm.playChannel(channel, Zone.ZONE_0));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /**
     * Builds and resumes the screen, clicks the given DialogInterface button constant on its
     * AlertDialog, and drains the main looper so the click's handlers run. It returns the activity
     * for the caller's checks.
     */
    private static Activity answer(int button) {
        ActivityController<SiriusXMPlaybackTimeoutDialogActivity> screen =
                Robolectric.buildActivity(SiriusXMPlaybackTimeoutDialogActivity.class).setup();
        // screens that earlier tests left resumed keep polling the zone and may show their
        // reconnecting dialog meanwhile, so the screen's own dialog is looked up among those shown
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                // The last AlertDialog in the shown list wins, so the newest one is taken.
                dialog = (AlertDialog) shown;
            }
        }
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @Test
    public void continueKeepsTheChannelPlaying() throws Exception {
        Activity screen = answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @Test
    public void stopStopsTheSpeaker() throws Exception {
        Activity screen = answer(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
        // Polled rather than asserted once, so playback that stops only after the looper drain
        // still passes.
        Wait.until(() -> !PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }
}
