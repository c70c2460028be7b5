/*
 * Runs the iHeartRadio preset flow end to end under Robolectric. Setup starts the music-service
 * server, connects one zone, loads presets, signs in and starts station 602 on zone 0, then waits
 * until the player reports that zone playing. The first test turns the now-playing info into a
 * Preset with save, stops the zone, checks the sign-in state for the preset's account and replays
 * the preset, then uses matchesPreset to tell the same station from a different one. The second
 * test covers refusals: another account, a station id the server rejects, and a sign-in check
 * after logout.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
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

import java.util.Collections;

/**
 * An iHeartRadio live station saved as a preset while it plays on a stand-in speaker, and the
 * preset started again after the zone stopped; the preset's user must be the signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioPresetSingletonTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
    private final IHeartRadioPresetSingleton presets = IHeartRadioPresetSingleton.getInstance();

    @Before
    public void playAStation() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        presets.loadPreset(RuntimeEnvironment.getApplication(), null, null);
        manager.login("listener@example.com", "iheartradio-secret");
        // Asserting NO_ERROR fails setup at once when the start is refused, rather than leaving
        // the wait below never satisfied.
        assertEquals(PlayerError.NO_ERROR, manager.playLiveStation(manager.getLiveStation("602"), Zone.ZONE_0));
        // Playback starts after the call returns, so getPresetSource is read only once zone 0
        // reports playing.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        manager.logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    @Test
    public void aSavedStationPlaysAgainFromItsPreset() throws Exception {
        NowPlayingInfo playing = presets.getPresetSource();
        assertEquals(PlaybackSource.IHEARTRADIO_LIVE_RADIO, playing.getSource());
        assertEquals("Kaito Mori FM", playing.getName());
        Preset preset = save(playing);

        // The zone is stopped and confirmed silent first, so the playing check after startPreset
        // can pass only from the preset's own playback.
        presets.stopZone(Zone.ZONE_0);
        Wait.until(() -> !PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        // The preset's account id came from the session signed in during setup, so the same user
        // is expected to be reported as signed in.
        assertEquals(PresetPlayback.SignInState.SIGNED_IN, presets.signIn(null, preset.getUserId()));
        assertEquals(PlayerError.NO_ERROR, presets.startPreset(preset, Zone.ZONE_0));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        // 602 is the station started in setup, which shows the preset carried its station id
        // through the stop and replay.
        assertEquals(602, manager.getCurrentLiveStation().getId());

        // Saving the same station again must match even though save stamps a new time into the
        // first argument; switching to station 601 must break the match.
        assertTrue(presets.matchesPreset(preset, save(presets.getPresetSource())));
        manager.playLiveStation(manager.getLiveStation("601"), Zone.ZONE_0);
        assertFalse(presets.matchesPreset(preset, save(presets.getPresetSource())));
    }

    @Test
    public void anotherUsersPresetOrAnUnknownStationDoesNotStart() {
        // Setup's user is still signed in here, so a different account is reported as
        // USER_DIFFERENT and not as a failed sign-in.
        assertEquals(PresetPlayback.SignInState.USER_DIFFERENT, presets.signIn(null, "someone@example.com"));
        Preset unknown = new Preset(1L, PlaybackSource.IHEARTRADIO_LIVE_RADIO, "Gone", "", "", "999", "999", null, "999",
                Collections.<String>emptyList(), Collections.<Integer>emptyList(), Collections.<Boolean>emptyList(), false,
                "", null, null, null, 0, 0, "listener@example.com");
        // The preset names the signed-in user but a station id the server rejects; startPreset
        // reports INVALID_URL as its return value.
        assertEquals(PlayerError.INVALID_URL, presets.startPreset(unknown, Zone.ZONE_0));

        manager.logout();
        // The same account that would match before logout now gets SIGN_IN_FAILED, separating
        // nobody signed in from someone else signed in.
        assertEquals(PresetPlayback.SignInState.SIGN_IN_FAILED, presets.signIn(null, "listener@example.com"));
    }

    /** The preset that the app saves from what the service reports. */
    private static Preset save(NowPlayingInfo info) {
        // Copies the now-playing fields into the constructor, while the zone lists, the true and
        // the trailing 0 and 1 are fixed, so presets saved from the same playback differ in the
        // timestamp passed first.
        return new Preset(System.currentTimeMillis(), info.getSource(), info.getTitle(), info.getAlbumArtUrl(),
                info.getSubtitle(), info.getMediaId(), info.getMediaUrl(), info.getServiceName(), info.getMetadata(),
                Collections.singletonList("Kitchen"), Collections.singletonList(0), Collections.singletonList(false), true,
                info.getExtraData(), info.getStationId(), info.getPlaylistId(), info.getTrackId(), 0, 1, info.getAccountId());
    }
}
