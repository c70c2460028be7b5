/*
 * Shows the KKBOX sign-in fragments in a bare FragmentActivity and waits for the one local
 * broadcast each sends. Setup initializes the KKBOX manager and clears its session, so every test
 * starts signed out, while the server runs once for the whole class. The first test signs in with
 * a code fetched from the server, then shows the automatic sign-in fragment in a new activity and
 * expects it to succeed from the session the first step kept. The second test shows the automatic
 * sign-in fragment alone and expects the failure broadcast carrying an unknown-error code.
 */
package com.solrovia.playfi.kkbox.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing in to KKBOX through the sign-in screens against the music-service stand-in: the code
 * of the service's sign-in signs the user in, and the next start signs in with the kept session;
 * without a kept session the start asks for a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KKBoxSignInTest {

    /**
     * Every broadcast action and extra key used here is this prefix plus a short name.
     */
    private static final String PREFIX = "com.solrovia.playfi.kkbox.";

    /**
     * Filled by the receiver that show registers; show removes the entry it returns, so the list
     * is empty again between calls within a test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class rather than per test; setup resets only the manager's
        // session.
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Before
    public void signedOut() {
        // Initializing with the same JSON client id and secret before clearing the session gives
        // each test a signed-out manager in one configuration.
        KKBoxManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        KKBoxManager.getInstance().clearSession();
    }

    private Intent show(Fragment fragment, Bundle args, String... actions) throws InterruptedException {
        // A fresh activity for each call, so the second fragment of a test starts in its own
        // screen, not on top of the first.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_KKBox);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            // Only the listed actions, each prefixed, reach the receiver; broadcasts with any
            // other action are not recorded.
            filter.addAction(PREFIX + action);
        }
        // Registered before the fragment is added, so a broadcast sent while the fragment starts
        // is not missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Null arguments are allowed; the automatic sign-in fragment is shown with none.
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the sign-in runs in the background and reports on the main thread
        for (int i = 0; i < 200 && broadcasts.isEmpty(); i++) {
            // Up to 200 rounds of 25 ms, about 5 seconds in all, ending at the first recorded
            // broadcast.
            Thread.sleep(25);
            // The sleep gives the background sign-in time; idling the main looper then delivers
            // what it posted there.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one broadcast must arrive; none within the time limit fails here.
        assertEquals(1, broadcasts.size());
        return broadcasts.remove(0);
    }

    @Test
    public void theServiceCodeSignsInAndTheNextStartSignsInAgain() throws Exception {
        Bundle args = new Bundle();
        // The code is the server's token for the test credentials, passed to the fragment under
        // the prefixed auth_code key.
        args.putString(PREFIX + "auth_code", KKBoxManager.getInstance().fetchAuthToken("listener@example.com", "kkbox-secret"));

        Intent signedIn = show(new LoginLoadingFragment(), args, "authorize_success", "account_expired_warning");
        assertEquals(PREFIX + "authorize_success", signedIn.getAction());

        // The expiry warning is listened for too, so a warning sent instead of success is recorded
        // and fails the action check.
        Intent started = show(new AutoLoginFragment(), null, "auto_login_success", "auto_login_fail", "account_expired_warning");
        assertEquals(PREFIX + "auto_login_success", started.getAction());
    }

    @Test
    public void withoutAKeptSessionTheStartFails() throws Exception {
        Intent started = show(new AutoLoginFragment(), null, "auto_login_success", "auto_login_fail", "account_expired_warning");

        assertEquals(PREFIX + "auto_login_fail", started.getAction());
        // The failure gives its reason as a serializable enum extra, checked to exist before its
        // value is compared.
        assertNotNull(started.getSerializableExtra(PREFIX + "error_code_enum"));
        assertEquals(KKBoxErrorCode.UNKNOWN_ERROR, started.getSerializableExtra(PREFIX + "error_code_enum"));
    }
}
