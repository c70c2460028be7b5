/*
 * Exercises the Qobuz preset player that QobuzPresetSingleton returns: starting a favourites
 * preset on zone 0, and deciding a preset's sign-in from the account the session holds. Setup
 * starts the music-service server, connects the Kitchen zone and initialises the shared session.
 * Teardown stops playback, signs out, releases the speakers and stops the server. Every preset
 * comes from one helper that varies only the content type, so the accepted and the refused start
 * differ in that field alone.
 */
package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A Qobuz preset of the user's favourite tracks plays on a stand-in speaker; the preset's user
 * decides whether a sign-in is needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzPresetSingletonTest {

    /**
     * Shared through getInstance, so the teardown's logout is what stops a sign-in from carrying
     * into the next test.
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
    public void aFavouritesPresetPlaysOnTheSpeaker() throws Exception {
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        Track favourite = qobuz.searchTracks("standard", 10, 0).getItems()[0];
        // The favourite must exist before the preset starts, and the title check below expects
        // this same first search hit to be the one that plays.
        assertTrue(qobuz.addFavorite(favourite.getID(), FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS));

        PresetPlayback presets = QobuzPresetSingleton.getInstance();
        assertEquals(PlayerError.NO_ERROR, presets.startPreset(preset("favorite"), Zone.ZONE_0));

        // The zone reports a Qobuz track source and the favourite as its current song, and the
        // session's current track names the preset's list, Favourites, as its container.
        assertEquals(PlaybackSource.QOBUZ_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals(favourite.getTitle(), PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals("Favourites", qobuz.getCurrentTrack().getContainerName());
        // Content that no Qobuz list holds is refused and leaves the zone as it was.
        assertEquals(PlayerError.INVALID_URL, presets.startPreset(preset("artist"), Zone.ZONE_0));
    }

    @Test
    public void thePresetsUserDecidesTheSignIn() throws Exception {
        PresetPlayback presets = QobuzPresetSingleton.getInstance();
        // No account is signed in yet, so a sign-in for the preset's user fails; null is passed as
        // the first argument in every call here.
        assertEquals(PresetPlayback.SignInState.SIGN_IN_FAILED, presets.signIn(null, "listener@example.com"));

        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        // Once the session holds the account that the preset names, signIn reports SIGNED_IN; a
        // preset for any other account gets USER_DIFFERENT.
        assertEquals(PresetPlayback.SignInState.SIGNED_IN, presets.signIn(null, "listener@example.com"));
        assertEquals(PresetPlayback.SignInState.USER_DIFFERENT, presets.signIn(null, "someone@example.com"));
    }

    /**
     * Builds a Qobuz-track preset named Favourites for the single device Kitchen, with the test
     * account as its last argument; contentType fills the field that chooses which list plays,
     * "favorite" or, for the refused case, "artist".
     */
    private static Preset preset(String contentType) {
        return new Preset(0L, PlaybackSource.QOBUZ_TRACK, "Favourites", "", "Qobuz", "favorites", contentType,
                "Qobuz", "", Collections.singletonList("Kitchen"), Collections.singletonList(0),
                Collections.singletonList(false), true, "", null, null, null, 0, 0, "listener@example.com");
    }
}
