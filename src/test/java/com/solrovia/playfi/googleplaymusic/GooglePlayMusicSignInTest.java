/*
 * Drives the sign-in screen against the local server with the account's password and with a wrong
 * one. Setup starts the server and logs out, so each test begins signed out whatever state an
 * earlier test left behind. Teardown only stops the server. signIn fills in the user and password
 * fields and presses the button. It then waits until the activity flags success or failure,
 * confirms the dialog that follows, drains the main looper, and returns the activity for the
 * checks.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Signing in to Google Play Music against the music-service stand-in: the account's password
 * signs in and closes the screen, a wrong one is refused and the password field is emptied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayMusicSignInTest {

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();

    @Before
    public void startServer() throws Exception {
        MusicServiceServer.start();
        // Logging out in setup rather than only in teardown makes the not-signed-in check
        // meaningful even if another test class left the manager signed in.
        manager.logout();
    }

    @After
    public void stopServer() {
        MusicServiceServer.stop();
    }

    private static GooglePlayLoginFragmentActivity signIn(String password) throws Exception {
        ActivityController<GooglePlayLoginFragmentActivity> controller = Robolectric.buildActivity(GooglePlayLoginFragmentActivity.class);
        controller.get().setTheme(R.style.Theme_Brandable);
        GooglePlayLoginFragmentActivity activity = controller.setup().get();
        ((EditText) activity.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.button1).performClick();
        // Waiting on either flag lets one helper serve both outcomes; the dialog read next is
        // expected to exist in both.
        Wait.until(() -> activity.loginSucceeded || activity.loginFailed);
        // The checks on finishing, the result code and the emptied password field are all made
        // after this dialog is confirmed and the main looper drained.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theAccountsPasswordSignsIn() throws Exception {
        GooglePlayLoginFragmentActivity activity = signIn("googleplaymusic-secret");

        assertTrue(manager.isLoggedIn());
        assertTrue(activity.isFinishing());
        // The result code is read from the Robolectric shadow, which records what the activity
        // passed to setResult.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongPasswordIsRefusedAndCleared() throws Exception {
        GooglePlayLoginFragmentActivity activity = signIn("wrong");

        assertFalse(manager.isLoggedIn());
        assertFalse(activity.isFinishing());
        assertEquals("", ((EditText) activity.findViewById(R.id.password_edittext)).getText().toString());
    }
}
