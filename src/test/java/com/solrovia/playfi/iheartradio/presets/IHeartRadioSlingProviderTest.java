/*
 * Checks how IHeartRadioSlingProvider turns a saved playlist preset into a SlingData transfer for
 * a target device. Setup starts the server, initializes AppSession, initializes
 * IHeartRadioManager2 with device and client values, and signs in; teardown signs out and stops
 * the server. playlistPreset builds a preset with a name, a track id, an account and PlaylistInfo
 * metadata as JSON. The first test reads every transfer field back, and the second gives a source
 * from another service and expects null.
 */
package com.solrovia.playfi.iheartradio.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.PlaylistInfo;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A saved iHeartRadio playlist preset handed to a speaker: the transfer names the playlist, its
 * owner and the repeat and shuffle commands that the speaker is to play it with; an unknown source
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioSlingProviderTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        manager.login("listener@example.com", "iheartradio-secret");
    }

    @After
    public void signOut() {
        manager.logout();
        MusicServiceServer.stop();
    }

    private static Preset playlistPreset() {
        Preset preset = new Preset();
        preset.name = "Soul Essentials";
        preset.trackId = "501";
        preset.accountId = "listener@example.com";
        // The first PlaylistInfo number is what comes back below as the stream URL "42"; the two
        // int and two string arrays travel inside the JSON metadata.
        preset.metadata = new PlaylistInfo(42, new int[]{401, 403}, new String[]{"u1", "u2"}).toJson();
        return preset;
    }

    @Test
    public void aPlaylistPresetIsHandedOnWithItsOwnerAndPlayModes() {
        // The target device is passed along with the list of devices, and the target is one of the
        // devices in that list.
        SlingData transfer = new IHeartRadioSlingProvider().createTransfer(playlistPreset(), PlaybackSource.IHEARTRADIO_PLAYLIST,
                "device-7", Arrays.asList("device-7", "device-8"));

        assertEquals("device-7", transfer.getTargetDeviceId());
        assertEquals(PlaybackSource.IHEARTRADIO_PLAYLIST.getName(), transfer.getSourceType());
        // The assertions give the mapping: the preset's account id becomes the user id, its track
        // id the station id, its name the playlist id, and the metadata's first number, as a
        // string, the stream URL.
        assertEquals("listener@example.com", transfer.getUserId());
        assertEquals("501", transfer.getStationId());
        assertEquals("Soul Essentials", transfer.getPlaylistId());
        assertEquals("42", transfer.getStreamUrl());
        // repeat off and shuffle off, as the numbers of the speaker's transport commands
        assertEquals("7:10", transfer.getSessionToken());
    }

    @Test
    public void aSourceOfAnotherServiceGivesNoTransfer() {
        // Only the source differs from the first test, so the null here comes from the source
        // alone, not from the preset or the devices.
        assertNull(new IHeartRadioSlingProvider().createTransfer(playlistPreset(), PlaybackSource.VTUNER_RADIO,
                "device-7", Arrays.asList("device-7")));
    }
}
