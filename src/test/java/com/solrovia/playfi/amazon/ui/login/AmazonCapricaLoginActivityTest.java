/*
 * Opens AmazonCapricaLoginActivity with the intent a speaker's sign-in request carries, and checks
 * that the screen finishes and what state the session is left in. setup() runs the whole start-up
 * synchronously, so each test can assert right after opening. The server runs once for the whole
 * class. The sign-in outcome is chosen on each open.
 */
package com.solrovia.playfi.amazon.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A speaker's request to sign in to Amazon Music: the screen signs in with Login with Amazon and
 * closes; a cancelled sign-in closes it too and leaves the user signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AmazonCapricaLoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Sends time lookups to a name that never resolves.
        System.setProperty("playfi.amazon.timeservers", "time.invalid");
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
        // Restores the default outcome, so later test classes sign in successfully.
        System.setProperty("lwa.standin.outcome", "success");
    }

    private AmazonCapricaLoginActivity open(String outcome) {
        System.setProperty("lwa.standin.outcome", outcome);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmazonCapricaLoginActivity.class);
        // Every request extra shares this key prefix.
        String extra = "com.solrovia.playfi.sdk.player.caprica_service_login_request.";
        intent.putExtra(extra + "username_extra", "listener@example.com");
        intent.putExtra(extra + "zone_extra", Zone.ZONE_0);
        intent.putExtra(extra + "source_extra", PlaybackSource.AMAZON_TRACK);
        intent.putExtra(extra + "combo_device_id_extra", "");
        intent.putExtra("amazonCapricaServiceLoginRequest", true);
        return Robolectric.buildActivity(AmazonCapricaLoginActivity.class, intent).setup().get();
    }

    @Test
    public void signsInForTheSpeakerAndCloses() {
        AmazonCapricaLoginActivity activity = open("success");

        assertTrue(activity.isFinishing());
        assertTrue(AmazonSession.getInstance().isLoggedIn());
        assertEquals("user@example.com", AmazonSession.getInstance().getUsername());
        // The default here is true, so a false result means the activity cleared the flag itself.
        assertFalse(activity.getIntent().getBooleanExtra("amazonCapricaServiceLoginRequest", true));
    }

    @Test
    public void aCancelledSignInClosesAndStaysSignedOut() throws Exception {
        AmazonSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The class has no per-test teardown, and the previous test may have left the session
        // signed in.
        AmazonSession.getInstance().logout();
        AmazonCapricaLoginActivity activity = open("cancel");

        assertTrue(activity.isFinishing());
        assertFalse(AmazonSession.getInstance().isLoggedIn());
        assertFalse(AmazonSession.getInstance().isLoginInProgress());
    }
}
