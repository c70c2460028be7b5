/*
 * Tests SoundMachineFacade against a MusicServiceServer shared by the class. It covers catalogue
 * loads, playback of a mix and a refused password. For playback the test initialises PlayerManager
 * with the application, then initialises the facade, then signs in. startPlayback then sends the
 * first mix to ZONE_0, and the test checks that the player reports the SoundMachine source and
 * that the facade reports the mix as its station. Each of the three catalogue loads must return a
 * non-empty array.
 */
package com.solrovia.playfi.sdk.soundmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SoundMachine against the stand-in server: its genres, mixes and stations, and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundMachineFacadeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    /** What the test played stops, so that the next test finds the zone free. */
    @After
    public void stopTheZone() {
        // Speakers.stopPlayback also runs after the tests that never started playback.
        Speakers.stopPlayback();
    }

    @Test
    public void browsesGenresMixesAndStations() throws Exception {
        SoundMachineFacade facade = SoundMachineFacade.getInstance();
        assertTrue(facade.loadGenres().getGenres().length > 0);
        assertTrue(facade.loadMixes().getMixes().length > 0);
        assertTrue(facade.loadPlaylists().getPlaylists().length > 0);
    }

    @Test
    public void signsInAndPlaysAMixOnTheZone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayerManager player = PlayerManager.getInstance();
        player.initialize(app);
        SoundMachineFacade facade = SoundMachineFacade.getInstance();
        facade.init(app);
        facade.login("listener@example.com", "soundmachine-secret");
        // The first mix is both the content played and the id that getStationId must report
        // afterwards.
        Mix mix = facade.loadMixes().getMixes()[0];

        // startPlayback returns a PlayerError instead of throwing, and NO_ERROR is the success
        // value.
        assertEquals(PlayerError.NO_ERROR, facade.startPlayback(mix, ContentType.MIX, Zone.ZONE_0));
        // The zone's playback source shows that the mix reached PlayerManager, not only that the
        // facade recorded it.
        assertEquals(PlaybackSource.SOUNDMACHINE_MEDIA, player.getPlaybackSource(Zone.ZONE_0));
        assertEquals(mix.getId(), facade.getStationId());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        try {
            // fail() throws AssertionError, which the catch for SoundMachineException does not
            // swallow.
            SoundMachineFacade.getInstance().login("listener@example.com", "wrong");
            fail();
        } catch (SoundMachineException e) {
            assertEquals(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_INVALID_CREDENTIALS, e.getErrorEnum());
        }
    }
}
