/*
 * Checks the Rhapsody sign-in screen with a correct and a wrong password. The music-service server
 * runs once for the whole class, and each test starts signed out. signIn builds a new activity,
 * fills in both fields and clicks the button. It then polls, idling the main looper every 25 ms up
 * to 200 times, until the API reports a sign-in or the main menu fragment appears. The activity is
 * destroyed after each test.
 */
package com.solrovia.playfi.rhapsody.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Signing in on the Rhapsody screen against the music-service stand-in: the account's password
 * brings the Rhapsody main menu, a wrong one keeps the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySignInTest {

    /**
     * Static because signIn is static. Each test assigns it anew, and closeTheScreen destroys the
     * activity that this test built.
     */
    private static ActivityController<RhapsodyActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @After
    public void closeTheScreen() {
        // The screen lets go of its broadcast receivers.
        controller.pause().stop().destroy();
    }

    @Before
    public void signedOut() {
        // Signing out first gives every test the same starting state, whatever the previous test
        // left.
        RhapsodyApi.getInstance().logout();
    }

    private static RhapsodyActivity signIn(String password) throws InterruptedException {
        controller = Robolectric.buildActivity(RhapsodyActivity.class);
        // the theme that the manifest gives the screen
        controller.get().setTheme(R.style.Theme_Rhapsody);
        RhapsodyActivity activity = controller.setup().get();
        // A signed-out start shows the login fragment; checking it here confirms that precondition
        // before anything is typed.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RhapsodyActivity.TAG_LOGIN));

        ((EditText) activity.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        // The click on button1 starts the sign-in with the text entered above.
        activity.findViewById(R.id.button1).performClick();
        // the sign-in runs in the background and reports on the main thread
        for (int i = 0; i < 200 && !RhapsodyApi.getInstance().isSignedIn()
                && activity.getSupportFragmentManager().findFragmentByTag(RhapsodyActivity.TAG_MAIN_MENU) == null; i++) {
            // With a wrong password neither condition comes true, so the loop runs all 200 rounds,
            // about 5 seconds of sleeping, before returning.
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pause and idle after the loop lets main-thread work that was queued as the loop
        // ended run before the caller asserts.
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theAccountsPasswordOpensTheMainMenu() throws Exception {
        RhapsodyActivity activity = signIn("rhapsody-secret");

        assertTrue(RhapsodyApi.getInstance().isSignedIn());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RhapsodyActivity.TAG_MAIN_MENU));
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreen() throws Exception {
        RhapsodyActivity activity = signIn("wrong");

        assertFalse(RhapsodyApi.getInstance().isSignedIn());
        // The wrong password must leave no main menu fragment behind, and the login fragment must
        // still be present.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RhapsodyActivity.TAG_MAIN_MENU));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RhapsodyActivity.TAG_LOGIN));
    }
}
