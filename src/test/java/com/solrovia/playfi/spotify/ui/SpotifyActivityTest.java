/*
 * Builds SpotifyActivity through its full Robolectric lifecycle, waits until the connect fragment
 * fills the fragment container, then clicks its two buttons. The first must start an activity for
 * the store link, since the Spotify app is absent; the second must swap in the group fragment. The
 * speakers are discovered before the test and released after it, together with the activity's
 * teardown.
 */
package com.solrovia.playfi.spotify.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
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

/**
 * The Spotify screen as the service list opens it: its instructions, the hand-over to the Spotify
 * app (which is not installed here, so the store is asked for it) and the way to the speaker groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotifyActivityTest {

    /**
     * Assigned inside the test rather than in setup; stopEverything relies on it being set.
     */
    private ActivityController<SpotifyActivity> controller;

    @Before
    public void speakers() throws Exception {
        Speakers.discover();
    }

    @After
    public void stopEverything() {
        controller.pause().stop().destroy();
        Speakers.release();
    }

    private Fragment shown() {
        // Runs any committed but pending fragment transaction first, so a replacement is already
        // visible to findFragmentById while polling.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theInstructionsHandOverToTheSpotifyAppAndLeadToTheGroups() throws Exception {
        controller = Robolectric.buildActivity(SpotifyActivity.class).setup();
        SpotifyActivity activity = controller.get();
        Wait.until(() -> shown() instanceof SpotifyConnectFragment);

        // The connect fragment's first button is expected to carry the Spotify_Get label.
        Button open = activity.findViewById(R.id.button1);
        assertEquals(activity.getString(R.string.Spotify_Get), open.getText().toString());
        open.performClick();
        // Robolectric records the intent the click fired without launching anything, and this
        // reads that intent back.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.spotify.music", store.getDataString());

        activity.findViewById(R.id.button2).performClick();
        // The second button leads on to the speaker groups.
        Wait.until(() -> shown() instanceof SpotifyGroupFragment);
    }
}
