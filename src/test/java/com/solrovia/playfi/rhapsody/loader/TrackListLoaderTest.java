/*
 * Plays Rhapsody tracks through TrackListLoader on a connected speaker zone. It checks both what
 * the loader reports to its callback and which now-playing broadcasts it sends. Setup starts the
 * music-service server, connects the zone, signs in, and records the last part of every Rhapsody
 * now-playing action in arrival order. Teardown stops playback first and then undoes the setup
 * steps. play starts the loader at a track index, waits for the first error value, then idles the
 * main looper so that queued broadcasts reach the receiver before the assertions.
 */
package com.solrovia.playfi.rhapsody.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rhapsody tracks that the user starts play on a stand-in speaker: an album's tracks on the
 * current zone, and an empty list takes the loading screen away with a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackListLoaderTest {

    /**
     * Action names with the shared prefix cut off, in the order received, so that a test can
     * compare the whole sequence as one string.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * Each PlayerError the loader reports; the first entry is the signal that play has finished.
     */
    private final List<PlayerError> results = new ArrayList<>();
    private LocalBroadcastManager broadcaster;

    @Before
    public void signInWithASpeaker() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");

        broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_failure");
        broadcaster.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The prefix is cut by its length: for example, the action ending in
                // now_playing_fragment is stored as now_playing_fragment. The filter admits only
                // the three actions above, and each of them carries this prefix.
                actions.add(intent.getAction().substring("com.solrovia.playfi.rhapsody.".length()));
            }
        }, filter);
    }

    @After
    public void stopEverything() throws Exception {
        // what played stops, so that a later test doesn't find the zone playing it
        Speakers.stopPlayback();
        RhapsodyApi.getInstance().logout();
        // Resets the output devices held by the shared singleton instance, which otherwise
        // outlives the test.
        RhapsodySingleton.getInstance().setOutputDevices(null, null);
        Speakers.release();
        MusicServiceServer.stop();
    }

    private void play(List<RhapsodyTrack> tracks, int index) throws Exception {
        // The callback ignores the type and keeps the error; the two false flags are passed as
        // given.
        new TrackListLoader(tracks, broadcaster, (type, error) -> results.add(error), false, false).execute(index);
        // Waits only for the first result. Broadcasts the loader has queued may not have been
        // delivered yet, hence the idle below.
        Wait.until(() -> !results.isEmpty());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anAlbumsTrackPlaysOnTheSpeaker() throws Exception {
        // Copied into an ArrayList so that the loader receives a modifiable list holding the
        // album's tracks.
        List<RhapsodyTrack> album = new ArrayList<>(Arrays.asList(RhapsodyApi.getInstance().getAlbumTracks("301", 0, 50).getTracks()));

        // Index 1 picks the album's second track, which the current-track check below compares
        // against.
        play(album, 1);

        assertEquals(PlayerError.NO_ERROR, results.get(0));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.RHAPSODY_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(album.get(1).getId(), RhapsodyApi.getInstance().getCurrentTrack().getId());
        // Exactly two broadcasts in this order: the loading screen first, then now-playing. An
        // added failure broadcast would change the string.
        assertEquals("[now_playing_loading_fragment, now_playing_fragment]", actions.toString());
    }

    @Test
    public void nothingToPlayEndsInAFailure() throws Exception {
        // An empty list with index 0, so there is no track at the requested index.
        play(new ArrayList<RhapsodyTrack>(), 0);

        // For the empty list the loader reports INVALID_URL, and a failure broadcast takes the
        // place of the now-playing one.
        assertEquals(PlayerError.INVALID_URL, results.get(0));
        assertEquals("[now_playing_loading_fragment, now_playing_failure]", actions.toString());
        // The current track stays null, because nothing started.
        assertNull(RhapsodyApi.getInstance().getCurrentTrack());
    }
}
