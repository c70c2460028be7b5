/*
 * Opens Tidal signed out and drives sign-in through the launch screen's next button and the
 * sign-in form. It then checks TidalManager's logged-in flag and which fragment is shown. The
 * right password leads to the main menu, and from there the settings row's sign-out answer returns
 * to the launch screen. A wrong password brings up the alert dialog fragment tagged
 * TidalAlertDialog with the login-failure message, while the launch screen stays. Setup passes
 * null to start so that the activity opens on the launch screen.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.login.LaunchFragment;
import com.solrovia.playfi.tidal.ui.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Signing in to Tidal from its launch screen against the music-service stand-in, and out again
 * from its settings; a wrong password keeps the launch screen and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalSignInTest {

    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void openSignedOut() throws Exception {
        TidalScreens.start(null);
        controller = TidalScreens.open();
        activity = controller.get();
    }

    @After
    public void close() {
        TidalScreens.close(controller);
    }

    private void signIn(String password) throws Exception {
        // Must run while the launch screen is shown. The next button leads to the form, which
        // fillSignInForm completes with the given password.
        LaunchFragment launch = TidalScreens.shown(activity);
        launch.getView().findViewById(R.id.next_button).performClick();
        TidalScreens.fillSignInForm(password);
    }

    @Test
    public void theAccountsPasswordSignsInAndTheSettingsSignOut() throws Exception {
        signIn("tidal-secret");
        Wait.until(() -> TidalScreens.shown(activity) instanceof TidalMainMenuFragment);
        assertTrue(TidalManager.getInstance().isLoggedIn());

        // Main-menu row 6 opens the settings.
        SettingsFragment settings = TidalScreens.tap(activity, 6);
        assertEquals(SettingsFragment.class, settings.getClass());
        // headers + 1 is the second settings row, and its tap asks the question through the
        // TidalAlertDialog fragment.
        com.solrovia.playfi.testing.Screens.tap(settings.getListView(), settings.getListView().getHeaderViewsCount() + 1);
        // The dialog's positive answer completes the sign-out, after which the launch screen
        // returns.
        TidalDialogs question = (TidalDialogs) activity.getSupportFragmentManager().findFragmentByTag("TidalAlertDialog");
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> TidalScreens.shown(activity) instanceof LaunchFragment);
        assertFalse(TidalManager.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongPasswordKeepsTheLaunchScreenAndSaysSo() throws Exception {
        signIn("wrong");
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("TidalAlertDialog") != null);

        TidalDialogs failure = (TidalDialogs) activity.getSupportFragmentManager().findFragmentByTag("TidalAlertDialog");
        // The message is read from the dialog fragment's arguments under alert_dialog_message, not
        // from the dialog's view.
        assertEquals(activity.getString(R.string.Login_Failure), failure.getArguments().getString("alert_dialog_message"));
        assertTrue(TidalScreens.shown(activity) instanceof LaunchFragment);
        assertFalse(TidalManager.getInstance().isLoggedIn());
    }
}
