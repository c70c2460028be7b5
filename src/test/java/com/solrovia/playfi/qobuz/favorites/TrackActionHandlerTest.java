/*
 * Checks under Robolectric that the Qobuz track-action handler adds a track to the end of zone 0's
 * play queue and announces it with a toast. Setup starts the music-service server, connects a
 * speaker zone named Kitchen and initialises the shared Qobuz session. Teardown stops playback,
 * signs out, releases the speakers and stops the server. The test signs in, plays the first search
 * hit so the zone has a queue, then adds the second hit through the handler and reads the queue
 * back from the session.
 */
package com.solrovia.playfi.qobuz.favorites;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Track;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * A track that the user adds from a Qobuz track menu joins the play queue of the zone that plays
 * on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackActionHandlerTest {

    /**
     * The session comes from getInstance, so every test in the run shares it; the teardown's
     * logout keeps one test's sign-in from reaching the next.
     */
    private final QobuzSession qobuz = QobuzSession.getInstance();

    @Before
    public void signInWithASpeaker() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        qobuz.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        qobuz.logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    @Test
    public void aTrackGoesToTheEndOfThePlayQueue() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        Track[] found = qobuz.searchTracks("standard", 10, 0).getItems();
        // The first hit is played first so the zone already has a queue and the second hit added
        // with LAST has an entry to follow.
        assertEquals(PlayerError.NO_ERROR, qobuz.playTracks(Collections.singletonList(found[0]), 0, false, false, Zone.ZONE_0));

        // a handler of this test's application (the shared one may hold an earlier test's, which its weak reference loses)
        TrackActionHandler tracks = QobuzFactory.getInstance().createTrackActionHandler(RuntimeEnvironment.getApplication());
        tracks.addToQueue(found[1], QueuePosition.LAST);
        // The toast may appear after addToQueue returns, so the test polls until one exists before
        // it reads the text.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(found[1].getTitle() + " added to the play queue", ShadowToast.getTextOfLatestToast());
        Track[] queue = qobuz.getQueueTracks().getItems();
        // With the first hit already queued, the added track must be the last entry: a queue of
        // found[0], found[1] ends in found[1].
        assertEquals(found[1].getID(), queue[queue.length - 1].getID());
    }
}
