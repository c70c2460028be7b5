/*
 * Runs PlayPandoraItemTask against the started MusicServiceServer and a connected zone while a
 * user is signed in, then checks the task's reported result, what zone 0 plays and which
 * loading-screen broadcasts were sent. Setup registers a receiver on the same
 * LocalBroadcastManager that play() hands to the task, so every action the task broadcasts is
 * recorded in order. play() runs the task and then waits for its callback, so each test reads
 * finished.get(0) only afterwards. Teardown undoes setup in reverse order: playback stops before
 * sign-out, and the server stops last.
 */
package com.solrovia.playfi.pandora.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A Pandora station tapped in a station list plays on a stand-in speaker; a station that the
 * service doesn't know takes the loading screen away again and tells why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayPandoraItemTaskTest {

    /**
     * Broadcast actions in the order they arrived; the tests compare its toString() with the exact
     * expected sequence.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * Filled by the task's callback; it holds one entry per finished task, and that entry can be
     * null, as in the unknown-station test.
     */
    private final List<PlayerError> finished = new ArrayList<>();
    private LocalBroadcastManager broadcaster;

    @Before
    public void signInWithASpeaker() throws Exception {
        // The server starts before the zone connects and the user signs in, which is the reverse
        // of the order in stopEverything().
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        UserSettings.getInstance().login("listener@example.com", "pandora-secret");

        broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Listens for both the show and the pop actions, so a test can tell whether the loading
        // screen was taken away.
        IntentFilter filter = new IntentFilter("com.solrovia.playfi.pandora.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.pandora.pop_now_playing_loading_fragment");
        broadcaster.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void stopEverything() throws Exception {
        Speakers.stopPlayback();
        UserSettings.getInstance().logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    private void play(PandoraStation station) throws Exception {
        // The receiver's broadcaster is passed in, so the task's broadcasts reach the recorder,
        // and finished::add is the completion callback.
        new PlayPandoraItemTask(RuntimeEnvironment.getApplication(), broadcaster, finished::add).execute(station);
        // Blocks until the callback has fired, because execute() returns before the task is done.
        Wait.until(() -> !finished.isEmpty());
    }

    @Test
    public void aGenreStationPlaysOnTheSpeaker() throws Exception {
        // The first station the signed-in settings list for the Jazz genre, so the task gets a
        // station the service knows.
        PandoraStation station = UserSettings.getInstance().getGenreStations("Jazz").getStations()[0];

        play(station);

        assertEquals(PlayerError.NO_ERROR, finished.get(0));
        // Playback can start after the callback has reported, so the test waits for it rather than
        // asserting at once.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.PANDORA_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(station.getStationId(), UserSettings.getInstance().getCurrentStation().getStationId());
        // Only the show action arrived: on success the loading screen is never popped by the task.
        assertEquals("[com.solrovia.playfi.pandora.now_playing_loading_fragment]", actions.toString());
    }

    @Test
    public void anUnknownStationTakesTheLoadingScreenAway() throws Exception {
        // the messages numbered in the order that PandoraActivity fills them
        new PandoraErrorMessages("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19");

        // A station built by hand from an id and a title only, which the signed-in account does
        // not list.
        play(new PandoraStation(new JSONObject().put("id", "999").put("title", "Gone")));

        // On failure the callback gets null, not a PlayerError.
        assertNull(finished.get(0));
        assertEquals("[com.solrovia.playfi.pandora.now_playing_loading_fragment, com.solrovia.playfi.pandora.pop_now_playing_loading_fragment]",
                actions.toString());
        // Every message text is its own position, so the toast "11" shows that the argument at
        // index 11 was picked.
        assertEquals("11", ShadowToast.getTextOfLatestToast());
        // The failed station left zone 0 with no playback source.
        assertEquals(PlaybackSource.NO_MUSIC_SOURCE, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
    }
}
