/*
 * Drives the SoundMachine screen under Robolectric through two sign-in attempts against a local
 * music-service server, with one simulated speaker zone connected. Setup starts the server and the
 * zone, then logs the facade singleton out so each test begins signed out. Teardown undoes the
 * same steps in the reverse order. The test follows the flow from the form to the failure dialog
 * and back by watching which dialog was shown last.
 */
package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solrovia.playfi.testing.ServiceScreen.signIn;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in to SoundMachine from its screen, against the music-service stand-in: a wrong password
 * says so and asks again, the right one opens the service's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundMachineSignInTest {

    /**
     * Stays null until a test builds the activity, so teardown only closes an activity that was
     * created.
     */
    private ActivityController<SoundMachineActivity> controller;

    @Before
    public void serverAndSpeaker() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        SoundMachineFacade.getInstance().init(RuntimeEnvironment.getApplication());
        // The facade is a singleton that outlives a test, so logging out here keeps an account
        // left by an earlier test from skipping the sign-in form.
        SoundMachineFacade.getInstance().logout();
    }

    @After
    public void stopEverything() {
        if (controller != null) {
            // Takes the activity through its lifecycle before the zone and the server that it uses
            // are released.
            controller.pause().stop().destroy();
        }
        SoundMachineFacade.getInstance().logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    @Test
    public void aWrongPasswordAsksAgainAndTheRightOneOpensTheMenu() throws Exception {
        controller = Robolectric.buildActivity(SoundMachineActivity.class).setup();
        SoundMachineActivity activity = controller.get();

        AlertDialog form = signIn("wrong");
        // The failure dialog is a new dialog, so the wait needs a latest dialog other than the
        // form that is also showing; checking isShowing alone could pass on the form itself.
        Wait.until(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SoundMachine_Login_Failed), ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // Confirming the failure dialog leads back to the form, and the next wait makes sure the
        // dialog was replaced before the second attempt.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != failed);

        signIn("soundmachine-secret");
        // Success is judged first by the main-menu fragment's tag appearing and then by the facade
        // holding an account.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("SoundMachineMainMenuFragment") != null);
        assertTrue(SoundMachineFacade.getInstance().hasAccount());
    }
}
