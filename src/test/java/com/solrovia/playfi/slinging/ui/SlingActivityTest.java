/*
 * Exercises SlingActivity, which hands a zone's playback to another speaker. Setup connects the
 * Kitchen zone and adds the Living Room speaker to zone 1. It then starts a media server named
 * Attic through MediaServers and plays the first DLNA server's root listing on zone 0. playbackFor
 * builds the SlingData through TransferUtils. transfer opens the screen with that data and a
 * target zone, gives the test a hook while the screen is open, then waits for it to finish and
 * checks that it started MainActivity. The tests cover a move there and back, an unreachable
 * device id, and a sign-in request followed by cancellation.
 */
package com.solrovia.playfi.slinging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.TrackServer;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.testing.MediaServers;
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

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The transfer screen (SlingActivity, opened with the transfer and its zone as the main screens
 * open it) hands what the Kitchen zone plays (a DLNA track) to the speaker of another zone and back,
 * then returns to the main screen; a speaker that can't be reached shows the failure; a speaker's
 * sign-in request shows the instructions and the sign-in card, and a cancelled sign-in ends the transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlingActivityTest {

    private TrackServer servers;

    @Before
    public void aDlnaTrackPlaysOnTheKitchen() throws Exception {
        Speakers.connectZone("Kitchen");
        // Living Room goes into zone 1 so the transfers have a second zone to move to.
        PlayFiController.getInstance().addDeviceToZone(Speakers.speaker("Living Room"), Zone.ZONE_1);
        servers = MediaServers.start("Attic");
        DlnaServerManager dlna = DlnaServerManager.getInstance();
        // The first server that getServers(true) lists is used. In this file only Attic is
        // started.
        dlna.setServer(dlna.getServers(true).get(0));
        ItemId[] tracks = dlna.browseContent("0", 0, 20).getBrowseResponse().getItemIds();
        // Plays the root's first twenty item ids on zone 0, with 1 passed as the second argument.
        // The transfer title checked later, Second, comes from this playback.
        dlna.playItems(tracks, 1, Zone.ZONE_0);
    }

    @After
    public void stopEverything() {
        // Stops playback before releasing the speakers, then closes the media servers.
        Speakers.stopPlayback();
        Speakers.release();
        servers.close();
    }

    /** What the Kitchen zone plays, for the speaker of that id, as the transfer dialog builds it. */
    private static SlingData playbackFor(String deviceId) {
        // The factory is chosen by DLNA_MEDIA, and the transfer is built for zone 0 (the Kitchen)
        // with the given device id and an empty list.
        return TransferUtils.createTransferFactory(PlaybackSource.DLNA_MEDIA).createTransfer(Zone.ZONE_0, PlaybackSource.DLNA_MEDIA,
                deviceId, new ArrayList<>());
    }

    /** Opens the transfer screen, lets the test act while it is open, and waits until it has gone back to the main screen. */
    private static void transfer(SlingData data, Zone zone, Consumer<SlingActivity> whileOpen) throws Exception {
        Bundle extras = new Bundle();
        // The SlingData and Zone go in as Serializable extras under extra_sling_data and
        // extra_zone.
        extras.putSerializable("extra_sling_data", data);
        extras.putSerializable("extra_zone", zone);
        // setup takes the screen through create, start and resume before whileOpen runs.
        ActivityController<SlingActivity> controller = Robolectric.buildActivity(SlingActivity.class, new Intent().putExtras(extras)).setup();
        SlingActivity activity = controller.get();
        whileOpen.accept(activity);
        // Waiting here keeps the started-activity check from running before the screen has
        // finished.
        Wait.until(activity::isFinishing);
        // getNextStartedActivity returns the intent the screen launched. The check requires it to
        // target MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Destroying each screen lets one test call transfer twice without leaving the first
        // screen alive.
        controller.pause().stop().destroy();
    }

    /**
     * Wraps Wait.until's checked exception in an AssertionError so it can run inside a Consumer
     * lambda, which cannot throw checked exceptions.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        try {
            Wait.until(condition);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void thePlaybackMovesToAnotherZonesSpeakerAndBack() throws Exception {
        // getPrimaryMember supplies the device id that a transfer targets.
        SlingData toLivingRoom = playbackFor(Speakers.speaker("Living Room").getPrimaryMember());
        SlingData toKitchen = playbackFor(Speakers.speaker("Kitchen").getPrimaryMember());
        assertEquals("Second", toLivingRoom.getTitle());

        transfer(toLivingRoom, Zone.ZONE_1, activity -> { });
        Wait.until(() -> PlayFiController.getInstance().isPlaying(Speakers.speaker("Living Room")));

        // Kitchen playback is stopped, and its stop is awaited first, so the later check that
        // Kitchen plays can pass only after the transfer back.
        Speakers.stopPlayback();
        Wait.until(() -> !PlayFiController.getInstance().isPlaying(Speakers.speaker("Kitchen")));
        transfer(toKitchen, Zone.ZONE_0, activity -> { });
        Wait.until(() -> PlayFiController.getInstance().isPlaying(Speakers.speaker("Kitchen")));
    }

    @Test
    public void aTransferToASpeakerThatCantBeReachedShowsTheFailure() throws Exception {
        // PF9999 names neither speaker set up here, so the transfer fails.
        transfer(playbackFor("PF9999"), Zone.ZONE_1, activity -> {
            // Waits for the newest dialog to be a showing AlertDialog. Its message must be the
            // transfer-failed string, and the positive button dismisses it so the screen can
            // finish.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.Sling_Transfer_Failed_Message), ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
            failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    @Test
    public void aSpeakersSignInRequestShowsTheInstructionsAndACancelledSignInEndsTheTransfer() throws Exception {
        // Same target. Once a dialog appears, the test sends the sign-in request itself by
        // broadcast.
        transfer(playbackFor("PF9999"), Zone.ZONE_1, activity -> {
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
            // The source extra names PANDORA_MEDIA as the service asking for sign-in.
            broadcasts.sendBroadcast(new Intent("com.solrovia.playfi.slinging.ui.show_instructions_dialog")
                    .putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", PlaybackSource.PANDORA_MEDIA));
            // Idling delivers the local broadcast and runs the transaction that shows the
            // instructions dialog under its tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment instructions = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sling_instructions_dialog");
            // The instructions' button leads on to the sign-in dialog, which is found by its tag
            // after another idle.
            instructions.requireView().findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sling_login_dialog"));

            // After this cancellation broadcast, transfer waits for the screen to finish and go
            // back to MainActivity.
            broadcasts.sendBroadcast(new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled"));
        });
    }
}
