/*
 * Shows the tracks results fragment on its own, without the activity, giving it a query argument
 * and the theme. The test waits for its single result, taps the first item row, and polls until
 * the API reports a current track and the player reports ZONE_0 as playing. Setup starts the
 * server before it connects a speaker and signs in, and teardown runs those steps in reverse. As a
 * result, every test gets a fresh server and a signed-out API afterwards.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A track found by a Rhapsody search, tapped in the tracks tab of the results, plays on the
 * stand-in speaker of the current zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySearchPlayTest {

    @Before
    public void signInWithASpeaker() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        // Sign-in goes straight through the API once the server is up, because no login screen is
        // part of this test.
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");
    }

    @After
    public void signOut() {
        Speakers.stopPlayback();
        RhapsodyApi.getInstance().logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    @Test
    public void aFoundTrackPlaysOnTheCurrentZone() throws Exception {
        PredictiveTracksSearchResultsFragment tracks = Screens.show(Screens.withArgument(new PredictiveTracksSearchResultsFragment(),
                "com.solrovia.playfi.rhapsody.extra.search_query", "salt"), R.style.Theme_Rhapsody);
        Wait.until(() -> tracks.getItemCount() > 0);
        // singletonList demands exactly one row, so the query matches one track and the first item
        // row is that track.
        assertEquals(Collections.singletonList("Salt Road"), Screens.titles(tracks.getListView()));

        // The header count is the position of the first item, the only row here.
        Screens.tap(tracks.getListView(), tracks.getListView().getHeaderViewsCount());

        // Waiting on both the API and the player means the source and id checks below read settled
        // state from both objects.
        Wait.until(() -> RhapsodyApi.getInstance().getCurrentTrack() != null && PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.RHAPSODY_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // The id ties the tapped row to the server's track rather than only to its display title.
        assertEquals("405", RhapsodyApi.getInstance().getCurrentTrack().getId());
    }
}
