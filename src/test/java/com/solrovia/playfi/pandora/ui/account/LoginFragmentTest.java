/*
 * Shows the sign-in fragment in a plain activity against the music service server. Each test
 * starts signed out, with a preset request bundle as the fragment's arguments and the user name
 * already filled. Each test types a password and clicks sign in. A good password signs in and
 * sends a success broadcast that carries the preset's user name back; a wrong one shows the
 * invalid-login text and sends nothing. The error messages are filled before the screen opens, so
 * the error text can be looked up.
 */
package com.solrovia.playfi.pandora.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Pandora's sign-in screen against the stand-in server: the account entered signs in and the
 * screen hands its preset request on; a wrong password shows the invalid-login message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFragmentTest {

    private AppCompatActivity activity;
    private LoginFragment screen;
    /**
     * Success broadcasts, collected from before the fragment is added.
     */
    private List<Intent> successes;

    @Before
    public void showTheSignIn() throws Exception {
        MusicServiceServer.start();
        // UserSettings is a shared instance, so signing out here makes each test start signed out.
        UserSettings.getInstance().logout();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set on the activity before the fragment inflates its views.
        activity.setTheme(R.style.Theme_Pandora);
        // the error messages as PandoraActivity fills them
        new PandoraErrorMessages(activity.getString(R.string.SUCCESS), activity.getString(R.string.ASYNCTASK_CANCELLED),
                activity.getString(R.string.MAINTENANCE_MODE), activity.getString(R.string.SECURE_PROTOCOL_REQUIRED),
                activity.getString(R.string.CERTIFICATE_REQUIRED), activity.getString(R.string.API_VERSION_NOT_SUPPORTED),
                activity.getString(R.string.LICENSING_RESTRICTIONS), activity.getString(R.string.READ_ONLY_MODE),
                activity.getString(R.string.INVALID_LOGIN), activity.getString(R.string.USER_NOT_ACTIVE),
                activity.getString(R.string.MAX_STATIONS_REACHED), activity.getString(R.string.Station_Deleted_Message),
                activity.getString(R.string.CALL_NOT_ALLOWED), activity.getString(R.string.DEVICE_NOT_FOUND),
                activity.getString(R.string.STATION_NAME_TOO_LONG), activity.getString(R.string.ERROR_DEVICE_DISABLED),
                activity.getString(R.string.CONNECTION_FAILED), activity.getString(R.string.Login_Failed),
                activity.getString(R.string.CONNECTION_TIMEOUT), activity.getString(R.string.SOCKET_TIMEOUT));
        // Started before the fragment exists, so a broadcast sent during sign-in lands in the
        // list.
        successes = Broadcasts.collect("com.solrovia.playfi.pandora.login_success");

        screen = new LoginFragment();
        // The user name under the preset extra is what the success broadcast must carry back.
        Bundle presetRequest = new Bundle();
        presetRequest.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", "listener@example.com");
        // Arguments are set before the fragment is added to the manager.
        screen.setArguments(presetRequest);
        // commitNow attaches the fragment synchronously, so its view exists for setUsername and
        // for signIn.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen, "LoginFragment").commitNow();
        screen.setUsername("listener@example.com");
    }

    @After
    public void stopServer() throws Exception {
        UserSettings.getInstance().logout();
        MusicServiceServer.stop();
    }

    /**
     * Fills only the password; the user name comes from setup.
     */
    private void signIn(String password) {
        View view = screen.getView();
        ((EditText) view.findViewById(R.id.pandora_password)).setText(password);
        view.findViewById(R.id.pandora_sign_in).performClick();
    }

    @Test
    public void theAccountSignsInAndThePresetRequestGoesOn() throws Exception {
        signIn("pandora-secret");

        // The broadcast is awaited first, and the sign-in state is read only once it has arrived.
        Wait.until(() -> !successes.isEmpty());
        assertTrue(UserSettings.getInstance().isLoggedIn());
        assertEquals("listener@example.com", UserSettings.getInstance().getCurrentUser());
        assertEquals("listener@example.com", successes.get(0)
                .getStringExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
    }

    @Test
    public void aWrongPasswordShowsTheInvalidLoginMessage() throws Exception {
        signIn("wrong");

        TextView error = screen.getView().findViewById(R.id.pandora_login_error);
        // The error text appears asynchronously, so the test waits for the view to turn visible.
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.INVALID_LOGIN), error.getText().toString());
        assertFalse(UserSettings.getInstance().isLoggedIn());
        assertTrue(successes.isEmpty());
        // The constructor's arguments map onto result codes by position. The nineteenth of the
        // twenty, the connection-timeout string, is what the connection-timeout code looks up in
        // the static MESSAGES map.
        assertEquals(activity.getString(R.string.CONNECTION_TIMEOUT),
                PandoraErrorMessages.MESSAGES.get(PandoraResult.CONNECTION_TIMEOUT.getCode()));
    }
}
