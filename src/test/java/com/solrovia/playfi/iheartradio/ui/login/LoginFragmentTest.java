/*
 * Exercises LoginFragment hosted in a FragmentActivity under Robolectric. Setup starts the server,
 * initialises the manager, starts collecting the success and failure broadcasts and adds the
 * fragment with commitNow. signIn fills both fields, clicks the button and polls until a broadcast
 * arrives, so each test inspects exactly the one result its attempt produced. Teardown signs out
 * and stops the server.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Broadcasts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Signing in to iHeartRadio on its sign-in screen against the music-service stand-in: the
 * user's password signs in, a wrong one is refused and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFragmentTest {

    private List<Intent> broadcasts;
    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
    private LoginFragment fragment;

    @Before
    public void showTheScreen() throws Exception {
        MusicServiceServer.start();
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_IHeartRadio);
        // Collection starts before the fragment is added, so no broadcast from the fragment's
        // creation or first attempt can be lost.
        broadcasts = Broadcasts.collect("com.solrovia.playfi.iheartradio.login_success", "com.solrovia.playfi.iheartradio.login_fail");
        fragment = new LoginFragment();
        // commitNow makes getView non-null before any test touches the fields.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void stopEverything() {
        manager.logout();
        MusicServiceServer.stop();
    }

    private Intent signIn(String username, String password) throws InterruptedException {
        View view = fragment.getView();
        ((EditText) view.findViewById(R.id.username_edittext)).setText(username);
        ((EditText) view.findViewById(R.id.password_edittext)).setText(password);
        view.findViewById(R.id.button1).performClick();
        // Up to 200 rounds of 25 ms, about five seconds; each round idles the main looper so
        // broadcasts posted there are delivered, and the loop stops at the first one.
        for (int i = 0; i < 200 && broadcasts.isEmpty(); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // A second broadcast for one attempt fails here; removing the one found leaves the list
        // empty for any later call.
        assertEquals(1, broadcasts.size());
        return broadcasts.remove(0);
    }

    @Test
    public void theUsersPasswordSignsIn() throws Exception {
        Intent result = signIn("listener@example.com", "iheartradio-secret");

        assertEquals("com.solrovia.playfi.iheartradio.login_success", result.getAction());
        assertEquals("listener@example.com",
                result.getStringExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
        // The session state is checked as well, so the broadcast and the manager must agree.
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheScreen() throws Exception {
        Intent result = signIn("listener@example.com", "wrong");

        assertEquals("com.solrovia.playfi.iheartradio.login_fail", result.getAction());
        // Only the presence of the error code is checked, not which code it is.
        assertNotNull(result.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum"));
        assertFalse(manager.isLoggedIn());
        TextView status = fragment.getView().findViewById(R.id.status_text);
        assertEquals(View.VISIBLE, status.getVisibility());
        // After a refusal the button must be enabled again so the user can retry.
        assertTrue(fragment.getView().findViewById(R.id.button1).isEnabled());
    }
}
